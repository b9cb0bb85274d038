/*
 * Renders an HTML select element, with an optional leading tip option, from parallel display and
 * value arrays, either into a returned string or line by line onto a JSP page. Callers fill the
 * arrays, name, attributes and selected value through setters or the constructor, then call
 * getHtml or one of the PrintHtml overloads. Both paths run buildSelect, and the bGeneralHtml flag
 * decides whether Output buffers each line or writes it to the page context. Each build also
 * records display-to-value and value-to-display maps.
 */
package waf.web.control;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class Select {
	protected String id = "";
	protected String strName = "";
	protected String strAttr = "";
	protected String strSelectedOption = "";
	/**
	 * Only getCurrValues reads this array; buildSelect matches against strSelectedOption alone.
	 */
	protected String[] strArySelectedOption = null;// 多选
	// 可选的提示显示项，用来要求是否选择
	protected String strTipDisplay = null;
	/**
	 * The tip option is written only when both tip fields are non-null; an empty tip value such as
	 * "" still produces an option with value="".
	 */
	protected String strTipValue = null;

	protected String[] strDisplayArray = null;// Option数组
	/**
	 * Filled by buildSelect using the padded strings; a repeated display or value overwrites the
	 * earlier entry, so the last one wins.
	 */
	protected Map<String, String> nameValue = new HashMap<String, String>();
	protected Map<String, String> valueName = new HashMap<String, String>();
	protected boolean readOnly = false;

	protected String[] strValueArray = null;// Value数组
	protected String[] parentArray = null; // 上级对应数组
	/**
	 * Holds the last successful build; an early return from buildSelect leaves the previous value,
	 * which is null on a fresh instance.
	 */
	protected String strHtml = null;// 生成的网页内容
	protected String strCurrValue = "";// 当前Value
	protected HttpServletResponse response = null;// Servlet定义
	protected PageContext pageContext = null;// JSP指针

	/**
	 * True makes Output append to the buffer for getHtml; false makes it print straight to
	 * pageContext.
	 */
	protected boolean bGeneralHtml = false;
	protected int width = 0;
	/**
	 * Zero or less turns left zero-padding off; for example 3 turns value "7" into "007".
	 */
	private int iFullLength = 0;

	/**
	 * Demo: the first select takes a two-entry map, and the second marks the option with value "3"
	 * as selected below a tip option labelled "全部".
	 */
	public static void main(String[] args) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("a", "1");
		map.put("b", "2");
		List<String> weekList = new ArrayList<String>();
		weekList.add("1");
		weekList.add("2");
		Select select2 = new Select();
		select2.setMap(map);
		System.out.println(select2.getHtml());

		String[] strDisplayArray = new String[5];// 显示值数组
		String[] strValueArray = new String[5];// 选择的Value数组
		for (int i = 0; i < strDisplayArray.length; i++) {
			strDisplayArray[i] = "name" + i;// 显示值
			strValueArray[i] = i + "";// Value
		}

		// 默认项的值
		String strSelectedOption = "3";
		// 显示标题,如全部
		Select select = new Select();
		select.setName("name");
		select.setAttr("size=3");
		select.setDisplayArray(strDisplayArray);
		select.setValueArray(strValueArray);
		select.setSelectedOption(strSelectedOption);
		select.setTipDisplay("全部");
		select.setTipValue("");
		System.out.print(select.getHtml());
	}

	public Select() {
	}

	public Select(String strName, String strAttr, String[] strDisplayArray,
			String[] strValueArray, String strSelectedOption,
			String strTipDisplay, String strTipValue) {
		SetContent(strName, strAttr, strDisplayArray, strValueArray,
				strSelectedOption, strTipDisplay, strTipValue);
	}

	/**
	 * setSelectedOption also copies the selected value into strCurrValue, so the order of these
	 * setters does not matter.
	 */
	private void SetContent(String strName, String strAttr,
			String[] strDisplayArray, String[] strValueArray,
			String strSelectedOption, String strTipDisplay, String strTipValue) {
		setName(strName);
		setAttr(strAttr);
		setDisplayArray(strDisplayArray);
		setValueArray(strValueArray);
		setSelectedOption(strSelectedOption);
		setTipDisplay(strTipDisplay);
		setTipValue(strTipValue);
	}

	/**
	 * 生成Select Html文本
	 * 
	 * @param strName
	 *            select 名称
	 * @param strAttr
	 *            select 属性
	 * @param strDisplayArray
	 *            SelectList 显示值数组
	 * @param strValueArray
	 *            SelectList 选项值数组
	 * @param strSelectedOption
	 *            上次选择
	 * @param strTipDisplay
	 *            第一行的显示值
	 * @param strTipValue
	 *            第一行的值
	 * @return 生成的Html文本
	 */
	public String getHtml(String strName, String strAttr,
			String[] strDisplayArray, String[] strValueArray,
			String strSelectedOption, String strTipDisplay, String strTipValue) {
		SetContent(strName, strAttr, strDisplayArray, strValueArray,
				strSelectedOption, strTipDisplay, strTipValue);

		return getHtml();// 生成的网页内容
	}

	/**
	 * 生成Html并输出到指定的Response对象
	 * 
	 * @param response
	 *            Response对象
	 */
	public void PrintHtml(HttpServletResponse response) {
		// The response is kept so build errors in getHtml can be printed to it as well.
		this.response = response;
		String str = this.getHtml();
		try {
			response.getWriter().flush();
			response.getWriter().print(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置名称后输出Select
	 * 
	 * @param name
	 *            SelectList名称
	 */
	public void PrintHtml(String name) {
		this.setName(name);
		this.PrintHtml();
	}

	/**
	 * 指令式使用全局变量
	 */
	public void PrintHtml() {
		// Lines go to pageContext's writer as they are built, so pageContext must be set first;
		// strHtml ends up as an empty string because nothing is buffered.
		bGeneralHtml = false;
		try {
			buildSelect();
		} catch (Exception e) {
			e.printStackTrace();
			String str = e.getMessage();
			try {
				if (response != null) {
					response.getWriter().print(str);
				}
			} catch (IOException e1) {
			}
		}
	}

	public String getHtml() {
		// The flag must be set before buildSelect, since Output checks it on every line.
		bGeneralHtml = true;
		try {
			buildSelect();
		} catch (Exception e) {
			String str = e.getMessage();
			try {
				if (response != null) {
					response.getWriter().print(str);
				}
			} catch (IOException e1) {
			}
		}
		return strHtml;
	}

	/**
	 * Every line of the select passes through here, so the output target is chosen in one place.
	 */
	public void Output(StringBuffer strBuffer, String strLine) {
		if (bGeneralHtml) {
			strBuffer.append(strLine);
		} else {
			println(strLine);
		}
	}

	public void println(String strLine) {
		try {
			this.pageContext.getOut().println(strLine);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成Select Html文本
	 */
	protected void buildSelect() throws Exception {
		// Mismatched array lengths render nothing, leaving strHtml as it was.
		if (strDisplayArray == null
				|| strDisplayArray.length != strValueArray.length) {
			return;
		}
		// The capacity is only an estimate of about 50 characters per option; the buffer grows
		// past it if needed.
		StringBuffer strBuffer = new StringBuffer(strDisplayArray.length * 50);
		// 创建Select
		String readOnlyAttr = "";
		if (readOnly)
			readOnlyAttr = " class=disabled ";
		String widthStyle = "";
		// strAttr is inserted unescaped so that raw attributes such as size=3 take effect, while
		// the name and id are escaped.
		Output(strBuffer, "<select " + readOnlyAttr + " style='" + widthStyle
				+ "' name=\"" + escapeHtml(strName) + "\" " + strAttr + " id=\""
				+ escapeHtml(getId()) + "\">");

		if (strTipDisplay != null && strTipValue != null)
			// 写入选项
			Output(strBuffer, "\t<option value=\"" + escapeHtml(strTipValue)
					+ "\">" + escapeHtml(strTipDisplay) + "</option>");

		for (int i = 0; i < strDisplayArray.length; i++) {
			String strValue = strValueArray[i];
			String strDisplay = strDisplayArray[i];
			// 左侧补0到指定长度
			if (this.iFullLength > 0) {
				// The value and the display text are padded separately; with iFullLength 2,
				// display "name1" is already longer and stays unchanged.
				for (int j = strValue.length(); j < this.iFullLength; j++) {
					strValue = "0" + strValue;
				}
				for (int j = strDisplay.length(); j < this.iFullLength; j++) {
					strDisplay = "0" + strDisplay;
				}
			}
			boolean bFindValue = false;
			if (strSelectedOption.equalsIgnoreCase("all")) {
				bFindValue = false;
			}

			String parent = "";
			if (parentArray != null) {
				// parentArray is indexed like the other arrays, so it needs at least as many
				// entries as strDisplayArray.
				parent = " parent=\"" + escapeHtml(parentArray[i]) + "\"";
			}
			String htmlValue = escapeHtml(strValue);
			String htmlDisplay = escapeHtml(strDisplay);
			// 生成每一行; 选中值可以是原值, 也可以是表单提交回来的补0后的值
			if (strValueArray[i].equalsIgnoreCase(strSelectedOption)
					|| strValue.equalsIgnoreCase(strSelectedOption)) {
				// Matching ignores case and accepts either the raw value or the padded one, so a
				// submitted "007" still selects raw value "7".
				Output(strBuffer, "\t<option value=\"" + htmlValue + "\" "
						+ parent + " selected>" + htmlDisplay + "</option>");
			} else {
				if (this.isReadOnly()) {
					// In read-only mode each unselected entry becomes an empty optgroup, so the
					// selected option is the only one that can be chosen.
					Output(strBuffer, " <optgroup label='" + htmlDisplay
							+ "'> </optgroup>");
				} else {
					Output(strBuffer, "\t<option value=\"" + htmlValue + "\" "
							+ parent + ">" + htmlDisplay + "</option>");
				}
			}
			// 保存对应关系
			nameValue.put(strDisplay, strValue);
			// The maps are never cleared, so entries from earlier builds remain.
			valueName.put(strValue, strDisplay);
		}
		Output(strBuffer, "</select>");
		// Assigned only after the closing tag, so a build that stops early never publishes a
		// partial string.
		strHtml = strBuffer.toString();
	}

	private static String escapeHtml(String text) {
		// String.valueOf turns null into the text "null", so a null name or value renders as that
		// text instead of throwing.
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public Map<String, String> getNameValue() {
		// The live map is returned, so changes made by the caller show up in later reads.
		return nameValue;
	}

	public Map<String, String> getValueName() {
		return valueName;
	}

	public String getAttr() {
		return strAttr;
	}

	public void setAttr(String strAttr) {
		this.strAttr = strAttr;
	}

	public String getName() {
		return strName;
	}

	public void setName(String strName) {
		this.strName = strName;
	}

	public String getSelectedOption() {
		return strSelectedOption;
	}

	public void setSelectedOption(String strSelectedOption) {
		this.strSelectedOption = strSelectedOption;
		// Keeps getCurrValue in step with the value that buildSelect will mark as selected.
		setCurrValue(strSelectedOption);
	}

	public void setSelectedOption(String[] strArySelectedOption) {
		this.strArySelectedOption = strArySelectedOption;
		setCurrValue(strSelectedOption);
	}

	/**
	 * @param strSelectedOption
	 *            缺省值，在form中使用
	 */
	public void setSelectedOption(HttpServletRequest request,
			String strSelectedOption) {
		try {
			if (request.getParameter(strName) != null) {
				request.getCharacterEncoding();
				String strValue = request.getParameter(strName);
				// 先以ISO8859-1的格式来解析，然后以GBK来重新解析(getParameter已做过URL解码)
				strValue = new String(strValue.getBytes("ISO8859-1"), "GBK");
				setSelectedOption(strValue);
			} else if (strSelectedOption.length() > 0) {
				setSelectedOption(strSelectedOption);
			} else {
				setSelectedOption(strSelectedOption);
			}
		} catch (Exception e) {
			try {
				if (response != null) {
					response.getWriter().print(e.getMessage());
				}
			} catch (IOException e1) {
			}
		}
	}

	public String getTipDisplay() {
		return strTipDisplay;
	}

	public void setTipDisplay(String strTipDisplay) {
		this.strTipDisplay = strTipDisplay;
	}

	public String getTipValue() {
		return strTipValue;
	}

	public void setTipValue(String strTipValue) {
		this.strTipValue = strTipValue;
	}

	public String[] getDisplayArray() {
		return strDisplayArray;
	}

	public String getDisplayValue(int idx) {
		return strDisplayArray[idx];
	}

	public void setDisplayArray(String[] strDisplayArray) {
		this.strDisplayArray = strDisplayArray;
	}

	public String[] getValueArray() {
		return strValueArray;
	}

	public void setValueArray(String[] strValueArray) {
		this.strValueArray = strValueArray;
	}

	public void setHtml(String strHtml) {
		this.strHtml = strHtml;
	}

	public void setList(List<String> list) {
		// Each list entry serves as both the display text and the value.
		strDisplayArray = new String[list.size()];
		strValueArray = new String[list.size()];
		list.toArray(strDisplayArray);
		list.toArray(strValueArray);
	}

	public void setMap(Map<String, String> map) {
		// Keys become the display texts and values the option values, paired by their position in
		// iteration.
		strDisplayArray = new String[map.size()];
		strValueArray = new String[map.size()];
		map.keySet().toArray(strDisplayArray);
		map.values().toArray(strValueArray);
	}

	public String getCurrValue() {
		// With no current value set, the first option value is used; for example, values {"0","1"}
		// give "0".
		if (strCurrValue == null || strCurrValue.length() == 0) {
			if (strValueArray.length > 0)
				strCurrValue = strValueArray[0];
		}
		return strCurrValue;
	}

	public String[] getCurrValues() {
		return strArySelectedOption;
	}

	public void setCurrValue(String strCurrValue) {
		this.strCurrValue = strCurrValue;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public int getFullLength() {
		return iFullLength;
	}

	public void setFullLength(int fullLength) {
		iFullLength = fullLength;
	}

	public String[] getParentArray() {
		return parentArray;
	}

	public void setParentArray(String[] parentArray) {
		this.parentArray = parentArray;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

}
