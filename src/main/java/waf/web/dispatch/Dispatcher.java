/*
 * Includes another resource's output in the current response.
 */
package waf.web.dispatch;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面包含
 */
public class Dispatcher {
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;

	public Dispatcher(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * 包含path指向的页面, 出错时只打印
	 */
	public void include(String path) {
		try {
			// The included page writes into this response. Failures are only printed, so the
			// caller cannot tell that an include failed.
			request.getRequestDispatcher(path).include(request, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
