/*
 * Renders a text input that holds a date-time, filled either from the posted request value or from
 * the current time minus an offset.
 */
package waf.web.control;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import waf.datatype.DateTime;

/**
 * 时间输入框, 内容为yyyy-MM-dd HH:mm:ss
 */
public class DateSelect {
	private String strName = "";
	private String strValue = "";

	public DateSelect(String strName) {
		this.strName = strName;
	}

	/**
	 * 请求中有该字段时取提交的值, 否则为当前时间减去给定的偏移
	 */
	public void SetDiff(HttpServletRequest request, String strName, int years, int months, int days, int hours, int minutes) {
		// The name passed here replaces the one from the constructor. An empty posted value counts
		// as absent.
		this.strName = strName;
		String posted = request == null ? null : request.getParameter(strName);
		if (posted != null && posted.length() > 0) {
			strValue = posted;
			return;
		}
		Calendar calendar = Calendar.getInstance();
		// Calendar clamps day overflow: on Mar 31 with months 1, the result falls on the last day
		// of February.
		calendar.add(Calendar.YEAR, -years);
		calendar.add(Calendar.MONTH, -months);
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		calendar.add(Calendar.HOUR_OF_DAY, -hours);
		calendar.add(Calendar.MINUTE, -minutes);
		strValue = new DateTime(calendar.getTime()).getDateTimeString();
	}

	public String GetHtml() {
		return "<input type=text size=19 name=\"" + strName + "\" value=\"" + strValue.replace("\"", "&quot;") + "\">";
	}
}
