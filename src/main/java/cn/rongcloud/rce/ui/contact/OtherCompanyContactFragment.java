/*
 * Lists the external organizations of one group type as top-level company entries in a contact
 * tree. It reads the group type from the host activity's intent and fetches the matching
 * organization list through EMMTask. Each entry becomes a CompanyInfo that is passed to the
 * inherited initBaseModelData. The inherited adapter is then refreshed with organizeItemModels.
 */
package cn.rongcloud.rce.ui.contact;

import android.os.Bundle;

import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.DeptListVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.ui.utils.Const;

import java.util.List;

/**
 * 其他外部集团的通讯录
 */
public class OtherCompanyContactFragment extends ContactFragment {

    public static OtherCompanyContactFragment newInstance(Bundle bundle) {
        OtherCompanyContactFragment fragment = new OtherCompanyContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initOnlineDepartmentModel() {
        // Failures are ignored, so the list keeps whatever it showed before.
        getOtherOrgList(new AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>>() {
            @Override
            public void onSuccess(List<DeptListVO> deptListVOList) {
                for (DeptListVO deptListVO : deptListVOList) {
                    CompanyInfo company = new CompanyInfo();
                    company.setId(deptListVO.getOrgId());
                    // Name and full name both take the display name, because only the display name
                    // is read from DeptListVO.
                    company.setName(deptListVO.getDisplayName());
                    company.setFullName(deptListVO.getDisplayName());
                    initBaseModelData(company, null);
                }

                recyclerAdapter.setItemModel(organizeItemModels);
                recyclerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(RceErrorCode errorCode, List<DeptListVO> obj) {
            }
        });
    }

    /**
     * 获取当前的外部集团机构列表
     */
    private void getOtherOrgList(AcEmmHttpClientHelper.ResultCallback<List<DeptListVO>> callBack) {
        // Type 1 fetches the primary organization list and type 2 the double-company list. Any
        // other value, including -1 when the extra is missing, makes no request, so the callback
        // never runs.
        int type = getActivity().getIntent().getIntExtra(Const.OTHER_COMPANY_GROUP_TYPE,-1);
        if (type == ItemModel.COMPANY_GROUP_TYPE_PRIMARY) {
            EMMTask.getInstance().getPrimaryOrg(callBack);
        } else if (type == ItemModel.COMPANY_GROUP_TYPE_DOUBLE) {
            EMMTask.getInstance().getDoubleCompanyList(callBack);
        }
    }

}
