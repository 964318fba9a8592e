/*
 * Stores up to five remembered login accounts in a SQLite table supplied by EngineController.
 * Lookups go by username and updates go by userid. Each method fetches the database into the
 * shared field, and most methods close it and clear the field when they finish, so helpers called
 * inside saveUser reopen it for themselves. saveUser inserts a new account or updates an existing
 * one, and when five are already stored it first evicts the one with the oldest login time.
 */
package com.garnetix.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnetix.engine.controller.EngineController;

/**
 * 本地数据库访问类.
 *
 */

public class UserDao {

	/**
	 * The field is refreshed at the start of every method and nulled by closeDatabase, so it keeps
	 * no state between calls.
	 */
	private SQLiteDatabase database;

	public static final String[] USER_COLUMNS = new String[] {
			"username", "password",
			"issaved" };

	public UserDao() {
	}

	/**
	 * 保存
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param displayName
	 *            展示名称
	 * @param userType
	 *            账户类型
	 */
	public long saveUser(String userName, String password, String userId,
			String displayName, String loginToken, String userType,
			long logintime, int issaved) {

		Logger.error("保存或更新用户名密码");
		this.database = EngineController.getInstance().getDatabase();
		boolean exist = false;
		long result = -1;
		// 保存最多5个账号
		String[] usernameDatas = getAllUsernames();
		// getAllUsernames leaves the database open for the insert below. With four or fewer stored
		// names a new name is simply added, so the table grows to at most five.
		if (usernameDatas.length < 5) {
			for (int i = 0; i < usernameDatas.length; i++) {
				if (userName.equals(usernameDatas[i])) {
					exist = true;
					break;
				}
			}
			if (exist) {
				// updateUser matches rows by userid and closes the database itself, so the
				// closeDatabase call at the end does nothing. The issaved value is not changed on
				// this path.
				result = updateUser(userName, password, userId, displayName,
						loginToken, userType, logintime);
			} else {
				if (database != null) {
					ContentValues values = new ContentValues();
					values.put("username", userName);
					values.put("password", password); // 添加password
					values.put("userid", userId); // 添加userid
					values.put("displayname", displayName);
					values.put("logintoken", loginToken); // 添加登录令牌
					values.put("usertype", userType); // 添加账号登录类型
					values.put("login_time", logintime); // 添加登录时间
					values.put("issaved", issaved); // 添加表明是否保存
					// The result is the new row id, or -1 on failure. It also stays -1 when there
					// is no database.
					result = database.insert("garnetix_user_table_100", null,
							values);
				}
			}
		} else {
			// 已满5个账号：存在则更新当前用户信息，否则删除最早登录的账号后插入
			for (int i = 0; i < usernameDatas.length; i++) {
				if (userName.equals(usernameDatas[i])) {
					exist = true;
					break;
				}
			}
			if (exist) {
				result = updateUser(userName, password, userId, displayName,
						loginToken, userType, logintime);
			} else {
				// getEarliestLoginUsername closes and clears the database, and deleteByUsername
				// then reopens it, so the insert can use the field again. Example: with five names
				// stored, saving a sixth deletes the oldest row and the table stays at five.
				deleteByUsername(getEarliestLoginUsername());
				ContentValues values = new ContentValues();
				values.put("username", userName);
				values.put("password", password); // 添加password
				// 添加userid
				values.put("userid", userId);
				values.put("displayname", displayName);
				values.put("logintoken", loginToken); // 添加登录令牌
				values.put("usertype", userType); // 添加账号登录类型
				values.put("login_time", logintime); // 添加登录时间
				values.put("issaved", issaved); // 添加表明是否保存
				result = database.insert("garnetix_user_table_100", null, values);
			}
		}
		closeDatabase();
		return result;
	}

	/**
	 * Returns the number of rows removed and leaves the database open. A null type becomes the
	 * text "null" through String.valueOf.
	 */
	public long deleteByUserType(String type) {
		Logger.warn("deleteType ====》》  删除");
		this.database = EngineController.getInstance().getDatabase();
		return database.delete("garnetix_user_table_100",
				"usertype = ?", new String[] { String.valueOf(type) });
	}

	public long deleteByUsername(String username) {
		this.database = EngineController.getInstance().getDatabase();
		return database.delete("garnetix_user_table_100", "username = ?",
				new String[] { String.valueOf(username) });
	}

	/**
	 * Rewrites every stored column except issaved on the rows whose userid matches and returns how
	 * many rows changed. A result of 0 means no row has that id, even if the username exists.
	 */
	public long updateUser(String userName, String password, String userId,
			String displayName, String loginToken, String usertype,
			long logintime) {
		this.database = EngineController.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("username", userName);
		values.put("password", password);
		// 添加userid
		values.put("userid", userId);
		values.put("login_time", logintime);
		values.put("userid", userId);
		values.put("displayname", displayName);
		values.put("logintoken", loginToken); // 添加登录令牌
		values.put("usertype", usertype); // 添加账号登录类型
		long result = database.update("garnetix_user_table_100", values,
				"userid = ?", new String[] { String.valueOf(userId) });
		closeDatabase();
		return result;
	}

