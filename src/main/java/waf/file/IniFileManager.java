/*
 * Looks up single keys in the waf.ini resource at the classpath root.
 */
package waf.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取classpath上waf.ini中的key=value配置
 */
public class IniFileManager {
	/**
	 * 文件或key不存在时返回null
	 */
	public static String readString(String key) {
		Properties props = new Properties();
		// The file is reopened and parsed on every call, so each lookup sees the resource as it is
		// at that moment.
		try (InputStream is = IniFileManager.class.getResourceAsStream("/waf.ini")) {
			if (is == null) return null;
			props.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return props.getProperty(key);
	}
}
