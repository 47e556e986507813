/*
 * Reads and writes tile rows in a table whose name the caller passes in; only getAppTileList uses
 * the fixed app_tile_list. Every query except the full delete adds the UserInfoVO.toDbSqlString()
 * fragment. Single-row operations also match on tile_app_id and tile_name together. Each method
 * opens a database from the helper and closes it in finally. SQL errors are printed and swallowed,
 * so callers see false, null or an empty list instead of an exception. The table name is joined
 * into the SQL text, while values are bound as arguments.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.UserInfoVO;

public class AppTileBeanDao implements AppStoreConstant {

	/**
	 * Each method takes a new database from this helper and closes it before returning.
	 */
	private AppDbHelper dbHelper;

	public AppTileBeanDao(Context ctx) {

		dbHelper = new AppDbHelper(ctx);
	}
	
	
	/**
	 * There is no WHERE clause, so rows of every user scope in the table are removed; any
	 * Exception is printed and ignored.
	 */
	public void deleteAllFromTable(String tableName) {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.execSQL("DELETE FROM " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * 将一个集合的 AppTileBean 对象添加到数据库
	 * 
	 * **/
	public void addTileList(String tableName, List<AppTileBean> addTiles) {
		// A null or empty list does nothing.
		if (addTiles == null || addTiles.size() < 1) {
			return;
		}
		try {
			int size = addTiles.size();
			// Null entries are skipped. Each addTile call opens and closes its own database, and
			// tiles already present are left unchanged.
			for (int i = 0; i < size; i++) {
				AppTileBean appTileBean = addTiles.get(i);
				if (appTileBean != null) {
					addTile(tableName, appTileBean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 往AppTileBean数据表中插入数据，已存在时不插入
	 * 
	 * @param appTileBean
	 *            一个AppTileBean 对象
	 * 
	 * **/
	public boolean addTile(String tableName, AppTileBean appTileBean) {
		SQLiteDatabase db = null;
		boolean isInsert = false;
		try {
			db = dbHelper.getWritableDatabase();
			// String.valueOf turns a null id or name into the text "null", so that literal is what
			// gets matched.
			Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE "
					+ UserInfoVO.toDbSqlString() + " and tile_app_id = ? and tile_name = ?",
					new String[] { String.valueOf(appTileBean.getAppId()),
							String.valueOf(appTileBean.getTileName()) });
			
			// Any matching row returns false without inserting.
			boolean exists = cursor.moveToNext();
			cursor.close();
			if (exists) {
				return isInsert;
			}
			// The 7 is only an initial capacity; the map grows to hold the fourteen columns put
			// below.
			ContentValues contentValues = new ContentValues(7);
			contentValues.put("tile_json_str", appTileBean.getJsonStr());
			contentValues.put("tile_id", appTileBean.getId());
			contentValues.put("tile_app_id", appTileBean.getAppId());
			contentValues.put("tile_app_name", appTileBean.getAppName());
			contentValues.put("tile_name", appTileBean.getTileName());
			contentValues.put("tile_icon", appTileBean.getIcon());
			contentValues.put("tile_link_url", appTileBean.getLinkUrl());
			contentValues.put("tile_start_page", appTileBean.getStartPage());
			contentValues.put("tile_version", appTileBean.getVersion());
			contentValues.put("defaultTab", appTileBean.getDefaultTab());
			contentValues.put("tile_add_home_page", appTileBean.getAddHomePage());
			
			// These columns are filled from the current UserInfoVO values, not from the bean.
			contentValues.put("tenantAccount",UserInfoVO.getTenantAccount());
			contentValues.put("domainName",UserInfoVO.getDomainName());
			contentValues.put("loginName",UserInfoVO.getUserName());
			
			long result = db.insert(tableName, null, contentValues);
			LogUtils.logDebug("addTile:"+result);
			// SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only a
			// real insert gives true.
			isInsert = result != -1;
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		// false covers both an existing row and a caught SQLException.
		return isInsert;
	}
	/**
	 * 获取桌面中所有的应用列表
	 * 
	 * @return 返回一个应用列表的集合
	 * */
	public ArrayList<AppTileBean> getAppTileList() {
		
		// Scoped only by the user fragment, so it lists every app's tiles; the selection array is
		// empty because the SQL has no placeholders.
		String sql = "SELECT * FROM app_tile_list WHERE "+UserInfoVO.toDbSqlString();
		return getAppTilesList(sql, new String[] {});
	}

	/**
	 * Shared row reader. Column positions are looked up once, then every row becomes a bean with
	 * all fields read as strings. The result is never null: no rows or a caught SQLException both
	 * give an empty list.
	 */
	private ArrayList<AppTileBean> getAppTilesList(String sql, String[] selectionArgs) {
		SQLiteDatabase db = null;
	
		Cursor cursor = null;
		ArrayList<AppTileBean> appTileList = new ArrayList<AppTileBean>();
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				
				int tileJsonNum = cursor.getColumnIndex("tile_json_str");
				int tileIdNum = cursor.getColumnIndex("tile_id");
				int tileAppIdNum = cursor.getColumnIndex("tile_app_id");
				int tileAppNameNum = cursor.getColumnIndex("tile_app_name");
				int tileNameNum = cursor.getColumnIndex("tile_name");
				int tileIconNum = cursor.getColumnIndex("tile_icon");
				int tileLinkUrlNum = cursor.getColumnIndex("tile_link_url");
				int tileStartPageNum = cursor.getColumnIndex("tile_start_page");
				int versionNum = cursor.getColumnIndex("tile_version");
				int defaultTabNum = cursor.getColumnIndex("defaultTab");
				int addHomePageNum = cursor.getColumnIndex("tile_add_home_page");
				while (cursor.moveToNext()) {
					AppTileBean appTileBean = new AppTileBean();
					appTileBean.setJsonStr(cursor.getString(tileJsonNum));
					appTileBean.setId(cursor.getString(tileIdNum));
					appTileBean.setAppId(cursor.getString(tileAppIdNum));
					appTileBean.setAppName(cursor.getString(tileAppNameNum));
					appTileBean.setTileName(cursor.getString(tileNameNum));
					appTileBean.setIcon(cursor.getString(tileIconNum));
					appTileBean.setLinkUrl(cursor.getString(tileLinkUrlNum));
					appTileBean.setStartPage(cursor.getString(tileStartPageNum));
					appTileBean.setVersion(cursor.getString(versionNum));
					appTileBean.setDefaultTab(cursor.getString(defaultTabNum));
					appTileBean.setAddHomePage(cursor.getString(addHomePageNum));
					
					appTileList.add(appTileBean);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return appTileList;
	}

	/**
	 * 获取桌面中 单个应用列表
	 * 
	 * @return 返回一个应用列表的集合
	 * */
	public List<AppTileBean> getTileListByAppId(String tableName, String appId) {
		// Rows come back ordered by tile_id; a null appId is bound as the text "null".
		String sql = "SELECT * FROM " + tableName + " WHERE "+UserInfoVO.toDbSqlString()
				+ " and tile_app_id = ? ORDER BY tile_id";
		return getAppTilesList(sql, new String[] { String.valueOf(appId) });
	}

	/**
	 * 获取特殊应用的某个插件
	 * 
	 * @return 返回一个应用插件
	 * */
	public AppTileBean getSpecifyTile(String tableName, String appId,
			String tileName) {
		List<AppTileBean> tileList = new ArrayList<AppTileBean>();
		String sql = "SELECT * FROM " + tableName + " WHERE "+UserInfoVO.toDbSqlString()
				+ " and tile_app_id = ? and tile_name = ? ORDER BY tile_id";
		// Returns the first row in tile_id order, or null when none match or the read failed.
		tileList = getAppTilesList(sql, new String[] { String.valueOf(appId), String.valueOf(tileName) });
		if (tileList != null && tileList.size() > 0) {
			return tileList.get(0);
		}
		return null;
	}	
	
	/**
	 * 更新桌面中的应用
	 * */
	public void updateTile(String tableName, AppTileBean appTileBean) {
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
			// Rewrites seven columns of the row matching app id and tile name; tile_app_name and
			// tile_add_home_page are left as they are. Each value goes through String.valueOf, so
			// a null field is stored as the text "null".
			String sql = "UPDATE " + tableName
					+ " SET tile_json_str = ?, "
					+ "tile_id = ?, "
					+ "tile_icon = ?, "
					+ "tile_link_url = ?, "
					+ "tile_start_page = ?, "
					+ "defaultTab = ?, "
					+ "tile_version = ? "
					+ " WHERE "+UserInfoVO.toDbSqlString()+" and "
					+ "tile_app_id = ? AND "
					+ "tile_name = ?";
			LogUtils.logDebug("updateTile sql" + sql);
			db.execSQL(sql, new Object[] {
					String.valueOf(appTileBean.getJsonStr()),
					String.valueOf(appTileBean.getId()),
					String.valueOf(appTileBean.getIcon()),
					String.valueOf(appTileBean.getLinkUrl()),
					String.valueOf(appTileBean.getStartPage()),
					String.valueOf(appTileBean.getDefaultTab()),
					String.valueOf(appTileBean.getVersion()),
					String.valueOf(appTileBean.getAppId()),
					String.valueOf(appTileBean.getTileName()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * 删除桌面中的应用
	 * */
	public void deleteTile(String tableName, AppTileBean appTileBean) {
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
			String appId = appTileBean.getAppId();
			String tileName = appTileBean.getTileName();
			// When either the app id or the tile name is empty, nothing is deleted and no error is
			// reported.
			if(!TextUtils.isEmpty(appId)&&!TextUtils.isEmpty(tileName)){
				String deleteSql = "DELETE FROM " + tableName 
						+ " WHERE "+UserInfoVO.toDbSqlString()+" and tile_app_id"
						+ " = ? and "
						+ "tile_name = ?";
				db.execSQL(deleteSql, new Object[] { appId, tileName });
				LogUtils.logDebug("===== deleteSql== " + deleteSql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * 更新桌面中应用的添加到主页状态
	 * */
	public void updateTileAddHomePage(String tableName, AppTileBean appTileBean) {
		SQLiteDatabase db = null;
		
		try {
			db = dbHelper.getWritableDatabase();
			String appId = appTileBean.getAppId();
			String tileName = appTileBean.getTileName();

			// Same guard as deleteTile: an empty app id or tile name skips the update silently.
			if(!TextUtils.isEmpty(appId)&&!TextUtils.isEmpty(tileName)){
				String sql = "UPDATE "+tableName +" SET tile_add_home_page = ?"
						+ " WHERE "+UserInfoVO.toDbSqlString()+" and " 
						+"tile_app_id = ? AND "
						+ "tile_name = ?";
				// The add-to-home-page value is stored as its String.valueOf text, e.g. a null
				// value becomes "null".
				db.execSQL(sql, new Object[] {
						String.valueOf(appTileBean.getAddHomePage()),
						String.valueOf(appTileBean.getAppId()),
						String.valueOf(appTileBean.getTileName()) });
				LogUtils.logDebug("===== updateTileAddHomePage== " + sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}	

}
