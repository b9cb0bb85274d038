/*
 * Inflates gzip bytes and decodes them into text.
 */
package waf.util.zip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * gzip工具
 */
public class GZip {
	/**
	 * 解压后按charset转为文本; 不是gzip数据时返回null
	 */
	public static String uncompress(byte[] gz, String charset) {
		// Non-gzip data and an unsupported charset both throw IOException subclasses, so both
		// cases return null.
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
			return new String(in.readAllBytes(), charset);
		} catch (IOException e) {
			return null;
		}
	}
}
