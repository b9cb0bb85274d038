/*
 * String helpers; the class shadows java.lang.String, hence the qualified types.
 */
package waf.lang;

/**
 * 字符串工具
 */
public class String {
	/**
	 * 取第一个marker之后到结尾的文本; src为null或不含marker时返回空串
	 */
	public static java.lang.String subStringToEnd(java.lang.String src, java.lang.String marker) {
		if (src == null) return "";
		int pos = src.indexOf(marker);
		if (pos < 0) return "";
		// ("a=b=c", "=") gives "b=c"; an empty marker returns src whole.
		return src.substring(pos + marker.length());
	}
}
