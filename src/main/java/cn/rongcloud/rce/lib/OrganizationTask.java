/*
 * Keeps the local organization tree (departments, companies, staff and their membership links) in
 * SQLite in step with the server, and answers organization queries from that local copy. Server
 * changes arrive as incremental diffs keyed by a stored version timestamp: department diffs
 * rewrite t_depart and then recompute every department's depart_path, while membership diffs
 * rewrite t_organization_member, whose path column holds an encoded chain of ancestor nodes. Diffs
 * run at sync preparation and again, debounced behind a random delay, when a member-update status
 * message arrives. Read methods post to the dispatcher's work handler, join the membership table
 * with the department, staff and company tables, and decode stored paths back into named path
 * lists.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.db.DbHelper;
import cn.rongcloud.rce.lib.db.VersionHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.message.UpdateStatusMessage;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.CompanyType;
import cn.rongcloud.rce.lib.model.DepartmentInfo;
import cn.rongcloud.rce.lib.model.DepartmentMemberDetailInfo;
import cn.rongcloud.rce.lib.model.OrganizationMemberInfo;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.SearchOrganizationInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.model.internal.InternalDepartmentList;
import cn.rongcloud.rce.lib.model.internal.InternalDepartmentMemberListInfo;
import cn.rongcloud.rce.lib.model.internal.InternalDiffOrganizationList;
import cn.rongcloud.rce.lib.model.internal.InternalOrganizationNodeInfo;
import cn.rongcloud.rce.lib.net.HttpClientHelper;
import cn.rongcloud.rce.lib.utils.IAM;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class OrganizationTask extends ITask{
    private final static String TAG = "OrganizationTask";
    /**
     * Endpoint templates for the HTTP helper; the %s slots take a department id, member id or
     * version timestamp through String.format.
     */
    private final static String DEPARTMENTS_ROOT_MEMBERS = "/departments/root";
    private final static String DEPARTMENTS_MEMBERS = "/departments/%s/branches";
    private final static String DEPARTMENTS_TREE = "/departments/tree";
    private final static String DEPARTMENTS_INFO = "/departments/%s";
    private final static String DEPARTMENTS_MEMBER_DETAIL_INFO = "/departments/%s/members/%s";
    private final static String ORGANIZATION_DIFF = "/organization/diff/%s";
    private final static String DEPARTMENTS_DIFF = "/departments/diff/%s";
    /**
     * Separator between path elements; each element is a type and an id joined by
     * ORGANIZATION_INFO_SPLIT. The longer separator is split first when decoding, because the
     * shorter one is its prefix.
     */
    private final static String ORGANIZATION_PATH_SPLIT = ";;;";
    private final static String ORGANIZATION_INFO_SPLIT = ";;";
    /**
     * Position of the first path element, which the company filters compare against and which is
     * dropped when an independent company is reached.
     */
    private final int ROOT_COMPANY_INDEX = 0;
    private final int INDEPENDENT_COMPANY_INDEX = 1;
    /**
     * Type number that decodePathInfo treats as a company path element, then refines into normal
     * or independent company by looking the company up.
     */
    private final int ORGANIZATION_COMPANY_TYPE = 2;

    /**
     * The diff jobs that are posted but not yet run. A later status message removes the pending
     * job and posts a new one, so a burst of messages yields one diff per kind.
     */
    private Runnable departmentRunnable;
    private Runnable memberRunnable;

    /**
     * Holder idiom: the single instance is built when getInstance first touches this class, and
     * class loading makes that creation run once.
     */
    private static class SingleTonHolder {
        private static OrganizationTask sIns = new OrganizationTask();
    }

    private OrganizationTask() {
    }

    /**
     * Registers a message router that reacts to member-update status messages by scheduling a
     * department diff and an organization diff on the work handler. Each diff is scheduled only
     * when its stored version is older than the message's sent time. The version is captured at
     * receive time and passed to the job, not re-read when the job runs.
     */
    @Override
    public void onInit(Context context, EABConfig config, TaskDispatcher dispatcher) {
        super.onInit(context, config, dispatcher);
        IMTask.getInstance().addMessageRouter(new IMTask.MessageRouter() {
            @Override
            public boolean onReceived(final Message message, int left) {
                // Every UpdateStatusMessage makes the router return true, whatever its command
                // type; any other content returns false.
                if (message.getContent() instanceof UpdateStatusMessage) {
                    if (((UpdateStatusMessage) message.getContent()).getCommandType() == UpdateStatusMessage.CommandType.Depart_Member_Updated) {
                        Random random = new Random();
                        // A delay of 0 to 299 whole seconds, drawn once per message and shared by
                        // both jobs, spreads clients' diff requests over time.
                        int randomDelay = random.nextInt(300);
                        final long departVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT);
                        // Example: a stored version of 1000 and a message sent at 2000 schedule a
                        // diff from version 1000; a stored version of 2000 or more schedules
                        // nothing.
                        if (departVersion < message.getSentTime()) {
                            // Cancels the job still waiting from an earlier message, so only the
                            // newest schedule runs.
                            if (null != departmentRunnable) {
                                taskDispatcher.getWorkHandler().removeCallbacks(departmentRunnable);
                            }
                            departmentRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    diffDepartment(departVersion, new Callback<List<DepartmentInfo>>() {
                                        @Override
                                        public void onSuccess(List<DepartmentInfo> departmentInfos) {
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.e(TAG, "diffDepartment failed errorCode : " + errorCode.getValue());
                                        }
                                    });
                                }
                            };
                            // The delay is in seconds and postDelayed takes milliseconds, so a
                            // draw of 42 posts the job 42000 ms ahead.
                            taskDispatcher.getWorkHandler().postDelayed(departmentRunnable, randomDelay * 1000);
                        }
                        // The membership version is tracked apart from the department version, so
                        // either diff can be skipped while the other runs.
                        final long departMemberVersion = VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER);
                        if (departMemberVersion < message.getSentTime()) {
                            if (null != memberRunnable) {
                                taskDispatcher.getWorkHandler().removeCallbacks(memberRunnable);
                            }
                            memberRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    diffOrganization(departMemberVersion, new Callback<List<InternalOrganizationNodeInfo>>() {
                                        @Override
                                        public void onSuccess(List<InternalOrganizationNodeInfo> organizationNodeInfos) {
                                        }

                                        @Override
                                        public void onFail(RceErrorCode errorCode) {
                                            RceLog.e(TAG, "diffOrganization failed errorCode : " + errorCode.getValue());

                                        }
                                    });
                                }
                            };
                            taskDispatcher.getWorkHandler().postDelayed(memberRunnable, randomDelay * 1000);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Visitors sync nothing here; other users start both diffs from their stored versions with no
     * callback, so the results land only in the database and the version table.
     */
    @Override
    public void onPrepareSyncData(final UserType userType, SyncDataResultCallback callback) {
        if (!UserType.VISITOR.equals(userType)) {
            diffDepartment(VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT), null);
            diffOrganization(VersionHelper.getVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER), null);
        }
    }

    /**
     * Returns 0 for every user type.
     */
    @Override
    public int onSyncDataCount(final UserType userType) {
        if (UserType.VISITOR.equals(userType)) {
            return 0;
        }
        return 0;
    }

    @Override
    public void onLogout() {
        super.onLogout();
    }

    /**
     * Returns the process-wide instance held by SingleTonHolder.
     */
    public static OrganizationTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * Delivers all direct children of a node on the work handler: offset 0 and a limit of
     * Integer.MAX_VALUE remove paging, and independent companies are kept.
     */
    public void getDirectOrganizationMembers(final String memberId, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> list = getDirectOrganizationMembersFromDb(memberId, FilterType.INCLUDE_EXECUTIVE, 0, Integer.MAX_VALUE, true);
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Runs the descendant query on the work handler; the callback gets null when the node has no
     * membership row.
     */
    public void getAllOrganizationMembers(final String memberId, final List<OrganizationType> organizationTypes, final boolean isIncludeRootPath, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> list = getAllOrganizationMembersFromDb(memberId, organizationTypes, isIncludeRootPath);
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Reads the stored member count of a department or company on the calling thread. The CASE
     * joins attach t_depart only to rows of type 1 and t_company only to rows of type 2, and the
     * result uses the first matching row. The result is 0 when there is no row or the row is
     * neither a department nor a normal company.
     */
    public int getDepartOrCompanyTotalCount(String memberId) {
        String sql_count = "SELECT t_organization_member.type, t_depart.member_count as dmember_count, t_company.member_count as cmember_count FROM \n" +
                "t_organization_member left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id\n          END  left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n          END   WHERE t_organization_member.member_id = ?";
        Cursor cursor = taskDispatcher.getDbHelper().getReadableDatabase().rawQuery(sql_count, new String[]{memberId});
        int count = 0;
        while (cursor.moveToNext()) {
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            if (type == OrganizationType.DEPARTMENT.getValue()) {
                count = cursor.getInt(cursor.getColumnIndex("dmember_count"));
            } else if (type == OrganizationType.NORMAL_COMPANY.getValue()) {
                count = cursor.getInt(cursor.getColumnIndex("cmember_count"));
            }
            // Only the first row counts, even when the node sits under several parents.
            break;
        }
        cursor.close();
        return count;
    }

    /**
     * Finds every node under memberId, at any depth, by matching stored paths against this node's
     * own full path. The node's path is read first and the node itself is appended to it; rows
     * whose path starts with that string are its descendants. isIncludeRootPath is not used in the
     * lookup.
     */
    private List<OrganizationMemberInfo> getAllOrganizationMembersFromDb(String memberId, List<OrganizationType> organizationTypes, boolean isIncludeRootPath) {
        SQLiteDatabase readDatabase = taskDispatcher.getDbHelper().getReadableDatabase();
        String currentPath = "";

        String sql_tpath = "SELECT path, type FROM t_organization_member WHERE member_id = ?";
        Cursor cursor = readDatabase.rawQuery(sql_tpath, new String[]{memberId});
        while (cursor.moveToNext()) {
            String tempPath = cursor.getString(cursor.getColumnIndex("path"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            // Example: a department d1 of type 1 with stored path "2;;c1" yields "2;;c1;;;1;;d1";
            // with an empty stored path it yields "1;;d1".
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(tempPath)) {
                builder.append(tempPath);
                builder.append(ORGANIZATION_PATH_SPLIT);
            }
            builder.append(type);
            builder.append(ORGANIZATION_INFO_SPLIT);
            builder.append(memberId);
            currentPath = builder.toString();
            break;
        }
        cursor.close();
        // No membership row means no prefix to search by, so null is returned instead of an empty
        // list.
        if (TextUtils.isEmpty(currentPath)) {
            RceLog.e(TAG, "Can't find the organization node.");
            return null;
        }

        String typeCondition = "";
        // With no type filter, the four types department, staff, normal company and independent
        // company are allowed.
        if (organizationTypes == null || organizationTypes.size() == 0) {
            typeCondition = " WHERE type IN (" +
                    Integer.toString(OrganizationType.DEPARTMENT.getValue()) + "," +
                    Integer.toString(OrganizationType.STAFF.getValue()) + "," +
                    Integer.toString(OrganizationType.NORMAL_COMPANY.getValue()) + "," +
                    Integer.toString(OrganizationType.INDEPENDENT_COMPANY.getValue()) +
                    ") ";
        } else {
            String type = "";
            // Builds the IN list and its closing parenthesis in one pass. Example: two types with
            // values 1 and 0 give "1,0)", so the clause reads " WHERE type IN (1,0)".
            for (int i = 0; i < organizationTypes.size(); i++) {
                type += Integer.toString(organizationTypes.get(i).getValue());
                if (i < organizationTypes.size() - 1) {
                    type += ",";
                } else if (i == organizationTypes.size() - 1) {
                    type += ")";
                }
            }
            typeCondition = " WHERE type IN (" + type;
        }
        // DISTINCT folds identical rows together, and the staff join fills name, executive flag
        // and portrait only for rows whose member is in t_staff.
        String sql = "SELECT DISTINCT member_id, parent_id, parent_type, path, t_staff.name as name, t_staff.executive_level as executive,  t_staff.portrait_url as portrait \n" +
                "FROM t_organization_member LEFT JOIN t_staff ON t_staff.uid = t_organization_member.member_id\n" + typeCondition + " and path like ?";
        // The trailing % makes this a prefix match on the encoded path, so only rows nested under
        // the node are returned.
        cursor = readDatabase.rawQuery(sql, new String[]{currentPath + "%"});
        List<OrganizationMemberInfo> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrganizationMemberInfo info = new OrganizationMemberInfo();
            info.setId(cursor.getString(cursor.getColumnIndex("member_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            info.setParentType(cursor.getInt(cursor.getColumnIndex("parent_type")));
            info.setPath(decodePathInfo(cursor.getString(cursor.getColumnIndex("path")), false));
            info.setExecutive(cursor.getInt(cursor.getColumnIndex("executive")) == 1);
            info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("portrait")));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * Counts executives (executive_level 1) in a department and in every department whose
     * depart_path starts with that department's path, skipping the current user's friends. Since
     * buildAndSaveDepartTree writes paths root-first, a prefix match covers the whole subtree. If
     * departId has no row, the inner lookup yields NULL, LIKE matches nothing and the count is 0.
     */
    protected int getExecutiveCnt(String departId) {
        String filter = "";
        // Example: with paths "r;;;a;;;" and "r;;;a;;;b;;;", asking for a matches both, so
        // executives of a and of b are counted.
        String sql = "SELECT t_staff.uid\n" +
                "FROM t_staff\n" +
                "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                "WHERE depart_id IN\n" +
                "    (SELECT UID\n" +
                "     FROM t_depart\n" +
                "     WHERE depart_path LIKE\n" +
                "         (SELECT depart_path\n" +
                "          FROM t_depart\n" +
                "          WHERE UID = ? ) || '%')\n" +
                "and executive_level = 1 ";
        List<String> args = new ArrayList<>();
        args.add(departId);
        // Each friend id is bound as its own placeholder. Example: three friends add "AND
        // t_staff.uid not IN (?, ?, ? )", and args becomes departId followed by the three ids in
        // order.
        List<String> myContactList = FriendTask.getInstance().getFriendIdList();
        if (myContactList != null && myContactList.size() > 0) {
            filter += " AND t_staff.uid not IN (";
            for (int i = 0; i < myContactList.size(); i++) {
                String str = myContactList.get(i);
                if (i != myContactList.size() - 1) {
                    filter += "?, ";
                } else {
                    filter += "? ";
                }
                args.add(String.valueOf(str));
            }
            filter += " )";
        }
        // The filtered query repeats the base query and appends the friend filter, so the
        // placeholder order still matches args.
        if (!TextUtils.isEmpty(filter)) {
            sql = "SELECT t_staff.uid\n" +
                    "FROM t_staff\n" +
                    "LEFT JOIN t_depart ON t_staff.depart_id = t_depart.uid\n" +
                    "WHERE depart_id IN\n" +
                    "    (SELECT UID\n" +
                    "     FROM t_depart\n" +
                    "     WHERE depart_path LIKE\n" +
                    "         (SELECT depart_path\n" +
                    "          FROM t_depart\n" +
                    "          WHERE UID = ? ) || '%')\n" +
                    "and executive_level = 1 " + filter;
        }
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[0]));
        // Only the row count is needed, so no column is read.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    // filterType bit 2 hides executives the user may not see, bit 1 only reports their count
    private List<OrganizationMemberInfo> getDirectOrganizationMembersFromDb(String memberId, int filterType, int offset, int limit, boolean isIncludeRootPath) {
        // An empty or null id returns an empty list without touching the database.
        List<OrganizationMemberInfo> infos = new ArrayList<>();
        if (TextUtils.isEmpty(memberId)) {
            return infos;
        }
        // Lists the direct children of a parent in dorder order, one page at a time. Departments
        // join their own t_depart row. Other types join the parent's t_depart row, which gives
        // staff their department name. Companies join their own t_company row. Each kind of node
        // has its own column aliases so the branches below can read the right values.
        String sql_query = "SELECT t_organization_member.type, member_id, path, t_depart.parent_id as d_parent_id, t_company.parent_id as c_parent_id, t_depart.portrait_url as dportrait_url, t_staff.portrait_url as sportrait_url, t_company.portrait_url as cportrait_url, t_depart.member_count as dmember_count, t_company.member_count as cmember_count,t_depart.name as dname, t_staff.name as sname, t_company.name as cname, t_company.type as ctype, t_staff.alias as salias, t_staff.executive_level as executive_level, t_organization_member.create_dt, t_organization_member.update_dt from t_organization_member left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n" +
                "                    ELSE t_depart.uid = t_organization_member.parent_id \n" +
                "          END  left join t_staff on t_staff.uid = t_organization_member.member_id left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n" +
                "          END  where t_organization_member.parent_id = ? order by t_organization_member.dorder limit ? offset ? ";

        SQLiteDatabase readDatabase = taskDispatcher.getDbHelper().getReadableDatabase();
        // The bind order follows the placeholders: parent id, then limit, then offset.
        Cursor cursor = readDatabase.rawQuery(sql_query, new String[]{memberId, "" + limit, "" + offset});
        if (cursor.moveToFirst()) {
            do {
                OrganizationMemberInfo info = new OrganizationMemberInfo();
                info.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
                info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // The stored type is used as an index into the enum's values, so it must lie
                // within the enum's range or this line throws.
                info.setType(OrganizationType.values()[type]);
                if (type == OrganizationType.STAFF.getValue()) {
                    info.setDepartmentName(cursor.getString(cursor.getColumnIndex("dname")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("sname")));
                    info.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("sportrait_url")));
                    info.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
                    // In a do-while, continue jumps to the moveToNext test, so a hidden staff row
                    // is skipped without ending the loop.
                    if ((filterType & FilterType.EXCLUDE_EXECUTIVE) != 0 && !IAM.granted(info.getId(), info.isExecutive())) {
                        continue;
                    }
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    info.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("dname")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                    info.setPath(decodePathInfo(cursor.getString(cursor.getColumnIndex("path")), false));
                } else {
                    info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))));
                    info.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                    info.setPath(decodePathInfo(cursor.getString(cursor.getColumnIndex("path")), false));

                    // With isIncludeRootPath false, independent companies are left out of the
                    // children list.
                    if (!isIncludeRootPath && info.getCompanyType().equals(CompanyType.INDEPENDENT)) {
                        continue;
                    }
                }
                infos.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // Adjusts department and normal-company entries only when the current user is not an
        // executive, and only for entries with a positive member count. Each such entry costs one
        // more query through getExecutiveCnt.
        if (!CacheTask.getInstance().getMyStaffInfo().isExecutive() && infos != null) {
            for (OrganizationMemberInfo info : infos) {
                if (info.getType().equals(OrganizationType.DEPARTMENT) || info.getType().equals(OrganizationType.NORMAL_COMPANY)) {
                    if (info.getMemberCount() > 0) {
                        // Example: a department with member count 10 and 2 counted executives
                        // becomes 8 when the exclude bit is set; with only the include bit set, it
                        // keeps 10 and reports 2 as its executive count.
                        int cnt = getExecutiveCnt(info.getId());
                        if ((filterType & FilterType.EXCLUDE_EXECUTIVE) != 0) {
                            info.setMemberCount(info.getMemberCount() - cnt);
                        } else if ((filterType & FilterType.INCLUDE_EXECUTIVE) != 0) {
                            info.setExecutiveCount(cnt);
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Fetches member pages from the server. ALL requests the root listing and ignores departId,
     * DIRECT requests the branches of departId, and offset and limit go as query parameters.
     */
    private void getDepartmentMembersFromServer(String departId, MemberConstraint memberConstraint, int offset, int limit, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        String method = DEPARTMENTS_ROOT_MEMBERS;
        switch (memberConstraint) {
            case ALL:
                method = DEPARTMENTS_ROOT_MEMBERS;
                break;
            case DIRECT:
                method = String.format(DEPARTMENTS_MEMBERS, departId);
                break;
        }
        Map<String, String> params = new HashMap<>();
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);

        // A null body calls neither callback method; failures are passed through unchanged.
        taskDispatcher.getHttpClientHelper().get(method, params, new HttpClientHelper.Callback<InternalDepartmentMemberListInfo>() {
            @Override
            public void onSuccess(InternalDepartmentMemberListInfo info) {
                if (info != null) {
                    callback.onSuccess(info.getData());
                }
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Serves the department from the local table when present, and otherwise fetches it from the
     * server, which also caches it. The callback is called without a null check, so callers must
     * pass one.
     */
    public void getDepartmentInfo(final String departId, final SimpleResultCallback<DepartmentInfo> callback) {
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final DepartmentInfo departmentInfo = getDepartmentInfoFromDb(departId);
                if (departmentInfo != null) {
                    callback.onSuccess(departmentInfo);
                } else {
                    getDepartmentInfoFromServer(departId, callback);
                }
            }
        });
    }

    /**
     * On success the department is written to t_depart before the callback runs, so a later
     * getDepartmentInfo finds it locally.
     */
    private void getDepartmentInfoFromServer(String departId, final SimpleResultCallback<DepartmentInfo> callback) {
        String method = String.format(DEPARTMENTS_INFO, departId);
        taskDispatcher.getHttpClientHelper().get(method, new HttpClientHelper.Callback<DepartmentInfo>() {
            @Override
            public void onSuccess(DepartmentInfo departmentInfo) {
                saveDepartmentInfoToDb(departmentInfo);
                callback.onSuccess(departmentInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Upserts one department in its own transaction; the finally block closes the statement and
     * ends the transaction even when a bind throws, and in that case the row is rolled back.
     */
    private void saveDepartmentInfoToDb(DepartmentInfo departmentInfo) {
        SQLiteDatabase sqLiteDatabase = taskDispatcher.getDbHelper().getWritableDatabase();
        sqLiteDatabase.beginTransaction();
        SQLiteStatement sqLiteStatement;
        String strSQL = "INSERT OR REPLACE INTO t_depart (uid, " +
                "name, " +
                "parent_id, " +
                "manager_id, " +
                "portrait_url, " +
                "depart_path, " +
                "full_name, " +
                "company_id, " +
                "member_count, " +
                "create_dt, " +
                "update_dt, " +
                "int_p1, " +
                "int_p2, " +
                "vchar_p3, " +
                "name_pinyin_initial, " +
                "name_pinyin_full" +
                ")  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        sqLiteStatement = sqLiteDatabase.compileStatement(strSQL);
        try {
            sqLiteStatement.bindString(1, departmentInfo.getId());
            sqLiteStatement.bindString(2, departmentInfo.getName());
            // An empty or null parent id is stored as "0", the same value the diff writers use.
            sqLiteStatement.bindString(3, TextUtils.isEmpty(departmentInfo.getParentId()) ? String.valueOf(0) : departmentInfo.getParentId());
            bindStringOrNull(sqLiteStatement, 4, departmentInfo.getManagerId());
            bindStringOrNull(sqLiteStatement, 5, departmentInfo.getPortraitUrl());
            bindStringOrNull(sqLiteStatement, 6, departmentInfo.getDepartPath());
            bindStringOrNull(sqLiteStatement, 7, departmentInfo.getFullName());
            bindStringOrNull(sqLiteStatement, 8, departmentInfo.getCompanyId());
            sqLiteStatement.bindLong(9, departmentInfo.getMemberCount());
            sqLiteStatement.bindLong(10, departmentInfo.getCreateDt());
            sqLiteStatement.bindLong(11, departmentInfo.getUpdateDt());
            sqLiteStatement.bindLong(12, departmentInfo.getExtra1());
            sqLiteStatement.bindLong(13, departmentInfo.getExtra2());
            // An empty extra3 is left unbound, and an unbound parameter is written as NULL.
            if (!TextUtils.isEmpty(departmentInfo.getExtra3())) {
                sqLiteStatement.bindString(14, departmentInfo.getExtra3());
            }
            // The pinyin initial and full-spelling columns are derived from the name here and are
            // the columns searchOrganizationFromDb matches keywords against.
            sqLiteStatement.bindString(15, SearchUtils.initialSearchableString(departmentInfo.getName()));
            sqLiteStatement.bindString(16, SearchUtils.fullSearchableString(departmentInfo.getName()));
            sqLiteStatement.executeInsert();

            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteStatement.close();
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns null when no row has this uid. The id is set from the argument, not read from the
     * row.
     */
    private DepartmentInfo getDepartmentInfoFromDb(String departId) {
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        String sql_depart = "SELECT `name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`, `full_name`, `company_id`, `member_count`, int_p1, int_p2, vchar_p3 FROM t_depart WHERE `uid` = ?";
        Cursor cursor = database.rawQuery(sql_depart, new String[]{departId});
        DepartmentInfo departmentInfo = null;
        if (cursor.moveToFirst()) {
            departmentInfo = new DepartmentInfo();
            departmentInfo.setId(departId);
            departmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
            departmentInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
            departmentInfo.setCreateDt(cursor.getLong(cursor.getColumnIndex("create_dt")));
            departmentInfo.setUpdateDt(cursor.getLong(cursor.getColumnIndex("update_dt")));
            departmentInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
            departmentInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
            departmentInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
            departmentInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
            departmentInfo.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));
            departmentInfo.setExtra1(cursor.getInt(cursor.getColumnIndex("int_p1")));
            departmentInfo.setExtra2(cursor.getInt(cursor.getColumnIndex("int_p2")));
            departmentInfo.setExtra3(cursor.getString(cursor.getColumnIndex("vchar_p3")));
        }
        cursor.close();
        return departmentInfo;
    }

    /**
     * Loads several departments in one query; null or empty input and an input with no matches
     * both return null instead of an empty list.
     */
    private List<DepartmentInfo> getDepartmentInfos(String[] param) {
        if (param == null || param.length == 0) {
            return null;
        }
        List<DepartmentInfo> list = null;
        String sql_depart = "SELECT `uid`, `name`, `parent_id`, `create_dt`, `update_dt`, `manager_id`, `depart_path`, `full_name`, `company_id`, `member_count` FROM t_depart WHERE `uid` IN (";
        // One placeholder per id, so three ids give "IN (?,?,?)" and each id is bound, not spliced
        // into the SQL.
        sql_depart += TextUtils.join(",", Collections.nCopies(param.length, "?"));
        sql_depart += ")";
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql_depart, param);
        if (cursor.moveToFirst()) {
            list = new ArrayList<>();
            do {
                list.add(cursor2DepartmentInfo(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Maps the current cursor row without moving it; the cursor must carry the uid, name, parent,
     * date, manager, path, full-name and company columns.
     */
    private DepartmentInfo cursor2DepartmentInfo(Cursor cursor) {
        DepartmentInfo departmentInfo = new DepartmentInfo();
        departmentInfo.setId(cursor.getString(cursor.getColumnIndex("uid")));
        departmentInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
        departmentInfo.setParentId(cursor.getString(cursor.getColumnIndex("parent_id")));
        departmentInfo.setCreateDt(cursor.getLong(cursor.getColumnIndex("create_dt")));
        departmentInfo.setUpdateDt(cursor.getLong(cursor.getColumnIndex("update_dt")));
        departmentInfo.setManagerId(cursor.getString(cursor.getColumnIndex("manager_id")));
        departmentInfo.setDepartPath(cursor.getString(cursor.getColumnIndex("depart_path")));
        departmentInfo.setFullName(cursor.getString(cursor.getColumnIndex("full_name")));
        departmentInfo.setCompanyId(cursor.getString(cursor.getColumnIndex("company_id")));
        return departmentInfo;
    }

    /**
     * Passes the detail request straight to the HTTP helper on the calling thread; nothing is read
     * from or written to the database.
     */
    public void getDepartmentUserMemberDetailInfo(String departId, String memberId, final SimpleResultCallback<DepartmentMemberDetailInfo> callback) {
        String url = String.format(DEPARTMENTS_MEMBER_DETAIL_INFO, departId, memberId);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<DepartmentMemberDetailInfo>() {
            @Override
            public void onSuccess(DepartmentMemberDetailInfo departmentMemberDetailInfo) {
                callback.onSuccess(departmentMemberDetailInfo);
            }

            @Override
            public void onFail(RceErrorCode errorCode) {
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Async variant: a null callback returns at once, and a missing id or company fails with
     * ARGUMENT_ERROR before any work is posted.
     */
    public void getOrganizationInfoUnderCompany(final String memberId, final CompanyInfo company, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(memberId) || company == null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                List<OrganizationMemberInfo> list = getAllOrganizationInfoFromDb(memberId, false);
                List<OrganizationMemberInfo> members = new ArrayList<>();
                for (OrganizationMemberInfo info : list) {
                    // Keeps a row only when the first element of its decoded path is the given
                    // company; rows with an empty path are dropped.
                    if (info.getPath() != null && info.getPath().size() > 0 && info.getPath().get(ROOT_COMPANY_INDEX).getId().equals(company.getId())) {
                        members.add(info);
                    }
                }
                callback.onSuccess(members);
            }
        });
    }

    /**
     * Synchronous variant that runs on the calling thread. An empty lookup result is returned as
     * it is, and company must be non-null once any row exists.
     */
    public List<OrganizationMemberInfo> getOrganizationInfoUnderCompany(String memberId, final CompanyInfo company) {
        List<OrganizationMemberInfo> list = getInstance().getAllOrganizationInfoFromDb(memberId, false);
        if (list == null || list.size() == 0) {
            return list;
        }
        List<OrganizationMemberInfo> members = new ArrayList<>();
        for (OrganizationMemberInfo info : list) {
            if (info.getPath() != null && info.getPath().size() > 0 && info.getPath().get(ROOT_COMPANY_INDEX).getId().equals(company.getId())) {
                members.add(info);
            }
        }
        return members;
    }

    /**
     * Returns every membership row of one node, with decoded paths, through the work handler; a
     * null callback skips the work.
     */
    public void getAllOrganizationInfo(final String memberId, final boolean isIncludeRootPath, final SimpleResultCallback<List<OrganizationMemberInfo>> callback) {
        if (callback == null) {
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(getAllOrganizationInfoFromDb(memberId, isIncludeRootPath));
            }
        });
    }

    /**
     * Builds one entry per membership row of memberId, so a node under several parents gives
     * several entries, each with its own path. The list is never null: it is empty when there are
     * no rows. Runs on the calling thread.
     */
    public List<OrganizationMemberInfo> getAllOrganizationInfoFromDb(String memberId, boolean isIncludeRootPath) {
        // Unlike the direct-children query, each of the three joins here attaches a table only
        // when the row's type is the one named in its CASE, and the filter is on member_id, not on
        // parent_id.
        String sql_query = "SELECT t_organization_member.type, member_id, path, t_depart.parent_id as d_parent_id, t_company.parent_id as c_parent_id, t_depart.portrait_url as dportrait_url, t_staff.portrait_url as sportrait_url, t_company.portrait_url as cportrait_url, t_depart.member_count as dmember_count, t_company.member_count as cmember_count,t_depart.name as dname, t_staff.name as sname, t_company.name as cname, t_company.type as ctype, t_staff.alias as salias, t_staff.executive_level as executive_level, t_organization_member.create_dt, t_organization_member.update_dt from t_organization_member left join t_depart on CASE \n" +
                "                    WHEN t_organization_member.type = 1 THEN t_depart.uid = t_organization_member.member_id \n          END  left join t_staff on CASE \n                     " +
                "WHEN t_organization_member.type = 0 THEN t_staff.uid = t_organization_member.member_id \n          END  left join t_company on CASE \n" +
                "                    WHEN t_organization_member.type = 2 THEN t_company.uid = t_organization_member.member_id \n          END   WHERE member_id = ? ";
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql_query, new String[]{memberId});
        List<OrganizationMemberInfo> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // Presized to the row count, since every row adds exactly one entry.
            list = new ArrayList<>(cursor.getCount());
            do {
                OrganizationMemberInfo info = new OrganizationMemberInfo();
                info.setId(cursor.getString(cursor.getColumnIndex("member_id")));
                info.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_dt")));
                info.setUpdateDate(cursor.getLong(cursor.getColumnIndex("update_dt")));
                // The path is decoded before the type is known, so the company branch below can
                // still drop its first element.
                info.setPath(decodePathInfo(cursor.getString(cursor.getColumnIndex("path")), isIncludeRootPath));

                int type = cursor.getInt(cursor.getColumnIndex("type"));
                if (type == OrganizationType.STAFF.getValue()) {
                    info.setDepartmentName(cursor.getString(cursor.getColumnIndex("dname")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("sname")));
                    info.setAlias(cursor.getString(cursor.getColumnIndex("salias")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("sportrait_url")));
                    info.setExecutive(cursor.getInt(cursor.getColumnIndex("executive_level")) == 1);
                    info.setType(OrganizationType.STAFF);
                } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                    info.setMemberCount(cursor.getInt(cursor.getColumnIndex("dmember_count")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("d_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("dname")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("dportrait_url")));
                    info.setType(OrganizationType.DEPARTMENT);
                } else {
                    // For an independent company the entry is typed as independent, and the first
                    // element of its own path is removed as well.
                    if (CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))).equals(CompanyType.INDEPENDENT)) {
                        info.setType(OrganizationType.INDEPENDENT_COMPANY);
                        if (info.getPath() != null) {
                            info.getPath().remove(ROOT_COMPANY_INDEX);//第一个移除
                        }
                    } else {
                        info.setType(OrganizationType.NORMAL_COMPANY);
                    }
                    info.setCompanyType(CompanyType.getCompanyType(cursor.getInt(cursor.getColumnIndex("ctype"))));
                    info.setMemberCount(cursor.getInt(cursor.getColumnIndex("cmember_count")));
                    info.setParentId(cursor.getString(cursor.getColumnIndex("c_parent_id")));
                    info.setName(cursor.getString(cursor.getColumnIndex("cname")));
                    info.setPortraitUrl(cursor.getString(cursor.getColumnIndex("cportrait_url")));
                }
                list.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Resolves a node's path and gives the first row's decoded path, without the root company. No
     * rows fails with EAB_DEPART_NOT_FOUND. One row, or any node that is not staff, answers at
     * once. Staff under several parents first wait for the staff lookup, answer on the UI-thread
     * callback, and answer only when that lookup returns a non-null StaffInfo.
     */
    public void getOrganizationChiefPath(final String memberId, final OrganizationType type, final SimpleResultCallback<List<OrganizationPathInfo>> callback) {
        if (callback == null) {
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<OrganizationMemberInfo> infoList = getAllOrganizationInfoFromDb(memberId, false);
                if (infoList.size() == 0) {
                    callback.onFail(RceErrorCode.EAB_DEPART_NOT_FOUND);
                } else if (infoList.size() <= 1 || !type.equals(OrganizationType.STAFF)) {
                    callback.onSuccess(infoList.get(0).getPath());
                } else {
                    UserTask.getInstance().getStaffInfo(memberId, new SimpleResultCallback<StaffInfo>() {
                        @Override
                        public void onSuccessOnUiThread(StaffInfo staffInfo) {
                            if (staffInfo != null) {
                                callback.onSuccess(infoList.get(0).getPath());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Recomputes depart_path for every department from the parent ids in t_depart. Each path lists
     * ids from the root down to the department itself, each followed by the path separator. The
     * method opens no transaction, so when diffDepartment calls it, its updates commit with the
     * diff's writes.
     */
    private void buildAndSaveDepartTree() {
        //1.get all depart id and parent id
        String sql = "SELECT uid, parent_id FROM t_depart";
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        List<OrganizationMemberInfo> memberInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
            OrganizationMemberInfo info = new OrganizationMemberInfo();
            info.setId(cursor.getString(0));
            info.setParentId(cursor.getString(1));
            memberInfos.add(info);
        }
        cursor.close();

        if (memberInfos.isEmpty()) {
            return;
        }
        List<DepartNode> nodes = new ArrayList<>();
        for (OrganizationMemberInfo info : memberInfos) {
            DepartNode node = new DepartNode();
            node.organizationMemberInfo = info;
            nodes.add(node);
        }
        DepartNode node;
        // Compares each pair once and links in whichever direction holds, which gives O(n²)
        // comparisons. A parent id with no matching row, such as "0", leaves that node with no
        // parent, making it a root.
        for (int i = 0; i < nodes.size(); i++) {
            node = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                DepartNode otherNode = nodes.get(j);
                if (node.organizationMemberInfo.getId().equals(otherNode.organizationMemberInfo.getParentId())) {
                    otherNode.parent = node;
                    if (node.children == null) {
                        node.children = new ArrayList<>();
                    }
                    node.children.add(otherNode);
                }
                if (otherNode.organizationMemberInfo.getId().equals(node.organizationMemberInfo.getParentId())) {
                    node.parent = otherNode;
                    if (otherNode.children == null) {
                        otherNode.children = new ArrayList<>();
                    }
                    otherNode.children.add(node);
                }
            }
        }
        //3. traversal all and set path to t_depart
        SQLiteDatabase writeDatabase = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql_update = "UPDATE t_depart SET depart_path = ? WHERE uid = ?";
        SQLiteStatement statement = writeDatabase.compileStatement(sql_update);
        List<String> path = new ArrayList<>();
        // Example: r with parent "0", a with parent r and b with parent a; walking up from b
        // collects [b, a, r], which is written reversed as "r;;;a;;;b;;;".
        for (DepartNode departNode : nodes) {
            path.clear();
            path.add(departNode.organizationMemberInfo.getId());
            DepartNode tempNode = departNode;
            // The walk ends only at a node with no linked parent, so parent ids must not form a
            // cycle.
            while (tempNode.parent != null) {
                path.add(tempNode.parent.organizationMemberInfo.getId());
                tempNode = tempNode.parent;
            }
            String sPath = "";
            for (int j = path.size() - 1; j >= 0; j--) {
                sPath += path.get(j);
                sPath += ORGANIZATION_PATH_SPLIT;
            }
            statement.clearBindings();
            statement.bindString(1, sPath);
            statement.bindString(2, departNode.organizationMemberInfo.getId());
            statement.executeUpdateDelete();
        }
        statement.close();
    }

    /**
     * Fetches membership changes since originVersion, applies them, and stores the response
     * timestamp as the new membership version. The version moves forward even when the list is
     * empty. The callback may be null and is called after the database write.
     */
    private void diffOrganization(long originVersion, final Callback<List<InternalOrganizationNodeInfo>> callback) {
        String url = String.format(ORGANIZATION_DIFF, originVersion);

        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalDiffOrganizationList>() {
            @Override
            public void onSuccess(InternalDiffOrganizationList diffOrganizationList) {
                List<InternalOrganizationNodeInfo> list = diffOrganizationList.getDeptMemberList();
                if (list != null && list.size() > 0) {
                    saveOrganizationMemberInfoToDb(list);
                }
                // The stored value is the server's timestamp, and the status-message router
                // compares it against message sent times.
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT_MEMBER, diffOrganizationList.getTimestamp());
                if (callback != null) {
                    callback.onSuccess(list);
                }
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
     * Applies membership changes in one transaction: deleted entries remove the exact (member,
     * parent) row, and any other state upserts it. A node can have one row per parent, so both ids
     * together locate a row.
     */
    private void saveOrganizationMemberInfoToDb(List<InternalOrganizationNodeInfo> list) {
        SQLiteDatabase writeDatabase = taskDispatcher.getDbHelper().getWritableDatabase();
        String sqlDelete = "DELETE FROM t_organization_member WHERE member_id = ? and parent_id = ?";
        SQLiteStatement sqLiteDeleteStatement = writeDatabase.compileStatement(sqlDelete);
        String sql = "INSERT OR REPLACE INTO t_organization_member (parent_id, type, member_id, dorder, create_dt, update_dt, path, parent_type)  VALUES(?, ?, ?, ?, ?, ?, ?,? )";
        SQLiteStatement sqLiteStatement = writeDatabase.compileStatement(sql);
        writeDatabase.beginTransaction();
        InternalOrganizationNodeInfo info;
        for (int i = 0; i < list.size(); i++) {
            info = list.get(i);
            // The state is compared with equals on the stored value, so every entry must carry a
            // non-null state.
            if (info.getMemberState().equals(InternalOrganizationNodeInfo.MemberState.DELETED)) {
                sqLiteDeleteStatement.clearBindings();
                sqLiteDeleteStatement.bindString(1, info.getMemberUid());
                // The parent id is normalized to "0" the same way as on insert, so a delete finds
                // the row that an insert with an empty parent wrote.
                sqLiteDeleteStatement.bindString(2, TextUtils.isEmpty(info.getParentUid()) ? String.valueOf(0) : info.getParentUid());
                sqLiteDeleteStatement.executeUpdateDelete();
            } else {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, TextUtils.isEmpty(info.getParentUid()) ? String.valueOf(0) : info.getParentUid());
                sqLiteStatement.bindLong(2, info.getMemberType().getValue());
                sqLiteStatement.bindString(3, info.getMemberUid());
                sqLiteStatement.bindLong(4, info.getOrder());
                sqLiteStatement.bindLong(5, info.getCreateDt());
                sqLiteStatement.bindLong(6, info.getUpdateDt());
                // The path list is encoded into the string form that decodePathInfo and the prefix
                // queries read.
                sqLiteStatement.bindString(7, encodePathInfo(info.getPath()));
                sqLiteStatement.bindLong(8, info.getParentType().getValue());
                sqLiteStatement.executeInsert();
            }
        }
        sqLiteStatement.close();
        sqLiteDeleteStatement.close();
        writeDatabase.setTransactionSuccessful();
        writeDatabase.endTransaction();
    }

    /**
     * Fetches department changes since originVersion. The callback sees the list before it is
     * saved, then the list is applied, and the department version is stored last. A null callback
     * is allowed.
     */
    private void diffDepartment(long originVersion, final Callback<List<DepartmentInfo>> callback) {
        String url = String.format(DEPARTMENTS_DIFF, originVersion);
        taskDispatcher.getHttpClientHelper().get(url, new HttpClientHelper.Callback<InternalDepartmentList>() {
            @Override
            public void onSuccess(InternalDepartmentList departmentList) {
                List<DepartmentInfo> list = departmentList.getData();
                if (callback != null) {
                    callback.onSuccess(list);
                }
                if (list != null && list.size() > 0) {
                    diffDepartment(list);
                }
                // Stored only after the local write, so a write that throws leaves the old version
                // in place.
                VersionHelper.setVersion(taskDispatcher.getDbHelper(), VersionHelper.ServiceType.DEPARTMENT, departmentList.getTimestamp());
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
     * Applies a department diff in one transaction: entries with state 2 are deleted by uid, all
     * others are upserted, and then every path is rebuilt. The rebuild overwrites the depart_path
     * just bound from the server with the path computed from parent ids.
     */
    private void diffDepartment(List<DepartmentInfo> list) {
        SQLiteDatabase writeDatabase = taskDispatcher.getDbHelper().getWritableDatabase();
        String sql = "INSERT OR REPLACE INTO t_depart (uid, " +
                "name, " +
                "parent_id, " +
                "manager_id, " +
                "portrait_url, " +
                "depart_path, " +
                "full_name, " +
                "company_id, " +
                "member_count, " +
                "create_dt, " +
                "update_dt, " +
                "version, " +
                "int_p1, " +
                "int_p2, " +
                "vchar_p3, " +
                "name_pinyin_initial, " +
                "name_pinyin_full" +
                ")  VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement sqLiteStatement = writeDatabase.compileStatement(sql);
        String sqlDelete = "DELETE FROM t_depart WHERE uid = ?";
        SQLiteStatement sqLiteDeleteStatement = writeDatabase.compileStatement(sqlDelete);
        writeDatabase.beginTransaction();
        DepartmentInfo departmentInfo;
        for (int i = 0; i < list.size(); i++) {
            departmentInfo = list.get(i);
            // Deletion needs only the uid, because t_depart holds one row per department.
            if (departmentInfo.getState() == 2) {
                sqLiteDeleteStatement.clearBindings();
                sqLiteDeleteStatement.bindString(1, departmentInfo.getId());
                sqLiteDeleteStatement.executeUpdateDelete();
            } else {
                sqLiteStatement.clearBindings();
                sqLiteStatement.bindString(1, departmentInfo.getId());
                sqLiteStatement.bindString(2, departmentInfo.getName());
                sqLiteStatement.bindString(3, TextUtils.isEmpty(departmentInfo.getParentId()) ? String.valueOf(0) : departmentInfo.getParentId());
                bindStringOrNull(sqLiteStatement, 4, departmentInfo.getManagerId());
                bindStringOrNull(sqLiteStatement, 5, departmentInfo.getPortraitUrl());
                bindStringOrNull(sqLiteStatement, 6, departmentInfo.getDepartPath());
                bindStringOrNull(sqLiteStatement, 7, departmentInfo.getFullName());
                bindStringOrNull(sqLiteStatement, 8, departmentInfo.getCompanyId());
                sqLiteStatement.bindLong(9, departmentInfo.getMemberCount());
                sqLiteStatement.bindLong(10, departmentInfo.getCreateDt());
                sqLiteStatement.bindLong(11, departmentInfo.getUpdateDt());
                sqLiteStatement.bindLong(12, departmentInfo.getVersion());
                sqLiteStatement.bindLong(13, departmentInfo.getExtra1());
                sqLiteStatement.bindLong(14, departmentInfo.getExtra2());
                if (!TextUtils.isEmpty(departmentInfo.getExtra3())) {
                    sqLiteStatement.bindString(15, departmentInfo.getExtra3());
                }
                sqLiteStatement.bindString(16, SearchUtils.initialSearchableString(departmentInfo.getName()));
                sqLiteStatement.bindString(17, SearchUtils.fullSearchableString(departmentInfo.getName()));
                sqLiteStatement.executeInsert();
            }
        }
        // Runs while the transaction is still open, so the new rows and their recomputed paths
        // commit together.
        buildAndSaveDepartTree();
        sqLiteDeleteStatement.close();
        sqLiteStatement.close();
        writeDatabase.setTransactionSuccessful();
        writeDatabase.endTransaction();
    }

    /**
     * An empty keyword with a callback fails with ARGUMENT_ERROR at once. With a null callback the
     * work is still posted but delivers nothing.
     */
    public void searchOrganization(final String keyword, final SimpleResultCallback<List<SearchOrganizationInfo>> callback) {
        if (TextUtils.isEmpty(keyword) && callback != null) {
            callback.onFail(RceErrorCode.ARGUMENT_ERROR);
            return;
        }
        taskDispatcher.getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(searchOrganizationFromDb(keyword));
                }
            }
        });
    }

    /**
     * Merges company matches with department matches and sorts the whole list by full pinyin
     * spelling, then by id. The company results are added even when the keyword is empty.
     * Department rows match on name, pinyin initials, or a full spelling in which a '$' directly
     * precedes the keyword.
     */
    private List<SearchOrganizationInfo> searchOrganizationFromDb(final String sKeyword) {
        List<SearchOrganizationInfo> list = new ArrayList<>();
        list.addAll(CompanyTask.getInstance().searchCompanyFromDb(sKeyword));
        if (TextUtils.isEmpty(sKeyword)) {
            return list;
        }
        // The escaped keyword goes into the LIKE patterns, and the ESCAPE '/' clause makes the
        // escaped characters match literally.
        String keyword = DbHelper.sqliteEscape(sKeyword);
        if (TextUtils.isEmpty(keyword)) {
            return list;
        }
        String sql_depart = "SELECT t_depart.uid, t_depart.name, t_depart.member_count, t_depart.portrait_url, " +
                "REPLACE(t_depart.name_pinyin_full,'|','') as full" +
                " FROM t_depart" +
                " WHERE (t_depart.name LIKE ? ESCAPE '/' OR t_depart.name_pinyin_initial LIKE ? ESCAPE '/' OR t_depart.name_pinyin_full LIKE ? ESCAPE '/')";
        sql_depart += " ORDER BY full ASC, t_depart.uid ASC";
        // Example: keyword "ab" gives "%ab%" for the name and initials columns and "%$ab%" for the
        // full spelling column.
        String[] likeArgs = new String[]{"%" + keyword + "%", "%" + keyword + "%", "%$" + keyword + "%"};
        SQLiteDatabase database = taskDispatcher.getDbHelper().getReadableDatabase();
        Cursor cursor = database.rawQuery(sql_depart, likeArgs);
        while (cursor.moveToNext()) {
            SearchOrganizationInfo info = new SearchOrganizationInfo();
            info.setId(cursor.getString(0));
            String name = cursor.getString(1);
            info.setName(name);
            info.setCount(cursor.getInt(2));
            info.setPortraitUrl(cursor.getString(3));
            info.setNamePinYinFull(cursor.getString(4));
            if (name != null) {
                // The match range uses the raw keyword, not the escaped one.
                SearchUtils.Range range = SearchUtils.rangeOfKeyword(name, sKeyword);
                if (range != null) {
                    info.setNameMatchStart(range.getStart());
                    // The end is stored plus one, so a range of 2 to 3 becomes start 2 and end 4.
                    info.setNameMatchEnd(range.getEnd() + 1);
                }
            }
            info.setOrganizationType(OrganizationType.DEPARTMENT);
            list.add(info);
        }
        cursor.close();
        // The second sort reorders the company and department results together; the SQL ORDER BY
        // only fixed the order of the department rows before they were added.
        Collections.sort(list, new Comparator<SearchOrganizationInfo>() {
            @Override
            public int compare(SearchOrganizationInfo o1, SearchOrganizationInfo o2) {
                int ret = String.CASE_INSENSITIVE_ORDER.compare(o1.getNamePinYinFull(), o2.getNamePinYinFull());
                if (ret == 0) {
                    ret = o1.getId().compareTo(o2.getId());
                }
                return ret;
            }
        });
        return list;
    }

    /**
     * Chooses bindNull for null values, because SQLiteStatement.bindString rejects null with an
     * IllegalArgumentException.
     */
    private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Encodes a path list as type and id pairs joined by the separators, with no trailing
     * separator; null or empty gives "". Example: a company c1 with ordinal 2 followed by a
     * department d1 with ordinal 1 gives "2;;c1;;;1;;d1".
     */
    private String encodePathInfo(List<OrganizationPathInfo> pathInfos) {
        StringBuilder builder = new StringBuilder();
        if (pathInfos != null && pathInfos.size() > 0) {
            for (int i = 0; i < pathInfos.size(); i++) {
                OrganizationPathInfo info = pathInfos.get(i);
                // The type is written as its enum ordinal, and decodePathInfo parses the number
                // back.
                builder.append(info.getType().ordinal());
                builder.append(ORGANIZATION_INFO_SPLIT);
                builder.append(info.getId());
                if (i < pathInfos.size() - 1) {
                    builder.append(ORGANIZATION_PATH_SPLIT);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Turns an encoded path into named path entries, looking up each company, department or staff
     * member to fill in its name. An empty or null path gives an empty list. Each element must
     * have the form type, ";;", id, or parsing and indexing throw.
     */
    private List<OrganizationPathInfo> decodePathInfo(String path, boolean isIncludeRootPath) {
        List<OrganizationPathInfo> infoList = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return infoList;
        }

        // Splitting on the three-character separator first keeps each "type;;id" pair whole; the
        // inner split then separates type from id.
        String thePath[] = path.split(ORGANIZATION_PATH_SPLIT);
        boolean hasReadIndependentCompany = false;
        for (String p : thePath) {
            OrganizationPathInfo info = new OrganizationPathInfo();
            String sInfo[] = p.split(ORGANIZATION_INFO_SPLIT);
            int type = Integer.parseInt(sInfo[0]);
            info.setId(sInfo[1]);
            // A company that is not found locally is added with only its id, with no name and no
            // type.
            if (type == ORGANIZATION_COMPANY_TYPE) {
                CompanyInfo companyInfo = CompanyTask.getInstance().getCompanyInfoFromDb(info.getId());
                if (companyInfo != null) {
                    info.setName(companyInfo.getName());
                    if (companyInfo.getCompanyType().equals(CompanyType.INDEPENDENT)) {
                        info.setType(OrganizationType.INDEPENDENT_COMPANY);
                        // With root paths excluded, the first independent company drops the first
                        // element, once per path. Example: "2;;c1;;;2;;c2;;;1;;d1" with c2
                        // independent decodes to [c2, d1].
                        if (infoList.size() > 0 && !isIncludeRootPath && !hasReadIndependentCompany) {
                            infoList.remove(ROOT_COMPANY_INDEX);
                            hasReadIndependentCompany = true;
                        }
                    } else {
                        info.setType(OrganizationType.NORMAL_COMPANY);
                    }
                }
            } else if (type == OrganizationType.DEPARTMENT.getValue()) {
                DepartmentInfo departmentInfo = getDepartmentInfoFromDb(info.getId());
                if (departmentInfo != null) {
                    info.setName(departmentInfo.getName());
                }
                info.setType(OrganizationType.DEPARTMENT);
            } else {
                StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(info.getId());
                if (staffInfo != null) {
                    info.setName(staffInfo.getName());
                }
                info.setType(OrganizationType.STAFF);
            }
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * Tree node used only while building department paths: the parent link is what the path walk
     * follows, and children are filled for each parent.
     */
    private static class DepartNode {
        List<DepartNode> children;
        OrganizationMemberInfo organizationMemberInfo;
        DepartNode parent;
    }

    /**
     * Selects the member endpoint in getDepartmentMembersFromServer: ALL selects the root listing,
     * DIRECT the branch listing of one department.
     */
    private enum MemberConstraint {
        ALL,
        DIRECT
    }

}
