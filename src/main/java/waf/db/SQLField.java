/*
 * Splits a posted field name into table and column, and carries the value, quoting flag and query
 * mode that SQLFormatter reads to build SQL.
 */
package waf.db;

/**
 * 表单提交的一个字段: 名称为"表名__列名"(列名中的括号以_lk-、_rk-提交),
 * 值类型见waf.datatype.DataType, mark表示值是否加单引号
 */
public class SQLField {
	private String name = "";
	private String value = "";
	private int valueType = 1;
	private boolean mark = true;
	/**
	 * 查询模式: 1为等于, 2为like '%值%'
	 */
	private int queryMode = 1;

	public SQLField(String name, String value, int valueType, boolean mark) {
		this.name = name;
		this.value = value;
		this.valueType = valueType;
		this.mark = mark;
	}

	public void setQueryMode(int queryMode) {
		this.queryMode = queryMode;
	}

	public int getQueryMode() {
		return queryMode;
	}

	public String getValue() {
		return value;
	}

	public boolean isMark() {
		return mark;
	}

	/**
	 * 表名部分
	 */
	public String getTableName() {
		// Only the first "__" splits: "t1__a__b" gives table "t1". A name without "__" has no
		// table part.
		int pos = name.indexOf("__");
		return pos < 0 ? "" : name.substring(0, pos);
	}

	/**
	 * 列名部分, 还原括号
	 */
	public String getColumnName() {
		int pos = name.indexOf("__");
		String column = pos < 0 ? name : name.substring(pos + 2);
		// For example, "t1__sum_lk-x_rk-" gives column "sum(x)".
		return column.replace("_lk-", "(").replace("_rk-", ")");
	}
}
