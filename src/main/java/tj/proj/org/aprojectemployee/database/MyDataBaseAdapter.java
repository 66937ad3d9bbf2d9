/*
 * Wraps one SQLite database file holding seven table schemas and gives insert, query, update,
 * delete and raw-SQL helpers over it. A caller builds an adapter with a Context, calls open() to
 * get a writable database through the inner SQLiteOpenHelper, runs its statements, then calls
 * close(). Every data method uses the database field directly, so calling one before open() or
 * after close() dereferences a null database. The query methods all lead into queryFiltered, which
 * builds one select with bound values and returns a Cursor that the caller must close, or null
 * when the query throws.
 */
package tj.proj.org.aprojectemployee.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.utils.DateUtil2;

public class MyDataBaseAdapter {
	private String logTag = "MyDataBaseAdapter";
	/**
	 * Rows are scoped to a user by userId; id holds the supplier's own id, and _id is the local
	 * key that IFollowImpl looks up and then updates by.
	 */
	public final String attentionTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "attention(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId VARCHAR(15),"
			+ "id INTEGER,"
			+ "name VARCHAR(50),"
			+ "address VARCHAR(50),"
			+ "introduction VARCHAR(100),"
			+ "latitude DOUBLE,"
			+ "longitude DOUBLE,"
			+ "grade DOUBLE" + ")";
	/**
	 * Like attention, the myProject, myMessage and location tables pair userId with an id next to
	 * the local _id; isContract and isRead are INTEGER columns because SQLite has no boolean type.
	 */
	public final String myProjectTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "myProject(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId VARCHAR(15),"
			+ "id INTEGER,"
			+ "name VARCHAR(50),"
			+ "adeliveryPlace VARCHAR(50),"
			+ "contactPerson VARCHAR(15),"
			+ "contactPhone VARCHAR(15),"
			+ "creationTime VARCHAR(20),"
			+ "isContract INTEGER" + ")";
	public final String myMessageTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "myMessage(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId VARCHAR(15),"
			+ "id INTEGER,"
			+ "title VARCHAR(100),"
			+ "content VARCHAR(1000),"
			+ "fromName VARCHAR(50),"
			+ "companyId INTEGER,"
			+ "creationTime TIMESTAMP,"
			+ "messageType VARCHAR(20),"
			+ "isRead INTEGER" + ")";
	public final String locationTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "location(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId VARCHAR(15),"
			+ "id INTEGER,"
			+ "longitude DOUBLE,"
			+ "latitude DOUBLE,"
			+ "GPSTime VARCHAR(30),"
			+ "deviceName VARCHAR(20)" + ")";
	/**
	 * Here id is VARCHAR(30), unlike the INTEGER id columns of the other tables.
	 */
	public final String offlineDistributionTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "offlineDistribution(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "userId VARCHAR(15),"
			+ "id VARCHAR(30),"
			+ "arrivedItem VARCHAR(300),"
			+ "unloadingItem VARCHAR(300),"
			+ "unloadedItem VARCHAR(300),"
			+ "signedItem VARCHAR(300)" + ")";
	
	/**
	 * This table has no userId column, so its entries are shared by every user of the app;
	 * IAutoCompleteTextImpl matches on type plus content.
	 */
	public final String autoCompletedTextTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "autoCompletedText(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "type INTEGER,"
			+ "firstAlpha VARCHAR(5),"
			+ "content VARCHAR(50)" + ")";
	
	/**
	 * dictionary has no _id key, so identical rows can repeat. IDictionaryImpl.saveAll deletes the
	 * rows of the types it saves before it writes them again.
	 */
	public final String dictionaryTableSql = "CREATE TABLE IF NOT EXISTS "
			+ "dictionary(type VARCHAR(30),"
			+ "code VARCHAR(20),"
			+ "name VARCHAR(30)" + ")";
	/**
	 * context is read only by open(); database stays null until open() succeeds and is set back to
	 * null by close().
	 */
	private Context context = null;
	public SQLiteDatabase database = null;
	public DatabaseHelper dbHelper = null;

	/**
	 * onCreate runs only when the database file does not exist yet, and it executes all seven
	 * CREATE statements in one go.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The version passed here is 1; only raising it makes the framework call onUpgrade.
			super(context, "ExampleDatabase.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(attentionTableSql);
			db.execSQL(myProjectTableSql);
			db.execSQL(myMessageTableSql);
			db.execSQL(locationTableSql);
			db.execSQL(offlineDistributionTableSql);
			db.execSQL(autoCompletedTextTableSql);
			db.execSQL(dictionaryTableSql);
		}

		/**
		 * onUpgrade only logs the two versions; the switch has a default branch alone, so an
		 * upgrade changes no table.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("DB_VERSION", "Version:" + oldVersion + ","+ newVersion);
			if (newVersion > oldVersion) {
				switch (newVersion) {
				default:
					break;
				}
			}
		}
	}

	public MyDataBaseAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The "_id" null-column hack lets an empty ContentValues still insert a row. The result is the
	 * new rowid, or -1 when SQLiteDatabase.insert fails.
	 */
	public long insert(String tableName, ContentValues contentValues) {
		return database.insert(tableName, "_id", contentValues);
	}

