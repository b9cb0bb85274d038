/*
 * Object-in, Object-out callback; the tests' forEachRow stops when it answers false.
 */
package waf.lang.reflect;

/**
 * 回调方法
 */
public interface ICallbackMethod {
	Object execute(Object param);
}
