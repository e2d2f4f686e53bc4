/*
 * Serves four SQLite tables through a content provider whose authority is read at runtime from the
 * package's own provider declaration. `onCreate` looks that authority up, registers the paths
 * `notification`, `sina_weibo_status`, `buzz` and `message` as codes 1 to 4, and builds the
 * database helper. `insert`, `query`, `update` and `delete` each map the matched code to a table
 * name, run the operation, and all but `query` then notify observers of the URI. `query` also
 * accepts a group-by clause embedded in the selection. `DatabaseHelper` creates the tables; on a
 * version increase it drops and recreates them, discarding all stored rows.
 */
package com.ralrorix.chuangyipz;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralrorix.framework.provider.MetaData;
import com.ralrorix.framework.utils.LogUtil;

public class Provider extends ContentProvider {

	private static final String sDatabaseName = "ralrorix.db";
	/**
	 * Raising this number makes `onUpgrade` run on the next open, which drops every table and its
	 * data.
	 */
	private static final int DATABASE_VERSION = 9;
	
	/**
	 * Built in `onCreate`; the platform calls `onCreate` before serving any request, so the CRUD
	 * methods can rely on it.
	 */
	private static UriMatcher sUriMatcher = null;
	
	private static final String TAG = Provider.class.getSimpleName();
	
