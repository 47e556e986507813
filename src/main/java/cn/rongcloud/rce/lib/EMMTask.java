/*
 * Sends the app's directory, search, label, cloud-file and resume requests through the
 * dispatcher's AcEmmHttpClientHelper and hands each result back to the caller on the main thread.
 * Every public request method follows one path: build a parameter map, usually holding the current
 * user id from CacheTask, attach verification headers from EMMUtils, issue the call, then wrap the
 * caller's callback in a Runnable posted to the main looper. Responses that carry user lists are
 * first written into the local t_staff table, so those rows exist before the UI callback runs.
 * Requests read the inherited context, eabConfig and taskDispatcher fields, which onInit passes to
 * ITask, so onInit must run before any request.
 */
package cn.rongcloud.rce.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.lib.config.EABConfig;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.EmmResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.FileListVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.LabelInfoListDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.OrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.ResumeDetailVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.RootYiTaiOrgDataVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.SearchResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.TagResultVO;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.UserListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.lib.model.UserType;
import cn.rongcloud.rce.lib.utils.EMMUtils;
import cn.rongcloud.rce.lib.utils.SearchUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives its context, config and dispatcher through the ITask lifecycle callbacks below, and
 * keeps one shared instance reached through getInstance.
 */
public class EMMTask extends ITask {
    private static final String TAG = "EMMTask";
    /**
     * Private endpoint paths, each wired to one method below; GET_CONTACT_ROOT_LIST serves both
     * root-list methods, which differ only in how the response body is parsed.
     */
    private static final String URL_PERMISSION_GET_ORG_LIST = "/permission/getOrgList";
    private static final String URL_PERMISSION_GET_CONTACT_ROOT_LIST = "/permission/getRootList";
    private static final String URL_PERMISSION_GET_MINE_ORG = "/permission/getMineOrg";
    private static final String URL_PERMISSION_GET_DOUBLE_COMPANY_LIST = "/permission/getDoubleCompanyList";
    private static final String URL_PERMISSION_GET_PRIMARY_ORG = "/permission/getPrimaryOrg";
    private static final String URL_GET_LABEL_INFO_LIST = "/lableInfo/getLabelInfoList";
    private static final String URL_GET_LABEL_USER_LIST = "/lableInfo/getLabelUserList";
    private static final String URL_UNIFIED_FILE_LIST = "/unifiedFile/save";
    /**
     * The %s is filled with the target user's id in getPersonResume, so that id travels in the
     * path rather than in the body.
     */
    private static final String URL_GET_PERSON_RESUME = "/OA/getPersonResume/%s";
    private static final String URL_SEARCH_GLOBAL_LIST = "/search/searchGlobalList";

    /**
     * Body keys; uniqueField and userId both carry the current user id, and which one a request
     * sends depends on its endpoint, e.g. the cloud-file list and the label calls send userId,
     * while addFileToSave and getPersonResume send both.
     */
    private static final String KEY_UNIQUEFIELD = "uniqueField";
    private static final String KEY_PAGE_SIZE = "pageSize";
    private static final String KEY_PAGE_NO = "pageNo";
    private static final String KEY_TAG_ID = "tagId";
    private static final String KEY_LABEL_ID = "labelId";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_ORG_ID = "orgId";
    private static final String KEY_FILE_NAME = "fileName";
    private static final String KEY_FILE_SIZE = "fileSize";
    private static final String KEY_FILE_TYPE = "fileType";
    private static final String KEY_FILE_PATH = "filePath";
    private static final String KEY_USER_ID = "userId";

    public static final String URL_SEARCH_LABLE_LIST = "search/searchTagList";

    /**
     * 根据标签查找
     */
    public static final String URL_SEARCH_LABLE_PAGE = "search/searchTagPage";
    /**
     * 根据职务查找
     */
    public static final String URL_SEARCH_POS_LIST = "search/searchPosList";
    /**
     * 根据岗位查找
     */
    public static final String URL_SEARCH_POST_LIST = "search/searchJobList";
    /**
     * 根据部门查找
     */
    public static final String URL_SEARCH_ORGANIZATION_LIST = "search/searchOrgList";
    /**
     * 查找联系人
     */
    public static final String URL_SEARCH_CONTACT_LIST = "search/searchPersonList";

