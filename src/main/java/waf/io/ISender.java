/*
 * Contract for objects that are opened before use and closed afterwards.
 */
package waf.io;

import java.io.IOException;

/**
 * 可打开、关闭的收发对象
 */
public interface ISender<T> {
	boolean open();

	boolean close() throws IOException;
}
