/*
 * Static wrapper around one shared SQLiteDatabase held in the database field. initDB must run
 * first, or every query and write dereferences null. Query methods return Cursors the caller must
 * close. The ...ForJson methods pass those cursors to CursorToJson, which closes them and renders
 * the rows as a JSON array of objects with every value as a string. Writes copy a column-to-string
 * Map into ContentValues, and the saveOrUpdate methods look for a matching row first to choose
 * between update and insert.
 */
package nin.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nin.common.MyApplication;
import nin.db.MySQLiteHelper;

public class SQLiteUtil {
	/**
	 * delete and update return this (-1) for a blank table name, and update also for empty values.
	 * save returns a literal -1 in the same cases.
	 */
	public static final int FAULSE_RESULT = -1;
	/**
	 * Set only by initDB and never closed here; every method uses it without a null check.
	 */
	private static SQLiteDatabase database = null;
	
	private SQLiteUtil(){}
	/**
	 * 转换字符串数组为一个map
	 * @param params 所有的参数必须是XXX:YYY结构
	 * @return
	 */
	public static Map<String,String> ArrayToMap(String[] params){
		Map<String,String> result = new HashMap<String,String>();
		for (int i = 0; i < params.length; i++) {
			// Splits each entry at its first colon, so "NAME:a:b" maps NAME to "a:b". An entry
			// without a colon makes indexOf return -1 and substring throw. A repeated key keeps
			// its last value.
			result.put(params[i].substring(0,params[i].indexOf(":")), params[i].substring(params[i].indexOf(":")+1, params[i].length()));
		}
		return result;
	}
	
	/**
	 * 将游标里的数据转换成json数据
	 * @param cursor 游标
	 * @param tableName 数据库表名
	 * @return json数据
	 */
	public static String CursorToJson(Cursor cursor,String tableName){
		// Passes null columns so CursorToJson falls back to the cursor's own columns, then to the
		// table's.
		return CursorToJson(cursor,null,tableName);
	}
	/**
	 * 将游标里的数据转换成json数据
	 * @param cursor 游标
	 * @param columns 字段数组 会按照字段名从游标中去取出相对应的数据
	 * @return json数据
	 */
	public static String CursorToJson(Cursor cursor, String[] columns){
		return CursorToJson(cursor,columns,null);
	}
	/**
	 * 将游标里的数据转换成json数据
	 * @param cursor 游标
	 * @param columns 字段数组
	 * @param tableName:数据库表名
	 * @return json数据
	 */
	public static String CursorToJson(Cursor cursor, String[] columns, String tableName){
		// Returns null, not "[]", for a null or empty cursor.
		String jsonResult = null;
		//防止请求的cursor的数据为空
		if(cursor != null&& cursor.getCount() > 0){
			
			// 如果没有传入要读取的字段 则读取cursor里的所有字段
			if(columns == null || columns.length <= 0)
				columns = cursor.getColumnNames();											
			// 如果没有传入要读取的字段 则读取cursor所对应表里的所有字段
			if(columns == null || columns.length <= 0)
				columns = getAllColumns(tableName);								
			// Each row becomes one object. For example, two rows with columns id and name give
			// [{"id":"1","name":"a"},{"id":"2","name":"b"}], with numbers emitted as strings.
			if(columns != null && columns.length > 0){
				
				StringBuffer result = new StringBuffer("[");
				// moveToNext from the starting position visits every row; a cursor that was
				// already moved forward would skip rows.
				while(cursor.moveToNext()){
					result.append("{");
					for(int i = 0;i < columns.length; i++){
						String value = cursor.getString(cursor.getColumnIndex(columns[i]));
						//防止取出的值为空的情况 导致输出json有问题
						value = StringUtil.isBlank(value)?"" : value;
						// JSONObject.quote escapes quotes, backslashes and control characters, so
						// names and values form valid JSON strings.
						result.append(JSONObject.quote(columns[i])+":"+JSONObject.quote(value));
						if(i != columns.length-1)
							result.append(",");
					}
					result.append("},");
				}
				// Removes the comma after the last object; there is always one because getCount()
				// > 0.
				result = result.delete(result.length()-1, result.length()).append("]");
				cursor.close();
				return result.toString();
			}
		}
		// The cursor is closed on every path, so a caller must not reuse it after this call.
		if(cursor != null)
			cursor.close();
		return jsonResult;
	}
	
	/**
	 * 根据传入的SQL语句执行查询
	 * @param sql: sql 语句
	 * @param selectionArgs: 替换语句中的占位符所对应的值
	 * @return 始终返回0
	 */
	@Deprecated
	public static int countBySQL(String sql, String[] selectionArgs) {
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		// moveToFirst makes the query run before the cursor is closed.
		cursor.moveToFirst();
		cursor.close();
		return 0;
	}
	