    /**
     * type参数
     */
    private static final String KEY_TYPE = "type";

    /**
     * Read by getUnifiedFile, the only method here that issues a GET rather than a POST.
     */
    public static final String URL_GET_UNIFIEDFILE = "unifiedFile/getUnifiedFile";

    /**
     * Endpoint for getCasualUserList, whose contact type goes in the body under the type key.
     */
    public static final String URL_CASUAL_USERLIST = "casualUser/getCasualUserList";

    /**
     * Returns the single instance held by the nested holder class.
     */
    public static EMMTask getInstance() {
        return SingleTonHolder.sIns;
    }

    /**
     * The JVM initializes this holder only when getInstance first touches it, so the instance is
     * created lazily and exactly once without explicit locking.
     */
    private static class SingleTonHolder {
        private static EMMTask sIns = new EMMTask();
    }

    /**
     * Private so getInstance is the only way to obtain the instance.
     */
    private EMMTask() {
    }

    /**
     * Delegates to ITask first, then logs; every request method reads context, eabConfig and
     * taskDispatcher, so this must have run before any of them is called.
     */
    @Override
    public void onInit(Context context, EABConfig eabConfig, TaskDispatcher taskDispatcher) {
        super.onInit(context, eabConfig, taskDispatcher);
        RceLog.i(TAG, "onInit");
    }

    /**
     * This override and the two sync overrides below only delegate, so login, sync counting and
     * sync preparation behave exactly as in ITask.
     */
    @Override
    public void onLoginSuccess(String uid, StaffInfo staffInfo) {
        super.onLoginSuccess(uid, staffInfo);
    }

    @Override
    public int onSyncDataCount(UserType userType) {
        return super.onSyncDataCount(userType);
    }

    @Override
    public void onPrepareSyncData(UserType userType, SyncDataResultCallback callback) {
        super.onPrepareSyncData(userType, callback);
    }

    /**
     * Called once inside each request method, so a header map is never shared between two
     * requests.
     */
    private Map<String, String> generateAppVerifyHeaders() {
        return EMMUtils.generateAppVerifyHeaders(context, eabConfig);
    }

    /**
     * 获取云盘文件
     *
     * @param callback
     */
    public void getUnifiedFile(
            final AcEmmHttpClientHelper.ResultCallback<FileListVO> callback) {
        // This endpoint takes the current user under userId rather than uniqueField; whatever
        // CacheTask returns, including null before a user is cached, is put in the map as is.
        Map<String, String> params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_USER_ID, userId);

        Map<String, String> headers = generateAppVerifyHeaders();
        // The only GET here, and it takes a plain Callback rather than a ResultCallback: its
        // onFail carries no body, so the caller's onFail always receives null as its data.
        taskDispatcher.getAcEmmHttpClientHelper().get(
                URL_GET_UNIFIEDFILE, headers, params, new AcEmmHttpClientHelper.Callback<FileListVO>() {
                    @Override
                    public void onSuccess(final FileListVO fileListVO) {
                        // Hops to the main thread whichever thread the helper calls back on; a
                        // null caller callback is allowed, and the response is then dropped.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(fileListVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode) {
                        // Failure is posted to the main thread as well, so the caller sees both
                        // outcomes on the same thread.
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, null);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 获取常用联系人
     *
     * @param callback
     */
    public void getCasualUserList(final AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback, String contactType) {
        // A raw Map, as in most methods below, accepts values of any type; here it holds the
        // current user under uniqueField and the caller's contactType under type.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_TYPE, contactType);

        Map<String, String> headers = generateAppVerifyHeaders();
        // The typed ResultCallback lets the helper hand back a parsed SearchResultVO on both
        // success and failure, unlike the Callback used by getUnifiedFile.
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_CASUAL_USERLIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                    @Override
                    public void onSuccess(final SearchResultVO result) {
                        // The insert runs synchronously on the helper's callback thread before the
                        // UI post, so by the time callback.onSuccess runs the returned users are
                        // already in t_staff; a null result skips caching but still reaches the
                        // callback.
                        if (result != null) {
                            addUserBriefInfoListToDb(result.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }

                    // Failures are not cached; whatever result object the helper supplies is
                    // passed through with the error code.
                    @Override
                    public void onFail(final RceErrorCode errorCode, final SearchResultVO result) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, result);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 获取通讯录根目录
     *
     * @param callback
     */
    public void getOrgRootList(
            final AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO> callback) {
        // The root listing needs only the current user; the response reaches the caller unchanged
        // and nothing is cached.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(URL_PERMISSION_GET_CONTACT_ROOT_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO>() {
            @Override
            public void onSuccess(final RootOrgDataVO rootOrgDataVO) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(rootOrgDataVO);
                        }
                    }
                });
            }

