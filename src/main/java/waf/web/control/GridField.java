/*
 * Settings for one grid column: display, editing, query, subtotal and per-operation flags, plus an
 * optional text callback. It is a plain holder. Each setter stores its argument without checks and
 * each getter returns it, so a null passed to a setter replaces a non-null default.
 */
package waf.web.control;

/**
 * 表格的一列
 */
public class GridField {
	private String fieldName = "";
	/**
	 * Columns start visible.
	 */
	private boolean show = true;
	private String comment = "";
	/**
	 * 编辑类型: 1文本框, 2下拉框, 3多行文本, 4隐藏
	 */
	private int editType = 1;
	/**
	 * Both subtotal flags start false.
	 */
	private boolean subTotal = false;
	private boolean subTotalFloatFormat = false;
	/**
	 * 下拉框填充用的连接名, 空时用表格的连接
	 */
	private String connStr = "";
	/**
	 * Starts at 15; the setter accepts any int.
	 */
	private int editLength = 15;
	private boolean readOnly = false;
	private boolean showMoreInfo = false;
	/**
	 * 查询模式: 1等于, 2 like
	 */
	private int queryMode = 1;
	private String editName = "";
	/**
	 * 值类型, 见waf.datatype.DataType
	 */
	private int valueType = 1;
	/**
	 * autoCommit, enableHtml and enableFormatJson all start false.
	 */
	private boolean autoCommit = false;
	private String tdAttr = "";
	private String value = "";
	private boolean enableHtml = false;
	/**
	 * selectFunc, insertFunc, updateFunc, previewFunc and deleteFunc all default to true, so these
	 * flags stay on unless a setter turns them off.
	 */
	private boolean selectFunc = true;
	private String fillSQL = "";
	private String suffixText = "";
	private boolean insertFunc = true;
	private String editAttr = "";
	private boolean enableFormatJson = false;
	private boolean updateFunc = true;
	private String editFormValue = "";
	private boolean previewFunc = true;
	private boolean deleteFunc = true;
	/**
	 * 显示时左截取长度, -1不截取
	 */
	private int txtLeftLen = -1;
	/**
	 * 显示时右截取长度, -1不截取
	 */
	private int txtRightLen = -1;
	/**
	 * 显示前对单元格文本的处理
	 */
	private GridFieldCallback callback = null;
	private String fontColor = "";
	private String fontSize = "";

	/**
	 * Only the field name is required; every other setting keeps the default declared on its
	 * field.
	 */
	public GridField(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getEditType() {
		return editType;
	}

	/**
	 * No check: values outside the documented 1 to 4 are stored as given.
	 */
	public void setEditType(int editType) {
		this.editType = editType;
	}

	public boolean isSubTotal() {
		return subTotal;
	}

	public void setSubTotal(boolean subTotal) {
		this.subTotal = subTotal;
	}

	public boolean isSubTotalFloatFormat() {
		return subTotalFloatFormat;
	}

	public void setSubTotalFloatFormat(boolean subTotalFloatFormat) {
		this.subTotalFloatFormat = subTotalFloatFormat;
	}

	public String getConnStr() {
		return connStr;
	}

	public void setConnStr(String connStr) {
		this.connStr = connStr;
	}

	public int getEditLength() {
		return editLength;
	}

	public void setEditLength(int editLength) {
		this.editLength = editLength;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isShowMoreInfo() {
		return showMoreInfo;
	}

	public void setShowMoreInfo(boolean showMoreInfo) {
		this.showMoreInfo = showMoreInfo;
	}

	public int getQueryMode() {
		return queryMode;
	}

	/**
	 * No range check: values other than 1 and 2 are stored as given.
	 */
	public void setQueryMode(int queryMode) {
		this.queryMode = queryMode;
	}

	public String getEditName() {
		return editName;
	}

	public void setEditName(String editName) {
		this.editName = editName;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public String getTdAttr() {
		return tdAttr;
	}

	public void setTdAttr(String tdAttr) {
		this.tdAttr = tdAttr;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Passing null here replaces the "" default with null.
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public boolean isEnableHtml() {
		return enableHtml;
	}

	public void setEnableHtml(boolean enableHtml) {
		this.enableHtml = enableHtml;
	}

	public boolean isSelectFunc() {
		return selectFunc;
	}

	public void setSelectFunc(boolean selectFunc) {
		this.selectFunc = selectFunc;
	}

	public String getFillSQL() {
		return fillSQL;
	}

	public void setFillSQL(String fillSQL) {
		this.fillSQL = fillSQL;
	}

	public String getSuffixText() {
		return suffixText;
	}

	public void setSuffixText(String suffixText) {
		this.suffixText = suffixText;
	}

	public boolean isInsertFunc() {
		return insertFunc;
	}

	public void setInsertFunc(boolean insertFunc) {
		this.insertFunc = insertFunc;
	}

	public String getEditAttr() {
		return editAttr;
	}

	public void setEditAttr(String editAttr) {
		this.editAttr = editAttr;
	}

	public boolean isEnableFormatJson() {
		return enableFormatJson;
	}

	public void setEnableFormatJson(boolean enableFormatJson) {
		this.enableFormatJson = enableFormatJson;
	}

	public boolean isUpdateFunc() {
		return updateFunc;
	}

	public void setUpdateFunc(boolean updateFunc) {
		this.updateFunc = updateFunc;
	}

	public String getEditFormValue() {
		return editFormValue;
	}

	public void setEditFormValue(String editFormValue) {
		this.editFormValue = editFormValue;
	}

	public boolean isPreviewFunc() {
		return previewFunc;
	}

	public void setPreviewFunc(boolean previewFunc) {
		this.previewFunc = previewFunc;
	}

	public boolean isDeleteFunc() {
		return deleteFunc;
	}

	public void setDeleteFunc(boolean deleteFunc) {
		this.deleteFunc = deleteFunc;
	}

	public int getTxtLeftLen() {
		return txtLeftLen;
	}

	/**
	 * Any int is accepted; -1 is the value that means no truncation.
	 */
	public void setTxtLeftLen(int txtLeftLen) {
		this.txtLeftLen = txtLeftLen;
	}

	public int getTxtRightLen() {
		return txtRightLen;
	}

	public void setTxtRightLen(int txtRightLen) {
		this.txtRightLen = txtRightLen;
	}

	public GridFieldCallback getCallback() {
		return callback;
	}

	/**
	 * Passing null removes a callback set earlier.
	 */
	public void setCallback(GridFieldCallback callback) {
		this.callback = callback;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
}
