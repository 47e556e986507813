/*
 * Keeps a local SQLite table of companies in step with the server and answers company lookups from
 * it. A sync pass asks the server for changes since the stored company version, applies deletes
 * and upserts in one transaction, and records the response timestamp as the new version.
 * Single-company lookups read the table first and fall back to the server, saving the fetched row.
 * List and search methods read only the table, some joining organization member rows for ordering
 * or membership. The callback-based entry points post their work to the dispatcher's work handler
 * and report through callbacks.
 */
package cn.rongcloud.rce.lib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.InternalCompanyList;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyTask extends ITask {
    /**
     * URL templates whose %s takes a company id or a stored version number; for example, version
     * 1500 gives "/companies/diff/1500".
     */
    private static final String COMPANY_INFO = "/companies/%s";
    private static final String COMPANY_DIFF = "/companies/diff/%s";

    /**
     * Position in an organization member's path that getStaffCompanyInfos reads as the member's
     * company.
     */
    private static final int ROOT_COMPANY_INDEX = 0;
    private static final int INDEPENDENT_COMPANY_INDEX = 1;

    private CompanyTask() {
    }

    /**
     * The JVM initializes this holder on the first read of sIns, so the single instance is built
     * lazily and only once, without explicit locking.
     */
    private static class SingleTonHolder {
        private static CompanyTask sIns = new CompanyTask();
    }

    public static CompanyTask getInstance() {
        return SingleTonHolder.sIns;
    }

    @Override
    protected void onPrepareSyncData(UserType userType, SyncDataResultCallback callback) {
        // Passes no callback, so the diff result is only written to the table and the version
        // updated; nothing is reported back through the sync callback here.
        diffCompanyInfo(VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION), null);
    }

    @Override
    protected int onSyncDataCount(UserType userType) {
        // Returns 0 for every user type.
        return 0;
    }

    /**
     * Fetches companies changed since the given version. On success the callback sees the raw list
     * first, then a non-empty list is saved, then the version becomes the response timestamp, even
     * when the list is empty or null. On failure nothing is written and the version is unchanged,
     * so the next sync asks from the same point.
     */
    private void diffCompanyInfo(long version, final Callback<List<CompanyInfo>> callback) {
        String url = String.format(COMPANY_DIFF, version);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalCompanyList>() {
            @Override
            public void onSuccess(InternalCompanyList internalCompanyList) {
                List<CompanyInfo> result = internalCompanyList.getData();
                if (callback != null) {
                    callback.onSuccess(result);
                }

                // Null or empty diffs skip saveCompanyInfos, so no transaction is opened for them.
                if (result != null && result.size() > 0) {
                    saveCompanyInfos(result);
                }
                // Runs only after saveCompanyInfos returns; if saving throws, this line is not
                // reached and the old version stays stored.
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION, internalCompanyList.getTimestamp());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Applies a batch in one transaction: rows in the deleted state are removed by uid and all
     * others go through INSERT OR REPLACE, so an updated company overwrites its earlier row on a
     * key conflict. setTransactionSuccessful is reached only after the whole loop, so an exception
     * on any item rolls back the entire batch.
     */
    private void saveCompanyInfos(List<CompanyInfo> companyInfos) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        SQLiteStatement insertStmt = db.compileStatement("INSERT OR REPLACE INTO t_company "
                + "(uid, name, full_name, address, version, portrait_url, email, phone, member_count, "
                + "parent_id, group_id, group_manager_id, level, hidden, int_p1, int_p2, vchar_p3, type, "
                + "name_pinyin_initial, name_pinyin_full) "
                + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement delStmt = db.compileStatement("DELETE FROM t_company WHERE uid = ?");
        db.beginTransaction();
        try {
        for (CompanyInfo info : companyInfos) {
            // state 2 marks a deleted company
            if (info.getState() == 2) {
                // Clearing matters less here, since uid is the only binding, but it keeps the
                // reuse pattern the same as the insert statement.
                delStmt.clearBindings();
                delStmt.bindString(1, info.getId());
                delStmt.executeUpdateDelete();
            } else {
                // Optional columns below are bound only when non-empty; without clearing, a value
                // bound for the previous company would stay in that slot and be written into this
                // one. Cleared slots insert NULL.
                insertStmt.clearBindings();
                // Id, name and full name are bound unconditionally, so they must be non-null;
                // Android's bindString rejects null, and the exception aborts the batch.
                insertStmt.bindString(1, info.getId());
                insertStmt.bindString(2, info.getName());
                insertStmt.bindString(3, info.getFullName());

                // Empty or null strings are stored as NULL rather than "", through the cleared
                // binding.
                if (!TextUtils.isEmpty(info.getAddress())) {
                    insertStmt.bindString(4, info.getAddress());
                }

                insertStmt.bindLong(5, info.getVersion());

                if (!TextUtils.isEmpty(info.getPortraitUrl())) {
                    insertStmt.bindString(6, info.getPortraitUrl());
                }

                if (!TextUtils.isEmpty(info.getEmail())) {
                    insertStmt.bindString(7, info.getEmail());
                }

                if (!TextUtils.isEmpty(info.getPhone())) {
                    insertStmt.bindString(8, info.getPhone());
                }

                insertStmt.bindLong(9, info.getMemberCount());

                if (!TextUtils.isEmpty(info.getParentId())) {
                    insertStmt.bindString(10, info.getParentId());
                }

                if (!TextUtils.isEmpty(info.getGroupId())) {
                    insertStmt.bindString(11, info.getGroupId());
                }

                if (!TextUtils.isEmpty(info.getGroupManagerId())) {
                    insertStmt.bindString(12, info.getGroupManagerId());
                }

                insertStmt.bindLong(13, info.getLevel());
                insertStmt.bindLong(14, info.getHidden());
                insertStmt.bindLong(15, info.getExtra1());
                insertStmt.bindLong(16, info.getExtra2());

                if (!TextUtils.isEmpty(info.getExtra3())) {
                    insertStmt.bindString(17, info.getExtra3());
                }
                // getCompanyType must return a non-null type; its integer value is stored and
                // turned back into a type by CompanyType.getCompanyType on read.
                insertStmt.bindLong(18, info.getCompanyType().getValue());
                // Derives the two pinyin search columns from the name; searchCompanyFromDb matches
                // keywords against them.
                insertStmt.bindString(19, SearchUtils.initialSearchableString(info.getName()));
                insertStmt.bindString(20, SearchUtils.fullSearchableString(info.getName()));


                insertStmt.executeInsert();
            }

        }

        db.setTransactionSuccessful();
        } finally {
        // Both statements are closed before the transaction ends. Any writes have already run
        // inside the open transaction.
        delStmt.close();
        insertStmt.close();

        db.endTransaction();
        }
    }

    /**
     * Returns null for a null or empty id list; otherwise a list, possibly empty, with one entry
     * per stored company in the order of the given ids. Each id is inlined in single quotes with
     * embedded quotes doubled, so ids a and b'c give ('a','b''c').
     */
    private List<CompanyInfo> getCompanyInfosFromDb(List<String> uids) {
        if (uids == null || uids.size() == 0) {
            return null;
        }
        List<CompanyInfo> infos = new ArrayList<>();
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String whereStr = "(";
        for (int i = 0; i < uids.size(); i++) {
            if (i > 0) {
                whereStr += ",";
            }
            whereStr += "'" + String.valueOf(uids.get(i)).replace("'", "''") + "'";
        }
        whereStr += ")";
        String sqlStr = "SELECT uid, name, full_name, address, version, portrait_url, email, phone, member_count, parent_id, group_id, group_manager_id"
                + ", level, hidden, int_p1, int_p2, vchar_p3, type "
                + " FROM t_company where uid IN" + whereStr;

        // keep the result in the order of the given ids
        String byStr = " ORDER BY CASE uid \n";
        // For ids x and y this builds CASE uid WHEN 'x' THEN 1 WHEN 'y' THEN 2 END, so rows sort
        // by their position in the list. For a duplicated id, the first WHEN that matches decides
        // the position. Ids with no stored row are simply absent from the result.
        for (int i = 0; i < uids.size(); i++)
            byStr += "WHEN '" + String.valueOf(uids.get(i)).replace("'", "''") + "' THEN " + (i + 1) + "\n";

        byStr += "END";

        sqlStr += byStr;
        Cursor cursor = db.rawQuery(sqlStr, null);
        while (cursor.moveToNext()) {
            CompanyInfo info = new CompanyInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("uid")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            info.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            info.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            info.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            info.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            info.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));

            infos.add(info);
        }
        cursor.close();

        return infos;
    }

    /**
     * Runs on the work handler. A stored row is returned directly; only when none exists is the
     * server asked. The callback may be null. On the server path the callback fires from the HTTP
     * helper's own callback.
     */
    public void getCompanyInfo(final String companyId, final SimpleResultCallback<CompanyInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                CompanyInfo info = getCompanyInfoFromDb(companyId);

                if (info == null) {
                    getCompanyInfoFromServer(companyId, callback);
                } else if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    /**
     * Fetches one company and saves it through the same batch path as sync, so a fetched company
     * in the deleted state would be removed rather than stored. The callback is then invoked, and
     * COMPANY_VERSION is set to this company's version field.
     */
    private void getCompanyInfoFromServer(String companyId, final Callback<CompanyInfo> callback) {
        String url = String.format(COMPANY_INFO, companyId);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<CompanyInfo>() {
            @Override
            public void onSuccess(CompanyInfo companyInfo) {
                List<CompanyInfo> item = new ArrayList<>();
                item.add(companyInfo);
                saveCompanyInfos(item);

                if (callback != null) {
                    callback.onSuccess(companyInfo);
                }
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.COMPANY_VERSION, companyInfo.getVersion());
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                if (callback != null) {
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Synchronous lookup on the calling thread with the id passed as a bound argument; returns
     * null when no row has that uid.
     */
    public CompanyInfo getCompanyInfoFromDb(String companyId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT uid, name, full_name, address, version, portrait_url, email, phone, member_count, parent_id, group_id, group_manager_id"
                        + ", level, hidden, int_p1, int_p2, vchar_p3, type "
                        + " FROM t_company where uid = ?",
                new String[]{companyId});
        CompanyInfo info = null;
        if (cursor.moveToFirst()) {
            info = new CompanyInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("uid")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            info.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            info.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            info.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            info.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            info.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
        }
        cursor.close();

        return info;
    }

    /**
     * Synchronous lookup by group_id; if several companies share the group id, only the first row
     * SQLite returns is used. Returns null when none match.
     */
    public CompanyInfo getCompanyInfoByGroupFromDb(String groupId) {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT uid, name, full_name, address, version, portrait_url, email, phone, member_count, parent_id, group_id, group_manager_id"
                        + ", level, hidden, int_p1, int_p2, vchar_p3, type "
                        + " FROM t_company where group_id = ?",
                new String[]{groupId});
        CompanyInfo info = null;
        if (cursor.moveToFirst()) {
            info = new CompanyInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("uid")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            info.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            info.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            info.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            info.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            info.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
        }
        cursor.close();

        return info;
    }

    /**
     * Collects the companies of the user's organization memberships, removing duplicates while
     * keeping the first-seen order, and returns their stored rows in that order. With no
     * memberships the id list is empty, so getCompanyInfosFromDb returns null and the callback
     * receives null, not an empty list. The callback must be non-null here.
     */
    public void getStaffCompanyInfos(final String userId, final SimpleResultCallback<List<CompanyInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<String> companyIds = new ArrayList<>();
                List<OrganizationMemberInfo> memberInfos = OrganizationTask.getInstance().getAllOrganizationInfoFromDb(userId, false);

                if (memberInfos != null && memberInfos.size() > 0) {
                    for (OrganizationMemberInfo item : memberInfos) {
                        // the first path entry is the company the member belongs to
                        String id = item.getPath().get(ROOT_COMPANY_INDEX).getId();

                        // A list rather than a set keeps first-seen order, which
                        // getCompanyInfosFromDb then uses to order its results.
                        if (!companyIds.contains(id)) {
                            companyIds.add(id);
                        }
                    }
                }

                callback.onSuccess(CompanyTask.getInstance().getCompanyInfosFromDb(companyIds));
            }
        });
    }

    /**
     * Posts the synchronous overload to the work handler and hands its list, empty when nothing
     * matches, to a non-null callback.
     */
    public void getAllRootCompaniesFromDb(final SimpleResultCallback<List<CompanyInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<CompanyInfo> companyInfos = getAllRootCompaniesFromDb();
                if (callback != null) {
                    callback.onSuccess(companyInfos);
                }
            }
        });
    }

    /**
     * Root companies are rows with no parent_id or whose type is INDEPENDENT. The left join to
     * t_organization_member on member_id supplies dorder for sorting. Companies with no member row
     * get a NULL dorder, which SQLite sorts first in ascending order, and a company linked to
     * several member rows appears once per row. parent_id and type are qualified so they are read
     * from t_company, not the joined table.
     */
    public List<CompanyInfo> getAllRootCompaniesFromDb() {
        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        List<CompanyInfo> companyInfos = new ArrayList<>();
        String sql = "SELECT uid, name, full_name, address, version, portrait_url, email, phone, member_count"
                + ", group_id, group_manager_id, level, hidden, int_p1, int_p2, vchar_p3, t_company.parent_id as parent_id,"
                + " t_company.type as type, t_organization_member.dorder "
                + "FROM t_company left join t_organization_member ON t_company.uid = t_organization_member.member_id "
                + "where t_company.parent_id is null OR t_company.type = ? "
                + "order by t_organization_member.dorder";
        // The INDEPENDENT type's integer value is passed as the single string argument for the
        // type comparison.
        String args[] = new String[]{String.valueOf(CompanyType.INDEPENDENT.getValue())};
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            CompanyInfo info = new CompanyInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("uid")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait_url")));
            info.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            info.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            info.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            info.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
            info.setGroupManagerId(cursor.getString(cursor.getColumnIndex("group_manager_id")));
            info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            info.setHidden(cursor.getInt(cursor.getColumnIndex("hidden")));
            info.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            info.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            info.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
            info.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("type"))));
            companyInfos.add(info);
        }
        cursor.close();


        return companyInfos;
    }

    /**
     * Returns an empty list for an empty keyword, or when escaping leaves it empty. Otherwise it
     * matches the keyword as a substring of the name or the pinyin initials, or after a '$' in the
     * full pinyin. Results sort by full pinyin with '|' removed, then by uid, so ties still have a
     * fixed order.
     */
    public List<SearchOrganizationInfo> searchCompanyFromDb(String keyword) {
        List<SearchOrganizationInfo> infoList = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return infoList;
        }
        String sqlKey = DbHelper.sqliteEscape(keyword);
        if (TextUtils.isEmpty(sqlKey)) {
            return infoList;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getReadableDatabase();
        String cmd = "SELECT uid, name, member_count, portrait_url, REPLACE(name_pinyin_full,'|','') as full from t_company" +
                " WHERE (name LIKE ? ESCAPE '/' OR name_pinyin_initial LIKE ? ESCAPE '/' " +
                "OR name_pinyin_full LIKE ? ESCAPE '/')";
        String orderBy = " ORDER BY full ASC, uid ASC";

        String sql = cmd + orderBy;

        // every "?" is bound to a pattern built from the escaped keyword
        String[] args = new String[]{"%" + sqlKey + "%", "%" + sqlKey + "%", "%$" + sqlKey + "%"};
        Cursor cursor = db.rawQuery(sql, args);

        while (cursor.moveToNext()) {
            SearchOrganizationInfo info = new SearchOrganizationInfo();
            // Columns are read by position in select-list order: 0 uid, 1 name, 2 member_count, 3
            // portrait_url, 4 the '|'-stripped full pinyin.
            info.setId(cursor.getString(0));
            String name = cursor.getString(1);
            info.setName(name);
            info.setCount(cursor.getInt(2));
            info.setPortraitUrl(cursor.getString(3));
            info.setNamePinYinFull(cursor.getString(4));

            if (name != null) {
                // The highlight range is computed on the name with the raw keyword, not the
                // escaped one used in SQL.
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, keyword);

                // When no range is found, for example on a name that matched only through pinyin,
                // the match start and end keep their defaults.
                if (range != null) {
                    info.setNameMatchStart(range.getStart());
                    // The end is stored one past range.getEnd(), so a range from 2 to 3 becomes
                    // start 2 and end 4.
                    info.setNameMatchEnd(range.getEnd() + 1);
                }
            }
            // Every result is tagged NORMAL_COMPANY, whatever type is stored for the row.
            info.setOrganizationType(OrganizationType.NORMAL_COMPANY);
            infoList.add(info);
        }
        cursor.close();

        return infoList;
    }
}