            @Override
            public void onFail(final RceErrorCode errorCode, final RootOrgDataVO rootOrgDataVO) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(errorCode, rootOrgDataVO);
                        }
                    }
                });
            }
        });
    }

    /**
     * Hits the same root-list endpoint as getOrgRootList but has the helper parse the body as
     * RootYiTaiOrgDataVO, then converts it so callers receive the same RootOrgDataVO type either
     * way.
     */
    public void getYiTaiOrgRootList(
            final AcEmmHttpClientHelper.ResultCallback<RootOrgDataVO> callback) {
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(URL_PERMISSION_GET_CONTACT_ROOT_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<RootYiTaiOrgDataVO>() {
            @Override
            public void onSuccess(RootYiTaiOrgDataVO vo) {
                // Conversion happens on the helper's thread before the post, so only the converted
                // object crosses to the main thread.
                final RootOrgDataVO rootOrgDataVO = RootYiTaiOrgDataVO.convertToRootOrgDataVO(vo);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(rootOrgDataVO);
                        }
                    }
                });
            }

            @Override
            public void onFail(final RceErrorCode errorCode, RootYiTaiOrgDataVO vo) {
                // The failure body is converted the same way, so both callback paths hand over one
                // type.
                final RootOrgDataVO rootOrgDataVO = RootYiTaiOrgDataVO.convertToRootOrgDataVO(vo);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(errorCode, rootOrgDataVO);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取部门列表
     *
     * @param orgId
     * @param callback
     */
    public void getMineOrg(final String orgId,
                           final AcEmmHttpClientHelper.ResultCallback<OrgDataVO> callback) {
        // Sends the current user and the chosen orgId; the users in the returned org are cached in
        // t_staff before the callback is posted.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_ORG_ID, orgId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_PERMISSION_GET_MINE_ORG, headers, params, new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                    @Override
                    public void onSuccess(final OrgDataVO orgDataVO) {
                        if (orgDataVO != null) {
                            addUserBriefInfoListToDb(orgDataVO.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(orgDataVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final OrgDataVO orgDataVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, orgDataVO);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取子部门和部门下的用户列表
     *
     * @param orgId
     * @param callback
     */
    public void getOrgList(final String orgId,
                           final AcEmmHttpClientHelper.ResultCallback<OrgDataVO> callback) {
        // Same body and caching as getMineOrg, sent to the org-list endpoint instead.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_ORG_ID, orgId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_PERMISSION_GET_ORG_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<OrgDataVO>() {
                    @Override
                    public void onSuccess(final OrgDataVO orgDataVO) {
                        if (orgDataVO != null) {
                            addUserBriefInfoListToDb(orgDataVO.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(orgDataVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final OrgDataVO orgDataVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, orgDataVO);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取双单位公司列表
     *
     * @param callback
     */
    public void getDoubleCompanyList(final AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>> callback) {
        // Only the current user is sent; the List of DeptListVO reaches the caller untouched and
        // nothing is cached.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_PERMISSION_GET_DOUBLE_COMPANY_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
                    @Override
                    public void onSuccess(final List<DeptListVO> deptListVOList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(deptListVOList);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final List<DeptListVO> deptListVOList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, deptListVOList);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取多部门主体公司列表
     *
     * @param callback
     */
    public void getPrimaryOrg(final AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>> callback) {
        // Same shape as getDoubleCompanyList apart from the endpoint, so both callbacks take the
        // same List<DeptListVO> type.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_PERMISSION_GET_PRIMARY_ORG, headers, params, new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
                    @Override
                    public void onSuccess(final List<DeptListVO> deptListVOList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(deptListVOList);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final List<DeptListVO> deptListVOList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, deptListVOList);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取标签列表
     *
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void getLabelInfoList(String pageNo, String pageSize,
                                 final AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO>> callback) {
        // Paging values are Strings forwarded unparsed, e.g. pageNo "1" and pageSize "20" go into
        // the body exactly as given; no range check happens here.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_USER_ID, userId);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_GET_LABEL_INFO_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO>>() {
                    @Override
                    public void onSuccess(final LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> labelInfoListDataVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(labelInfoListDataVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final LabelInfoListDataVO<LabelInfoListDataVO.LabelListVO> labelInfoListDataVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, labelInfoListDataVO);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 获取标签下用户列表
     *
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void getLabelUserList(String pageNo, String pageSize, String labelId,
                                 final AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO>> callback) {
        // Adds labelId to the paging body; the returned label users are cached through the
        // label-specific insert, which binds missing fields as NULL.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_USER_ID, userId);
        params.put(KEY_LABEL_ID, labelId);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_GET_LABEL_USER_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO>>() {
                    @Override
                    public void onSuccess(final LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> labelInfoListDataVO) {
                        // Entries here are LabelUserListVO rather than UserListVO, hence the
                        // separate insert method with its own field getters.
                        if (labelInfoListDataVO != null) {
                            addLabelUserBriefInfoListToDb(labelInfoListDataVO.getLabelUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(labelInfoListDataVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final LabelInfoListDataVO<LabelInfoListDataVO.LabelUserListVO> labelInfoListDataVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, labelInfoListDataVO);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 根据标签搜索树
     *
     * @param keyword  搜索内容
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void getSearchTagList(String keyword, String pageNo, String pageSize,
                                 final AcEmmHttpClientHelper.ResultCallback<List<TagResultVO>> callback) {
        // The body carries only keyword and paging, and the request always goes to
        // URL_SEARCH_LABLE_PAGE; the tag results are relayed without caching.
        Map params = new HashMap<>();
        CacheTask.getInstance().getUserId();
        params.put(KEY_KEYWORD, keyword);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_SEARCH_LABLE_PAGE, headers, params, new AcEmmHttpClientHelper.ResultCallback<List<TagResultVO>>() {
                    @Override
                    public void onSuccess(final List<TagResultVO> tagResultList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(tagResultList);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final List<TagResultVO> tagResultList) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, tagResultList);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 根据标签查找人
     *
     * @param tagIds
     * @param pageNo
     * @param pageSize
     * @param callback
     * @param url 地址：联系人用URL_SEARCH_CONTACT_LIST; 根据标签：URL_SEARCH_LABLE_PAGE;
     *            根据岗位：URL_SEARCH_POST_LIST; 根据职务：URL_SEARCH_POS_LIST;
     *            根据部门：URL_SEARCH_ORGANIZATION_LIST
     */
    public void getSearchTagList(int[] tagIds, String pageNo, String pageSize,
                                 final AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback, String url) {
        // tagIds go in as an int[] under tagId, which the raw Map permits; how the array is
        // serialized is up to the helper. The caller picks the endpoint through url, e.g.
        // URL_SEARCH_ORGANIZATION_LIST to search by department.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_TAG_ID, tagIds);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                url, headers, params, new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                    @Override
                    public void onSuccess(final SearchResultVO searchResultVO) {
                        // Whatever endpoint the caller chose, users in the result are cached
                        // before the callback.
                        if (searchResultVO != null) {
                            addUserBriefInfoListToDb(searchResultVO.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(searchResultVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final SearchResultVO searchResultVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, searchResultVO);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 按类型查找人
     *
     * @param keyword
     * @param pageNo
     * @param pageSize
     * @param callback
     * @param url      地址：联系人用URL_SEARCH_CONTACT_LIST; 根据标签：URL_SEARCH_LABLE_PAGE;
     *                 根据岗位：URL_SEARCH_POST_LIST; 根据职务：URL_SEARCH_POS_LIST;
     *                 根据部门：URL_SEARCH_ORGANIZATION_LIST
     */
    public void getSearchListByType(String keyword, String pageNo, String pageSize,
                                    final AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback, String url) {
        // Unlike the tag overload this sends a keyword, not tag ids, to the caller-chosen url;
        // e.g. keyword "sales" with URL_SEARCH_CONTACT_LIST, pageNo "1" and pageSize "10" asks for
        // the first page of matching contacts.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_KEYWORD, keyword);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                url, headers, params, new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                    @Override
                    public void onSuccess(final SearchResultVO searchResultVO) {
                        if (searchResultVO != null) {
                            addUserBriefInfoListToDb(searchResultVO.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(searchResultVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final SearchResultVO searchResultVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, searchResultVO);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 搜索联系人, 职务, 岗位, 部门
     *
     * @param keyword
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void getSearchGlobalList(String keyword, String pageNo, String pageSize,
                                    final AcEmmHttpClientHelper.ResultCallback<SearchResultVO> callback) {

        // Same body and caching as getSearchListByType, but the url is fixed to
        // URL_SEARCH_GLOBAL_LIST.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_KEYWORD, keyword);
        params.put(KEY_PAGE_NO, pageNo);
        params.put(KEY_PAGE_SIZE, pageSize);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_SEARCH_GLOBAL_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<SearchResultVO>() {
                    @Override
                    public void onSuccess(final SearchResultVO searchResultVO) {
                        if (searchResultVO != null) {
                            addUserBriefInfoListToDb(searchResultVO.getUserList());
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(searchResultVO);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final SearchResultVO searchResultVO) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, searchResultVO);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 添加文件
     *
     * @param fileName 文件名称
     * @param fileSize 文件大小
     * @param fileType 文件类型
     * @param filePath 文件路径
     * @param callback
     */
    public void addFileToSave(String fileName, long fileSize, String fileType, String filePath,
                              final AcEmmHttpClientHelper.ResultCallback<EmmResultVO<String>> callback) {
        // Sends the current user under both uniqueField and userId along with the file metadata;
        // fileSize goes in as a boxed Long, which the raw Map accepts alongside the String values.
        Map params = new HashMap<>();
        String userId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, userId);
        params.put(KEY_USER_ID, userId);
        params.put(KEY_FILE_NAME, fileName);
        params.put(KEY_FILE_SIZE, fileSize);
        params.put(KEY_FILE_TYPE, fileType);
        params.put(KEY_FILE_PATH, filePath);

        Map<String, String> headers = generateAppVerifyHeaders();
        taskDispatcher.getAcEmmHttpClientHelper().post(
                URL_UNIFIED_FILE_LIST, headers, params, new AcEmmHttpClientHelper.ResultCallback<EmmResultVO<String>>() {
                    @Override
                    public void onSuccess(final EmmResultVO<String> result) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final EmmResultVO<String> result) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, result);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 根据用户id获取简历
     *
     * @param userId
     * @param callback
     */
    public void getPersonResume(String userId,
                                final AcEmmHttpClientHelper.ResultCallback<ResumeDetailVO> callback) {
        // The body identifies the calling user, while the person whose resume is wanted is named
        // only in the URL path.
        Map params = new HashMap<>();
        String currId = CacheTask.getInstance().getUserId();
        params.put(KEY_UNIQUEFIELD, currId);
        params.put(KEY_USER_ID, currId);

        Map<String, String> headers = generateAppVerifyHeaders();
        // For userId "u42" this yields "/OA/getPersonResume/u42"; a null userId yields
        // "/OA/getPersonResume/null", since String.format renders null as that text.
        String url = String.format(URL_GET_PERSON_RESUME, userId);
        taskDispatcher.getAcEmmHttpClientHelper().post(
                url, headers, params, new AcEmmHttpClientHelper.ResultCallback<ResumeDetailVO>() {
                    @Override
                    public void onSuccess(final ResumeDetailVO result) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(final RceErrorCode errorCode, final ResumeDetailVO result) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(errorCode, result);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Caches label users in t_staff in one transaction; every column is bound through
     * bindStringOrNull, so an entry with a missing id, name or avatar is bound as NULL instead of
     * throwing during binding.
     */
    private void addLabelUserBriefInfoListToDb(List<LabelInfoListDataVO.LabelUserListVO> labelVos) {
        // A null list is logged and skipped; an empty list still opens and commits an empty
        // transaction.
        if (labelVos == null) {
            RceLog.d(TAG, "addLabelUserBriefInfoListToDb userList is null, ignore.");
            return;
        }

        // One transaction groups all inserts so they commit together instead of in one implicit
        // transaction per row; if any insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the whole batch back.
        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        // Compiled once and re-bound for each row; all five slots are bound on every iteration, so
        // no value from the previous row carries into the next. INSERT OR IGNORE leaves an
        // existing row untouched when the new one conflicts with a table constraint, so this
        // method never overwrites cached data.
        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO t_staff(uid, name, portrait_url, name_pinyin_initial, name_pinyin_full) VALUES (?, ?, ?, ?, ?)");
        try {
            for (LabelInfoListDataVO.LabelUserListVO userListVO : labelVos) {
                bindStringOrNull(statement, 1, userListVO.getUserId());
                bindStringOrNull(statement, 2, userListVO.getLabelUserName());
                bindStringOrNull(statement, 3, userListVO.getAvatorLoc());
                // Pinyin search strings are derived only when a name exists; a null name stores
                // NULL in both search columns without calling SearchUtils.
                bindStringOrNull(statement, 4, userListVO.getLabelUserName() == null ? null : SearchUtils.initialSearchableString(userListVO.getLabelUserName()));
                bindStringOrNull(statement, 5, userListVO.getLabelUserName() == null ? null : SearchUtils.fullSearchableString(userListVO.getLabelUserName()));
                statement.executeInsert();
            }
            // Reached only after every row in the list was inserted, so the batch commits all or
            // nothing.
            db.setTransactionSuccessful();
        } finally {
            // Closed before the transaction ends, and inside finally so both steps run even when
            // an insert throws.
            statement.close();
            db.endTransaction();
        }
    }

    /**
     * SQLiteStatement.bindString rejects null with an IllegalArgumentException, so null values are
     * routed to bindNull instead.
     */
    private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * Caches general user lists in t_staff with uniqueField as the uid, in the same
     * single-transaction, compile-once pattern as the label variant.
     */
    private void addUserBriefInfoListToDb(List<UserListVO> userList) {
        if (userList == null) {
            RceLog.d(TAG, "addUserBriefInfoListToDb userList is null, ignore.");
            return;
        }

        SQLiteDatabase db = taskDispatcher.getDbHelper().getWritableDatabase();
        db.beginTransaction();

        SQLiteStatement statement = db.compileStatement("INSERT OR IGNORE INTO t_staff(uid, name, portrait_url, name_pinyin_initial, name_pinyin_full) VALUES (?, ?, ?, ?, ?)");
        try {
            for (UserListVO userListVO : userList) {
                // Bound directly with bindString, which throws on null, so each user here must
                // carry a uniqueField; such an exception rolls back the whole batch.
                statement.bindString(1, userListVO.getUniqueField());
                bindStringOrNull(statement, 2, userListVO.getName());
                bindStringOrNull(statement, 3, userListVO.getAvatorLoc());
                // Both pinyin columns are bound with bindString as well, so SearchUtils must
                // return a non-null string for each user's name for the row to bind.
                statement.bindString(4, SearchUtils.initialSearchableString(userListVO.getName()));
                statement.bindString(5, SearchUtils.fullSearchableString(userListVO.getName()));
                statement.executeInsert();
            }
            db.setTransactionSuccessful();
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

    /**
     * A new Handler on the main looper per call; runnables posted from any thread are queued on
     * the main message queue and run there, so caller callbacks reached through this method always
     * run on the UI thread.
     */
    private void runOnUIThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
