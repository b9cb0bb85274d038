/*
 * Text hook that a GridField can hold to rewrite a cell's text before it is shown.
 */
package waf.web.control;

/**
 * 表格单元格显示前的处理
 */
public interface GridFieldCallback {
	String fun(String text);
}