	/**
	 * Runs sql with no bind arguments. Any exception is logged and null is returned, so callers
	 * must check the cursor before they use it.
	 */
	public synchronized Cursor rawQuery(String sql) {
		Cursor mCursor = null;
		try {
			mCursor = database.rawQuery(sql, null);
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
		return mCursor;
	}

	/**
	 * 根据指定参数查询数据
	 * 
	 * @param tableName
	 *            :表名
	 * @param columns
	 *            :列名
	 * @param selectionArgs
	 *            :条件值
	 * @param orderColumnName
	 *            :排序字段
	 * @param isDesc
	 *            :是否降序排序
	 * @return Cursor 对应的游标
	 * */
	public Cursor query(String tableName, String[] columns,
			String[] selectionArgs, String orderColumnName, boolean isDesc) {
		// Passing limit 0 means no limit clause is added, so every matching row is returned.
		return queryPaged(tableName, columns, selectionArgs, orderColumnName,
				isDesc, 0, 0);
	}

	/**
	 * 根据指定参数查询数据(分页查询)
	 * 
	 * @param tableName
	 *            : 表名
	 * @param columns
	 *            : 查询列名
	 * @param selectionArgs
	 *            : 查询条件值
	 * @param orderColumnName
	 *            : 排序字段
	 * @param isDesc
	 *            : 是否为降序排列 true:降序 false:升序
	 * @param limit
	 *            : 每页请求数据记录数量
	 * @param offset
	 *            : 从第几条记录开始
	 * @return Cursor 对应的游标
	 * */
	public Cursor queryPaged(String tableName, String[] columns,
			String[] selectionArgs, String orderColumnName, boolean isDesc,
			int limit, int offset) {
		// columns become the equality columns, paired index by index with selectionArgs. For
		// example, ("dictionary", {"type"}, {"unit"}) gives "select * from dictionary where type =
		// ?" with "unit" bound.
		return queryFiltered(tableName, columns, selectionArgs, null, null,
				orderColumnName, isDesc, limit, offset);
	}

	/**
	 * 根据指定参数查询数据(分页查询)
	 * 
	 * @param tableName
	 *            : 表名
	 * @param equalityColumns
	 *            : 等于
	 * @param equalityArgs
	 *            : 等于条件值
	 * @param unequalityColumns
	 *            : 不等于
	 * @param unequalityArgs
	 *            : 不等于条件值
	 * @param orderColumnName
	 *            : 排序字段
	 * @param isDesc
	 *            : 是否为降序排列 true:降序 false:升序
	 * @param limit
	 *            : 每页请求数据记录数量
	 * @param offset
	 *            : 从第几条记录开始
	 * @return Cursor 对应的游标
	 * */
	public Cursor queryFiltered(String tableName, String[] equalityColumns,
			String[] equalityArgs, String[] unequalityColumns,
			String[] unequalityArgs, String orderColumnName, boolean isDesc,
			int limit, int offset) {
		Cursor mCursor = null;
		// The table and column names are concatenated into the text, because placeholders can bind
		// values only; only the argument values go into bindArgs.
		StringBuffer sql = new StringBuffer("select * from " + tableName);
		List<String> bindArgs = new ArrayList<String>();

		// equalityArgs needs at least as many entries as equalityColumns, or the loop throws
		// outside the try and the exception reaches the caller.
		if (equalityColumns != null && equalityArgs != null) {
			sql.append(" where ");
			for (int i = 0; i < equalityColumns.length; i++) {
				if (i == 0)
					sql.append(equalityColumns[i]).append(" = ?");
				else
					sql.append(" and ").append(equalityColumns[i])
							.append(" = ?");
				// String.valueOf turns a null argument into the text "null", so a null value
				// matches that text and not SQL NULL.
				bindArgs.add(String.valueOf(equalityArgs[i]));
			}
		}

		if (unequalityColumns != null && unequalityArgs != null) {
			for (int i = 0; i < unequalityColumns.length; i++) {
				// Joins with " and " when the equality block above or an earlier not-equal column
				// has already opened the where clause.
				if (equalityColumns != null && equalityArgs != null) {
					sql.append(" and ").append(unequalityColumns[i])
							.append(" != ?");
				} else {
					sql.append(i == 0 ? " where " : " and ");
					sql.append(unequalityColumns[i]).append(" != ?");
				}
				bindArgs.add(String.valueOf(unequalityArgs[i]));
			}
		}

		// The order clause is added only when DateUtil2.isEmpty rejects orderColumnName; isDesc
		// has no effect without a column.
		if (!DateUtil2.isEmpty(orderColumnName)) {
			sql.append(" order by ").append(orderColumnName);
			if (isDesc)
				sql.append(" desc");
		}

		// Worked example: equality {"userId","id"} with {"u1","7"}, order "id" descending, limit
		// 10 and offset 20 give "select * from t where userId = ? and id = ? order by id desc
		// limit 10 offset 20", which is the third page of ten.
		if (limit > 0)
			sql.append(" limit ").append(limit).append(" offset ")
					.append(offset);
		// A failing query is logged and yields null, not an exception.
		try {
			mCursor = database.rawQuery(sql.toString(),
					bindArgs.toArray(new String[bindArgs.size()]));
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
		return mCursor;
	}

	/**
	 * A new helper is built on every call, but a database is fetched only when none is open, so a
	 * second open() keeps the existing connection. getWritableDatabase may create the file and run
	 * onCreate; a failure is only logged and leaves database null.
	 */
	public void open() {
		try {
			dbHelper = new DatabaseHelper(context);
			if (database == null || !database.isOpen()) {
				database = dbHelper.getWritableDatabase();
			}
		} catch (Exception ex) {
			Log.e(logTag, ex.toString());
		}
	}
	/**
	 * 根据指定的列更新数据
	 * @param tableName
	 * @param cv
	 * @param idColName
	 * @param idValues
	 * @return true:有记录被更新
	 */
	public boolean update(String tableName, ContentValues cv, String idColName,String[] idValues) {
		boolean result = false;
		// The where clause has a single placeholder, so idValues must hold exactly one value. The
		// result is true when at least one row changed, and exceptions are not caught here.
		if (database.update(tableName, cv, idColName+"=?", idValues) > 0)
			result = true;
		return result;
	}
	/**
	 * 更新指定记录的一个字段
	 * @param table 表名
	 * @param updateColName 更新的字段名
	 * @param updateValue 更新的字段的值
	 * @param whereColName 根据的字段名
	 * @param whereValue 根据的字段的值
	 * @return true:执行成功
	 */
	public boolean updateData2(String table, String updateColName ,
	                          String updateValue , String whereColName ,
			String whereValue) {
		// result goes false only on an SQLException. execSQL reports no row count, so this returns
		// true even when no row matched whereValue.
		boolean result = true;
		try {
			String updateMarketSQL = "update " + table + " set "
                + updateColName + "=?" + " where "
                + whereColName + " =?" ;
			Log.i("MyDataBaseAdapter-->updateData()" , "updateSQL=" + updateMarketSQL);
			database.execSQL(updateMarketSQL, new Object[] {
					String.valueOf(updateValue), String.valueOf(whereValue) });
		} catch (SQLException e) {
			result = false;
			Log.e(logTag, e.toString());
		}
		return result;
	}

	/**
	 * 根据指定的列删除数据
	 * @param tableName
	 * @param whereColNames
	 * @param whereValues
	 * @return boolean true:删除成功
	 */
	public boolean delete(String tableName, String[] whereColNames, String[] whereValues) {
		boolean result = false;
		if(whereColNames != null && whereValues != null){
			StringBuffer sb = new StringBuffer();
			String[] args = new String[whereColNames.length];
			for (int i = 0; i < whereColNames.length; i++) {
				// The last column gets no trailing " and ". For example, {"userId","id"} becomes
				// "userId=? and id=?", and whereValues needs at least as many entries.
				if (i == whereColNames.length - 1)
					sb.append(whereColNames[i]).append("=?");
				else
					sb.append(whereColNames[i]).append("=?")
							.append(" and ");
				args[i] = String.valueOf(whereValues[i]);
			}
			if (database.delete(tableName, sb.toString(), args) > 0)
				result = true;
		}else{
			if (database.delete(tableName, null, null) > 0)
				result = true;
		}
		
		return result;
	}

	/**
	 * 根据指定的列查询数据
	 * 
	 * @param columns
	 *            :列名称
	 * @param selectionArgs
	 *            :条件值
	 * @return Cursor 对应的游标
	 * */
	public Cursor queryByColumns(String tableName, String[] columns,
			String[] selectionArgs) {

		return queryPaged(tableName, columns, selectionArgs, null, false, 0, 0);
	}

	/**
	 * The helper is closed before the database, and both fields are nulled, so a later open()
	 * builds a fresh helper and connection.
	 */
	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}

		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * true means the statement ran without throwing. No row count is reported, so a delete that
	 * matches nothing still returns true.
	 */
	public boolean execSql(String sql) {
		boolean result = false;
		try {
			database.execSQL(sql);
			result = true;
		} catch (Exception e) {
			Log.e(logTag, e.toString());
		}

		return result;
	}
	
}