	/**
	 * Creating the helper does not open the database; it is opened or created on the first
	 * `getWritableDatabase`/`getReadableDatabase` call.
	 */
	private DatabaseHelper mDatabaseHelper; 
	
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// Only bare table paths are registered, so a delete targets a table and the rows are
		// chosen by `where`; a null `where` deletes every row of that table.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		String tableName = "";
		if (UriMatcher.NO_MATCH == uriType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		int count = 0;
		switch(uriType) {
		case 1:
			tableName = "notification_table";
			LogUtil.log(TAG, "Delete from the " + tableName);
			count = db.delete(tableName, where, whereArgs);
			break;
			
		case 2:
			tableName = "sina_weibo_status_table";
			LogUtil.log(TAG, "Delete from the " + tableName);
			count = db.delete(tableName, where, whereArgs);
			break;
			
		case 3:
			tableName = "buzz_table";
			LogUtil.log(TAG, "Delete from the " + tableName);
			count = db.delete(tableName, where, whereArgs);
			break;
			
		case 4:
			tableName = "message_table";
			LogUtil.log(TAG, "Delete from the " + tableName);
			count = db.delete(tableName, where, whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		
		if(null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}
		// Observers registered on this URI, or on an ancestor with descendants enabled, are told
		// to reload.
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Number of rows actually removed, 0 when none matched.
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// The switch has only a default branch, so every URI yields null.
		switch(sUriMatcher.match(uri)){
			default:
				return null;
		}
	 }

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		LogUtil.log(TAG, "Insert,uri=" + uri);
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		String tableName = "";
		// `SQLiteDatabase.insert` returns -1 on failure; in that case `uri` stays the request URI
		// and is returned unchanged.
		long rowID = 0;
		if (UriMatcher.NO_MATCH == uriType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		switch(uriType) {
		case 1:
			tableName = "notification_table";
			LogUtil.log(TAG, "Insert into the " + tableName);
			rowID = db.insert(tableName, null, values);
			if(rowID > 0) {
				// On success the returned URI is the `MetaData` notification URI with the new row
				// ID appended; for example, row 7 gives that URI followed by `/7`.
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_NOTIFICATION, rowID);
			}
			break;
			
		case 2:
			tableName = "sina_weibo_status_table";
			LogUtil.log(TAG, "Insert into the " + tableName);
			rowID = db.insert(tableName, null, values);
			if(rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_SINA_WEIBO_STATUS, rowID);
			}
			break;
			
		case 3:
			tableName = "buzz_table";
			LogUtil.log(TAG, "Insert into the " + tableName);
			rowID = db.insert(tableName, null, values);
			if(rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_BUZZ, rowID);
			}
			break;
			
		case 4:
			tableName = "message_table";
			LogUtil.log(TAG, "Insert into the " + tableName);
			rowID = db.insert(tableName, null, values);
			if(rowID > 0) {
				uri = ContentUris.withAppendedId(MetaData.CONTENT_URI_MESSAGE, rowID);
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		if(null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}
		// Notifies on the returned URI, which is the row-ID URI when the insert succeeded.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return uri;
	}

	@Override
	public boolean onCreate() {
		// The package of this class is used as the application package name to look up the
		// manifest entry.
		String packageName = Provider.class.getPackage().getName();
		String authorities = null;
		try {
			PackageInfo info = getContext().getPackageManager().getPackageInfo(  
			        packageName, PackageManager.GET_PROVIDERS);
			// `GET_PROVIDERS` fills `info.providers`; the authority of the first entry is used
			// both for matching here and as `FansbookApp.AUTHORITIES`.
			authorities = info.providers[0].authority;
			FansbookApp.AUTHORITIES = authorities;
		} catch (PackageManager.NameNotFoundException e) {
			// On this failure `authorities` stays null and the paths below are registered with a
			// null authority.
			LogUtil.error(TAG, "NameNotFoundException", e);
		}  

		// These codes 1 to 4 are the ones switched on in `insert`, `query`, `update` and `delete`;
		// changing a code or path means changing all four switches.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(authorities, "notification", 1);
		sUriMatcher.addURI(authorities, "sina_weibo_status", 2);
		sUriMatcher.addURI(authorities, "buzz", 3);
		sUriMatcher.addURI(authorities, "message", 4);
		LogUtil.log(TAG, "onCreate");
		
		mDatabaseHelper = new DatabaseHelper(getContext());
		
		// Returning true tells the platform the provider loaded; the database itself opens lazily.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String select,
			String[] selectArgs, String sortBy) {
		LogUtil.log(TAG, "Query,uri=" + uri);
		// The builder only supplies the table name; the selection and other clauses are passed to
		// its `query` call.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		int uriType = sUriMatcher.match(uri);
		String tableName = "";
		if (UriMatcher.NO_MATCH == uriType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		switch(uriType) {
		case 1:
			tableName = "notification_table";
			LogUtil.log(TAG, "Query table:" + tableName);
			qb.setTables(tableName);
			break;
			
		case 2:
			tableName = "sina_weibo_status_table";
			LogUtil.log(TAG, "Query table:" + tableName);
			qb.setTables(tableName);
			break;
			
		case 3:
			tableName = "buzz_table";
			LogUtil.log(TAG, "Query table:" + tableName);
			qb.setTables(tableName);
			break;
			
		case 4:
			tableName = "message_table";
			LogUtil.log(TAG, "\tQuery table:" + tableName);
			qb.setTables(tableName);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		
		// 查询条件中可用 " GROUPBY " 附带分组子句
		String groupBy = null;
		// Example: the selection `"readed = ? GROUPBY type"` splits into `"readed = ?"` and
		// `"type"`, giving select `"readed = ?"` and groupBy `"type"`; `" GROUPBY type"` splits
		// into `""` and `"type"`, so select becomes null and every row is grouped.
		if(!TextUtils.isEmpty(select) && select.contains(" GROUPBY ")) {
			String[] selections = select.split(" GROUPBY ");
			if("".equals(selections[0])) {
				select = null;
			} else {
				select = selections[0];
			}
			groupBy = selections[1];
		}
		
		// Reading needs only a readable handle; no change notification is sent for queries.
		SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
		return qb.query(
			db, 			//数据库
	        projection, 	//要查询的字段
	        select, 		//查询条件
	        selectArgs, 	//查询条件的参数
	        groupBy, 		//分组
	        null, 			//HAVING
	        sortBy 			//排序
	    );
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		// `values` overwrites the named columns in every row matched by `where`; a null `where`
		// updates the whole table.
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		
		int uriType = sUriMatcher.match(uri);
		String tableName = "";
		if (UriMatcher.NO_MATCH == uriType) {
			throw new IllegalArgumentException("Unknown URL");
		}
		int count = 0;
		switch(uriType) {
		case 1:
			tableName = "notification_table";
			LogUtil.log(TAG, "Update the " + tableName);
			count = db.update(tableName, values, where, whereArgs);
			break;
			
		case 2:
			tableName = "sina_weibo_status_table";
			LogUtil.log(TAG, "Update the " + tableName);
			count = db.update(tableName, values, where, whereArgs);
			break;
			
		case 3:
			tableName = "buzz_table";
			LogUtil.log(TAG, "Update the " + tableName);
			count = db.update(tableName, values, where, whereArgs);
			break;
			
		case 4:
			tableName = "message_table";
			LogUtil.log(TAG, "Update the " + tableName);
			count = db.update(tableName, values, where, whereArgs);
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URL");
		}

		if(null == uri) {
			throw new IllegalArgumentException("Unknown URL");
		}
		getContext().getContentResolver().notifyChange(uri, null);
		
		// Number of rows changed.
		return count;
	}
	
	/**
	 * Static nested class that uses the outer class's database name and version.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String TAG = DatabaseHelper.class.getSimpleName();
		
		public DatabaseHelper(Context context) {
			// A null cursor factory makes SQLite use its default cursor.
			super(context, sDatabaseName, null, DATABASE_VERSION);
			LogUtil.log(TAG, "Invoke DatabaseHelper(Context context)");
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			LogUtil.log(TAG, "onCreate(SQLiteDatabase db),Create Table");
			StringBuilder sb = null;
			
			sb = new StringBuilder();
			// `_id INTEGER PRIMARY KEY` aliases SQLite's rowid, which is the value `insert`
			// returns; every other column has TEXT affinity, so numbers such as counts or flags
			// are stored as text and sort as strings, with "10" before "9".
			sb.append("CREATE TABLE ").append("notification_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("receiver_account_id").append(" TEXT,")
			.append("receiver_id").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("user_id").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("readed").append(" TEXT,")
			.append("sended_at").append(" TEXT,")
			.append("readed_at").append(" TEXT")
			.append(");");
			// `execSQL` runs a single statement, so each table gets its own builder and call.
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("CREATE TABLE ").append("sina_weibo_status_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("status_text").append(" TEXT,")
			.append("status_thumbnail_pic").append(" TEXT,")
			.append("status_bmiddle_pic").append(" TEXT,")
			.append("status_original_pic").append(" TEXT,")
			.append("status_source").append(" TEXT,")
			.append("status_retweeteds").append(" TEXT,")
			.append("status_comments").append(" TEXT,")
			.append("status_created_at").append(" TEXT,")
			.append("status_user_url").append(" TEXT,")
			.append("status_user_is_verified").append(" TEXT,")
			.append("status_user_screen_name").append(" TEXT,")
			.append("retweeted_status_text").append(" TEXT,")
			.append("retweeted_status_thumbnail_pic").append(" TEXT,")
			.append("retweeted_status_bmiddle_pic").append(" TEXT,")
			.append("retweeted_status_original_pic").append(" TEXT,")
			.append("retweeted_status_user_screen_name").append(" TEXT")
			.append(");");
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("CREATE TABLE ").append("buzz_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("account_id").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("favorites_count").append(" TEXT,")
			.append("reposts_count").append(" TEXT,")
			.append("comments_count").append(" TEXT,")
			.append("created_at").append(" TEXT,")
			.append("distance").append(" TEXT,")
			.append("user_id").append(" TEXT,")
			.append("name").append(" TEXT,")
			.append("avatar").append(" TEXT,")
			.append("is_online").append(" TEXT,")
			.append("signature").append(" TEXT,")
			.append("introduction").append(" TEXT,")
			.append("city").append(" TEXT")
			.append(");");
			db.execSQL(sb.toString());
			
			sb = new StringBuilder();
			sb.append("CREATE TABLE ").append("message_table").append(" (")
			.append("_id").append(" INTEGER PRIMARY KEY,")
			.append("id").append(" TEXT,")
			.append("app_id").append(" TEXT,")
			.append("sender_account_id").append(" TEXT,")
			.append("sender_id").append(" TEXT,")
			.append("sender_name").append(" TEXT,")
			.append("sender_avatar").append(" TEXT,")
			.append("sender_gender").append(" TEXT,")
			.append("receiver_account_id").append(" TEXT,")
			.append("receiver_id").append(" TEXT,")
			.append("receiver_name").append(" TEXT,")
			.append("receiver_avatar").append(" TEXT,")
			.append("receiver_gender").append(" TEXT,")
			.append("type").append(" TEXT,")
			.append("text").append(" TEXT,")
			.append("source_id").append(" TEXT,")
			.append("source_url").append(" TEXT,")
			.append("readed").append(" TEXT,")
			.append("sended_at").append(" TEXT,")
			.append("readed_at").append(" TEXT")
			.append(");");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			LogUtil.log(TAG, 
					"OnUpgrade,oldVersion=" + oldVersion
					+ ",newVersion=" + newVersion);
			
			db.execSQL("DROP TABLE IF EXISTS notification_table");
	        db.execSQL("DROP TABLE IF EXISTS sina_weibo_status_table");
	        db.execSQL("DROP TABLE IF EXISTS buzz_table");
	        db.execSQL("DROP TABLE IF EXISTS message_table");
	        
            // Recreates the same four tables as a fresh install, leaving them empty.
            onCreate(db);
		}
	}
}
