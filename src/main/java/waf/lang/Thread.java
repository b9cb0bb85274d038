/*
 * Sleep helper that keeps the interrupt flag instead of throwing.
 */
package waf.lang;

/**
 * 线程工具
 */
public class Thread {
	/**
	 * 休眠, 被中断时不抛出, 只恢复中断标志
	 */
	public static void sleep(long ms) {
		try {
			java.lang.Thread.sleep(ms);
		} catch (InterruptedException e) {
			java.lang.Thread.currentThread().interrupt();
		}
	}
}