	/**
	 * 根据传入的SQL语句创建数据表
	 * @param sql: sql 语句
	 */
	public static void createTableBySQL(String sql) {
		database.execSQL(sql);
	}
	/**
	 * 执行删除语句 删除多条记录(where条件可以直接为null)
	 * @param table: 表名
	 * @param whereClause: 删除语句的where条件
	 * @param whereArgs: 填充条件中的占位符
	 * @return int 删除的记录数
	 */
	public static int delete(String table, String whereClause, String[] whereArgs) {
		// A blank table returns FAULSE_RESULT without touching the database. A null whereClause
		// deletes every row.
		if(StringUtil.isBlank(table))
			return FAULSE_RESULT;
		return database.delete(table, whereClause, whereArgs);
	}
	/**
	 * 根据id执行删除语句
	 * @param table: 表名
	 * @param idColumn: id的字段名
	 * @param idValue: id的字段值
	 * @return int 删除的记录数
	 */
	public static int deleteByPkId(String table, String idColumn,
			String idValue) {
		// idColumn goes into the SQL text, while idValue is bound through the placeholder.
		String whereClause = idColumn + "=?";
		String[] whereArgs = { idValue };
		return database.delete(table, whereClause, whereArgs);
	}
	/**
	 * 根据SQL语句处理数据表
	 * @param sql: SQL执行语句
	 */
	public static void deleteBySQL(String sql) {
		// Runs any statement that returns no rows, not only deletes.
		database.execSQL(sql);
	}
	
