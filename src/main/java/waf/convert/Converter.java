/*
 * Static helpers that turn bytes, strings and JDBC rows into other forms: hex text, defaulted
 * integers, re-decoded text, a JSON array and HTML-safe markup. The methods share no state.
 * htmlEscape and htmlView pass their input through str2Str first, so null input gives an empty
 * string rather than an exception.
 */
package waf.convert;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * 类型转换
 */
public class Converter {
	/**
	 * 字节数组转为16进制文本, 每个字节两位小写字符
	 */
	public static String bytes2Hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; b != null && i < b.length; i++) {
			// & 0xff widens a negative byte to 0..255 before formatting, so byte -1 gives "ff"
			// rather than a sign-extended value; a null array gives "".
			sb.append(String.format("%02x", b[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * null转为空串
	 */
	public static String str2Str(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 文本转为整数, 不是整数时返回缺省值
	 */
	public static int str2Int(String str, int iDefault) {
		// Integer.parseInt throws on null, on "12a" and on "2147483648" (one past the int range),
		// so each of these returns iDefault; "+5" parses to 5.
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return iDefault;
		}
	}

	/**
	 * 文本是否为整数
	 */
	public static boolean str2Int(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 以ISO-8859-1取得的文本按GBK重新解析
	 */
	public static String iso2Gbk(String str) {
		if (str == null) return "";
		try {
			// Each char of an ISO-8859-1 decoded string maps back to exactly one byte, so the
			// original bytes are recovered and then decoded again as GBK; chars above U+00FF turn
			// into '?' at this step.
			return new String(str.getBytes("ISO-8859-1"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return str;
		}
	}

	/**
	 * 按指定编码转为文本, 编码不支持时按平台缺省编码
	 */
	public static String bytes2String(byte[] b, String charset) {
		try {
			return new String(b, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return new String(b);
		}
	}

	/**
	 * 结果集的全部行转为JSON数组, 每行是以列标签为键的对象
	 */
	public static String rs2Json(ResultSet rs) throws SQLException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		ResultSetMetaData metaData = rs.getMetaData();
		// beforeFirst rewinds so that rows already read are included, but it needs a scrollable
		// result set; a forward-only one makes this throw SQLException.
		rs.beforeFirst();
		while (rs.next()) {
			// LinkedHashMap keeps the column order of the select; two columns with the same label
			// leave only the later value.
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				row.put(metaData.getColumnLabel(i), rs.getString(i));
			}
			rows.add(row);
		}
		// Gson skips null map values by default, so a SQL NULL column is left out of that row's
		// object instead of being written as null.
		return new Gson().toJson(rows);
	}

	/**
	 * HTML转义: & < > 总是转义, keepQuotes为false时引号也转义
	 */
	public static String htmlEscape(String str, boolean keepQuotes) {
		// & is replaced first so that the entities added by the later replacements are not escaped
		// twice: "<" becomes "&lt;", not "&amp;lt;".
		String ret = str2Str(str).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		if (!keepQuotes) {
			ret = ret.replace("\"", "&quot;").replace("'", "&#39;");
		}
		return ret;
	}

	/**
	 * 文本按HTML显示, 换行转为<br>
	 */
	public static String htmlView(String str) {
		// CRLF is replaced before LF so a Windows line ending gives one <br>, not two; a lone "\r"
		// is left as it is.
		return str2Str(str).replace("\r\n", "<br>").replace("\n", "<br>");
	}
}
