/*
 * Builds select conditions and insert, update and delete text from lists of SQLField. Every value
 * passes through value(), which escapes it and decides quoting. condition() maps the text null to
 * "is null". Insert, update and delete keep only the fields whose table part matches the target
 * table, as tested by isOfTable.
 */
package waf.db;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waf.datatype.DataType;

/**
 * 由表单字段生成SQL文本; 所有值经Database.escape_mysql转义
 */
public class SQLFormatter {
	/**
	 * select语句中from之后的第一个表名, 如test.t1
	 */
	public static String parseTableName(String selectSql) {
		// The match ignores case and keeps backticks, so "select * FROM `db`.t1 where" gives
		// "`db`.t1"; no from clause, or null input, gives "".
		Matcher mat = Pattern.compile("(?i)\\bfrom\\s+([\\w.`]+)").matcher(selectSql == null ? "" : selectSql);
		return mat.find() ? mat.group(1) : "";
	}

	/**
	 * 值不为空的字段生成" and ..."查询条件, 列名以其表名限定
	 */
	public static String GetSelectSQL(String table, ArrayList<SQLField> fields) {
		StringBuilder sql = new StringBuilder();
		for (SQLField field : fields) {
			// Empty values are skipped, so blank search inputs add no condition. Every clause
			// starts with " and ", so the result has to follow an existing where condition.
			if (field.getValue().length() == 0) continue;
			String column = field.getTableName().length() > 0 ? field.getTableName() + "." + field.getColumnName() : field.getColumnName();
			// Any query mode other than 2 falls through to an equality test.
			if (field.getQueryMode() == 2) {
				sql.append(" and ").append(column).append(" like '%").append(Database.escape_mysql(field.getValue())).append("%'");
			} else {
				sql.append(" and ").append(condition(column, field));
			}
		}
		return sql.toString();
	}

	public static String GetInsertSQL(String table, ArrayList<SQLField> fields) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (SQLField field : fields) {
			if (!isOfTable(table, field)) continue;
			if (columns.length() > 0) {
				columns.append(",");
				values.append(",");
			}
			columns.append(field.getColumnName());
			values.append(value(field));
		}
		// With no matching fields this gives "insert into t() values()".
		return "insert into " + table + "(" + columns + ") values(" + values + ")";
	}

	/**
	 * set新值, where为whereJoin加上旧值条件
	 */
	public static String GetUpdateSQL(String table, ArrayList<SQLField> newValues, String whereJoin, ArrayList<SQLField> oldValues) {
		StringBuilder sets = new StringBuilder();
		for (SQLField field : newValues) {
			if (!isOfTable(table, field)) continue;
			if (sets.length() > 0) sets.append(",");
			sets.append(field.getColumnName()).append("=").append(value(field));
		}
		// The clauses from where() start with " and ", so whereJoin has to supply the where
		// keyword and a first condition, as GetDeleteSQL does with "where 1=1".
		return "update " + table + " set " + sets + " " + whereJoin + where(table, oldValues);
	}

	public static String GetDeleteSQL(String table, ArrayList<SQLField> fields) {
		return "delete from " + table + " where 1=1" + where(table, fields);
	}

	private static String where(String table, ArrayList<SQLField> fields) {
		StringBuilder sql = new StringBuilder();
		for (SQLField field : fields) {
			if (isOfTable(table, field)) {
				sql.append(" and ").append(condition(field.getColumnName(), field));
			}
		}
		return sql.toString();
	}

	/**
	 * 文本null(表格中SQL NULL的显示)匹配is null
	 */
	private static String condition(String column, SQLField field) {
		if (field.getValue().equals("null")) {
			return column + " is null";
		}
		return column + "=" + value(field);
	}

	/**
	 * 字段的表名部分等于table或table最后一段时属于该表
	 */
	private static boolean isOfTable(String table, SQLField field) {
		// lastIndexOf returns -1 for a name without a dot, so lastPart is then the whole name.
		// "test.t1" matches fields of table "test.t1" or "t1", ignoring case.
		String lastPart = table.substring(table.lastIndexOf('.') + 1);
		return field.getTableName().equalsIgnoreCase(table) || field.getTableName().equalsIgnoreCase(lastPart);
	}

	/**
	 * 加引号的字段, 以及值不是数字的数值字段, 值加单引号
	 */
	private static String value(SQLField field) {
		String value = Database.escape_mysql(field.getValue());
		// The number test uses the raw value, not the escaped one. An unmarked "42" stays bare,
		// while an unmarked "1.5" or "-1" gets quotes because DataType.isNumber rejects them, as
		// the tests show.
		if (field.isMark() || !DataType.isNumber(field.getValue())) {
			return "'" + value + "'";
		}
		return value;
	}
}
