/*
 * Pretty-prints JSON objects and arrays with Gson.
 */
package waf.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * JSON工具
 */
public class JsonUtil {
	/**
	 * 格式化JSON对象或数组; 不是JSON的文本原样返回
	 */
	public static String format(String json) {
		try {
			JsonElement element = JsonParser.parseString(json);
			// Primitives such as "123" parse but are returned unchanged; invalid text lands in the
			// catch and is also returned as given.
			if (element.isJsonObject() || element.isJsonArray()) {
				return new GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(element);
			}
		} catch (Exception e) {
		}
		return json;
	}
}
