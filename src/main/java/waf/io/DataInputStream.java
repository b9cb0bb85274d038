/*
 * Wraps an InputStream with whole-stream, bounded and skip-with-callback reads; every method
 * treats a null stream as empty.
 */
package waf.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 输入流读取, 流可以为null(此时读不到数据)
 */
public class DataInputStream {
	private InputStream is = null;

	public DataInputStream(InputStream is) {
		this.is = is;
	}

	/**
	 * 读到结尾; 流为null或出错时返回null
	 */
	public byte[] readAll() {
		if (is == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len = 0;
		try {
			// read returns -1 only at end of stream; a zero-length read writes nothing and the
			// loop goes on.
			while ((len = is.read(buf)) >= 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * 读满maxLen字节或读到结尾, 返回读到的字节数
	 */
	public int readFully(byte[] b, int maxLen) throws IOException {
		int count = 0;
		int len = 0;
		// b must hold at least maxLen bytes. A maxLen of 0 returns 0 without reading.
		while (is != null && count < maxLen && (len = is.read(b, count, maxLen - count)) >= 0) {
			count += len;
		}
		return count;
	}

	public long peekAll(EventNotify notify) throws IOException {
		return peek(Long.MAX_VALUE, notify);
	}

	/**
	 * 读取并丢弃最多limit字节, 每读到一块数据通知一次, 返回读到的字节数
	 */
	public long peek(long limit, EventNotify notify) throws IOException {
		long count = 0;
		byte[] buf = new byte[4096];
		int len = 0;
		// The min keeps the last read inside limit: with limit 5000 the first read takes at most
		// 4096 bytes and the next at most 904. The cast is safe because the min never exceeds
		// 4096.
		while (is != null && count < limit && (len = is.read(buf, 0, (int) Math.min(buf.length, limit - count))) >= 0) {
			count += len;
			if (notify != null) {
				// buf is reused by the next read, so a callback that keeps data must copy it.
				notify.onRead(buf, len);
			}
		}
		return count;
	}
}