	/**
	 * Works like updateUser but leaves username and password untouched.
	 */
	public long updateUserById(String userId, String displayName,
			String loginToken, String usertype, long logintime) {
		this.database = EngineController.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		// 添加userid
		values.put("userid", userId);
		values.put("login_time", logintime);
		values.put("userid", userId);
		values.put("displayname", displayName);
		values.put("logintoken", loginToken); // 添加登录令牌
		values.put("usertype", usertype);
		long result = database.update("garnetix_user_table_100", values,
				"userid = ?", new String[] { String.valueOf(userId) });
		closeDatabase();
		return result;
	}

	/**
	 * 获取最后登录的用户名
	 */
	public String getLastLoginUsername() {
		// Works in two passes. A scan of all rows finds the largest login_time, then a second
		// query fetches a row with that time.
		this.database = EngineController.getInstance().getDatabase();
		Cursor cursor = database.query("garnetix_user_table_100", null, null,
				null, null, null, null);
		int count = cursor.getCount();
		String username = "";
		Long timeInMillis = 0L;
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Long time = cursor.getLong(cursor
						.getColumnIndex("login_time"));
				if (time > timeInMillis) {
					timeInMillis = time;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		// On a tie, the first row the query returns wins. With an empty table the search value
		// stays 0, so "" comes back unless some row stores 0.
		String sql = "select * from garnetix_user_table_100 where login_time = '"
				+ timeInMillis + "'";
		Cursor rawQuery = database.rawQuery(sql, null);
		if (rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			username = rawQuery.getString(rawQuery
					.getColumnIndex("username"));
		}
		rawQuery.close();
		closeDatabase();
		return username;
	}

	/**
	 * 获取最早登录的用户名
	 */
	public String getEarliestLoginUsername() {
		this.database = EngineController.getInstance().getDatabase();
		Cursor cursor = database.query("garnetix_user_table_100", null, null,
				null, null, null, null);
		int count = cursor.getCount();
		String username = "";
		// Because the search starts from the current time, a row stamped later than now is never
		// chosen. If no row is older than now, the second query looks for the current time and
		// normally returns "". For example, times 100, 50 and 200 leave 50 as the minimum.
		Long timeInMillis = System.currentTimeMillis();
		if (count > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				Long time = cursor.getLong(cursor
						.getColumnIndex("login_time"));
				if (time < timeInMillis) {
					timeInMillis = time;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();

		String sql = "select * from garnetix_user_table_100 where login_time = '"
				+ timeInMillis + "'";
		Cursor rawQuery = database.rawQuery(sql, null);
		if (rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			username = rawQuery.getString(rawQuery
					.getColumnIndex("username"));
		}
		rawQuery.close();
		closeDatabase();
		return username;
	}

	/**
	 * 根据用户名获取密码
	 * 
	 * @param username
	 *            用户名
	 * @return 密码
	 */
	public String getPasswordByUsername(String username) {
		// Looks up the username as a bound argument and returns the password of the first match,
		// or "" when no row matches.
		this.database = EngineController.getInstance().getDatabase();
		String password = "";
		String sql = "select * from garnetix_user_table_100 where username = ?";
		Cursor rawQuery = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		if (rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			password = rawQuery.getString(rawQuery
					.getColumnIndex("password"));
		}
		rawQuery.close();
		closeDatabase();
		return password;
	}

	// 获取当前用户名的账户类型
	public String getUserTypeByUsername(String username) {
		this.database = EngineController.getInstance().getDatabase();
		String userType = "";
		String sql = "select * from garnetix_user_table_100 where username = ?";
		Cursor rawQuery = database.rawQuery(sql,
				new String[] { String.valueOf(username) });
		if (rawQuery.getCount() > 0) {
			rawQuery.moveToFirst();
			userType = rawQuery.getString(rawQuery
					.getColumnIndex("usertype"));
		}
		rawQuery.close();
		closeDatabase();
		return userType;
	}

	/**
	 * 获取所有用户名
	 * 
	 * @return 用户名列表
	 */
	public String[] getAllUsernames() {
		// Unlike most methods here, this one leaves the database open, which saveUser relies on. A
		// null database gives an empty array, and names come back in query order.
		this.database = EngineController.getInstance().getDatabase();
		String[] usernames;
		if (this.database != null) {
			Cursor cursor = this.database.query("garnetix_user_table_100", null,
					null, null, null, null, null);
			int count = cursor.getCount();
			usernames = new String[count];
			if (count > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < count; i++) {
					usernames[i] = cursor.getString(cursor
							.getColumnIndex("username"));
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			usernames = new String[] {};
		}

		return usernames;
	}

	/**
	 * 关闭数据库.
	 */
	public void closeDatabase() {
		// Clearing the field makes a second call do nothing.
		if (this.database != null) {
			this.database.close();
			this.database = null;
		}
	}
}
