/*
 * Callback that DataInputStream.peek calls with each chunk and its valid length.
 */
package waf.io;

/**
 * 读取数据时的通知, 每读到一块数据调用一次
 */
public interface EventNotify {
	void onRead(byte[] buf, int len);
}