	/**
	 * 根据传入的字段/表名/sql条件等执行查询语句
	 */
	public static Cursor find(String table, String[] columns,
			String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy) {
		// A blank table yields null instead of a Cursor, which saveOrUpdateBySQLite checks for.
		if(StringUtil.isBlank(table))
			return null;
		return database.query(table, columns, whereClause, whereArgs, groupBy,
				having, orderBy);
	}
	/**
	 * 根据传入的字段/表名/sql条件/limit个数等执行查询语句
	 */
	public static Cursor find(String table, String[] columns,
			String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy, String limit) {
		if(StringUtil.isBlank(table))
			return null;
		return database.query(table, columns, whereClause, whereArgs, groupBy,
				having, orderBy, limit);
	}
	/**
	 * @param distinct    是否去除重复的行
	 * @param table
	 * @param columns
	 * @param whereClause
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public static Cursor find(boolean distinct, String table, String[] columns,
			String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy, String limit) {
		if(StringUtil.isBlank(table))
			return null;
		return database.query(distinct, table, columns, whereClause, whereArgs, groupBy,
				having, orderBy, limit);
	}
	/**
	 * @param distinct
	 * @param table
	 * @param columns
	 * @param whereClause
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @param cancellationSignal
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Cursor find(boolean distinct, String table, String[] columns,
			String whereClause, String[] whereArgs, String groupBy,
			String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
		// Unlike the other find overloads, this one has no blank-table check. cancellationSignal
		// lets another thread abort the query, which then throws OperationCanceledException.
		return database.query(distinct, table, columns, whereClause, whereArgs, groupBy,
				having, orderBy, limit, cancellationSignal);
	}

	/**
	 * 根据传入的表名找到相应表的所有相应的记录
	 * @param table: 表名
	 * @return
	 */
	public static Cursor findAll(String table) {
		// table is joined unquoted into the SQL text, and the raw cursor comes back to the caller.
		String sql = "select * from " + table;
		return findBySQL(sql, null);
	}
	/**
	 * 根据主键和传入的表名找到相应记录的所有字段
	 * @param table: 表名
	 * @param idColumn: id的字段名
	 * @param idValue: id的字段值
	 * @return
	 */
	public static Cursor findAllById(String table, String idColumn,
			String idValue) {
		// null columns select every column.
		return findById(table, null, idColumn, idValue);
	};
	/**
	 * 根据主键和传入的表名找到相应的记录所有字段并转换成json字符串
	 * @param table: 表名
	 * @param idColumn: id的字段名
	 * @param idValue: id的字段值
	 * @return
	 */
	public static String findAllByIdForJson(String table, String idColumn,
			String idValue) {
		// The result is null when no row matches.
		Cursor cursor = findAllById(table, idColumn, idValue);
		String result = CursorToJson(cursor,table);
		return result;
	};
	/**
	 * 根据表名找到相应的记录所有字段并转换成json字符串
	 * @param table: 表名
	 * @return
	 */
	public static String findAllForJson(String table) {
		Cursor cursor = findAll(table);
		String result = CursorToJson(cursor,table);
		return result;
	};
	/**
	 * 根据主键和传入的表名/字段名找到相应的记录
	 * @param table: 表名
	 * @param columns：字段数组
	 * @param idColumn: id的字段名
	 * @param idValue: id的字段值
	 * @return
	 */
	public static Cursor findById(String table, String[] columns,
			String idColumn, String idValue) {
		String selection = idColumn + "=?";
		String[] selectionArgs = { idValue };
		return find(table, columns, selection, selectionArgs, null, null, null);
	}
	/**
	 * 根据主键和传入的表名/字段名找到相应记录并转换成json字符串
	 * @param table: 表名
	 * @param columns：字段数组
	 * @param idColumn: id的字段名
	 * @param idValue: id的字段值
	 * @return
	 */
	public static String findByIdForJson(String table, String[] columns,
			String idColumn, String idValue) {
		Cursor cursor = findById(table, columns, idColumn, idValue);
		// Given columns, only those are read; with null, the cursor's columns are used.
		String result = CursorToJson(cursor, columns,table);
		return result;
	}
	/**
	 * 根据SQL语句查询所表相对应的记录
	 * @param sql: sql语句
	 * @param selectionArgs: 替换语句中的占位符所对应的值
	 * @return
	 */
	public static Cursor findBySQL(String sql, String[] selectionArgs) {
		// The caller owns the returned cursor and must close it.
		return database.rawQuery(sql, selectionArgs);
	}
	/**
	 * @param sql
	 * @param selectionArgs
	 * @param cancellationSignal
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Cursor findBySQL(String sql, String[] selectionArgs,
			CancellationSignal cancellationSignal) {
		return database.rawQuery(sql, selectionArgs,cancellationSignal);
	}

	/**
	 * 根据SQL语句查询所表相对应的记录并转换成json字符串
	 * @param sql: sql语句
	 * @return 携带结果集的json字符串
	 */
	public static String findBySQLForJson(String sql) {
		Cursor cursor = findBySQL(sql, null);
		// An empty array counts as no columns, so every column of the result set is emitted.
		String result = CursorToJson(cursor, new String[] {});
		return result;
	}
	/**
	 * 根据SQL语句查询所表相对应的记录并转换成json字符串
	 * @param sql: sql语句
	 * @param columns：字段数组
	 * @return 携带结果集的json字符串
	 */
	public static String findBySQLForJson(String sql, String[] columns) {
		Cursor cursor = findBySQL(sql, null);
		// Names must match the result set's column names, aliases included, because CursorToJson
		// looks them up by name.
		String result = CursorToJson(cursor, columns);
		return result;
	}
	/**
	 * 根据SQL语句查询所表相对应的记录并转换成json字符串
	 * @param sql: sql语句
	 * @param columns：字段数组
	 * @param selectionArgs: 替换语句中的占位符所对应的值
	 * @return 携带结果集的json字符串
	 */
	public static String findBySQLForJson(String sql, String[] columns, String[] selectionArgs) {
		Cursor cursor = findBySQL(sql, selectionArgs);
		String result = CursorToJson(cursor, columns);
		return result;
	}
	/**
	 * 根据传入的字段/表名/sql条件/limit个数等执行查询语句并转换成json字符串
	 * @return
	 */
	public static String findForJson(String table, String[] columns, String whereClause, String[] whereArgs, String groupBy,String having, String orderBy, String limit){
		// find returns null for a blank table, and CursorToJson then returns null.
		Cursor cursor = find(table,columns,whereClause,whereArgs,groupBy,having,orderBy,limit);
		String result = CursorToJson(cursor, columns,table);
		return result;
	}
	/**
	 * 获取指定表的所有字段名
	 * @return
	 */
	public static String[] getAllColumns(String tableName){
		String sql = "pragma table_info('"+tableName+"')";// 这语句用于查询指定表的所有列
		Cursor cursor = database.rawQuery(sql, null);
		// Collecting into a HashMap loses the table's column order, so the returned array is in
		// hash order.
		Map<String,String> map = new HashMap();//key为数据库表字段名,value为字段类型
		while (cursor.moveToNext()) {
			map.put(cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("type")));
		}
		cursor.close();
		String[] result = new String[map.size()];
		Set<String> key = map.keySet();
		Iterator it = key.iterator();
		int i = 0;
		while(it.hasNext()){
			result[i] = (String) it.next();
			i++;
		}
		return result;
	}
	/**
	 * 初始化数据库
	 */
	public static void initDB() {
		// The path is built from MySQLiteHelper.dbName, and the file is opened directly, so this
		// method creates no schema. A missing file is created empty first. If createNewFile throws
		// an IOException, for example because the databases folder does not exist yet, it is
		// rethrown as a RuntimeException.
		File dbFile = MyApplication.me().getDatabasePath(MySQLiteHelper.dbName);
		if (dbFile.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
		} else {
			try {
				if (dbFile.createNewFile()) {
					database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				}
			} catch (IOException e) { 
				throw new RuntimeException("数据库创建失败!", e);
			}
		}
	}
	/**
	 * 执行插入语句插入单条记录
	 * @param table: 表名
	 * @param map：存放字段键/值对的map
	 * @return 受当前语句影响的行id
	 */
	public static long save(String table, Map<String,String> map) {
		// Returns -1 for a null or empty map or a blank table. Otherwise it returns the new rowid,
		// or -1 when insert fails.
		if (map == null || map.size() <= 0 || StringUtil.isBlank(table)) 
			return -1;
		ContentValues values = new ContentValues();
		Set<String> key = map.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			String s = (String) it.next();
			// Every value is put as a string, so the column's affinity decides the stored type.
			values.put(s, map.get(s));
		}
		return database.insert(table, null, values);
	}
	/**
	 * 根据传入的SQL语句新增（插入）数据
	 * @param sql: SQL执行语句
	 */
	public static void saveBySQL(String sql) {
		database.execSQL(sql);
	}

	/**
	 * 根据条件判断如果存在即为更新 如果不存在即为插入
	 * @param table: 表名
	 * @param values：要更新的数据的键值map
	 * @param where(id值)
	 */
	public static void saveOrUpdateBySQLite(String table,
			Map<String, String> values, String where) {
		// A blank where becomes null, which matches every row: if the table has any rows, all of
		// them are updated; otherwise one row is inserted.
		if(StringUtil.isBlank(where))
			where = null;
		// where is used with no arguments, so it must be a complete condition such as "id='1'".
		Cursor cursour = find(table, null, where, null, null, null, null);
		if (cursour != null && cursour.getCount() > 0) {
			update(table, values, where, null);
		} else {
			save(table, values);
		}
		if (cursour != null)
			cursour.close();
	}
	/**
	 * 根据条件判断是更新还是插入
	 * @param table: 表名
	 * @param values：要更新的数据的键值map(String类型的数组，值为多个有‘：’符号隔开的健值对结构 如：ID:1)
	 * @param whereClause: 查询及更新语句的where条件
	 * @param selectionArgs: 填充条件中的占位符
	 */
	@JavascriptInterface
	public static void saveOrUpdateBySQLite(String table,
			String[] values, String whereClause, String[] selectionArgs) {
		// Each values entry is split by ArrayToMap in KEY:VALUE form. whereClause and
		// selectionArgs serve both the lookup and the update.
		Cursor cursour = find(table, null, whereClause, selectionArgs, null, null, null);
		Map<String, String> valuesMap = ArrayToMap(values);
		if (cursour != null && cursour.getCount() > 0) {
			update(table, valuesMap, whereClause, selectionArgs);
		} else {
			save(table, valuesMap);
		}
		if (cursour != null)
			cursour.close();
	}
	/**
	 * 执行更新语句更新多条数据
	 * @param table: 表名
	 * @param values：要更新的数据的键值map
	 * @param whereClause: 更新语句的where条件
	 * @param whereArgs: 填充条件中的占位符
	 * @return 更新的行数
	 */
	public static int update(String table, Map<String, String> values,
			String whereClause, String[] whereArgs) {
		// Returns FAULSE_RESULT for null or empty values or a blank table. Otherwise it returns
		// the number of rows changed, which is 0 when nothing matched.
		if (values == null || values.size() <= 0 || StringUtil.isBlank(table)){
			return FAULSE_RESULT;
		}
		ContentValues value = new ContentValues();
		Set<String> key = values.keySet();
		for (Iterator it = key.iterator(); it.hasNext();) {
			String s = (String) it.next();
			value.put(s, values.get(s));
		}
		return database.update(table, value, whereClause, whereArgs);
	}
	/**
	 * 根据主键更新
	 */
	public static int updateById(String table, Map<String, String> values,
			String idColumn, String idValue) {
		String whereClause = idColumn + "=?";
		String[] whereArgs = { idValue };
		return update(table, values, whereClause, whereArgs);
	}
	/**
	 * 在一个事务中依次执行多条SQL语句, 全部成功或全部不执行
	 * @param sqls: SQL执行语句
	 */
	public static void execMoreBySQL(String[] sqls) {
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// back all earlier statements. The exception still propagates to the caller.
		database.beginTransaction();
		try {
			for (String sql : sqls) {
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * 根据传入的SQL语句更新数据
	 * @param sql: SQL执行语句
	 */
	public static void updateBySQL(String sql) {
		database.execSQL(sql);
	}

}
