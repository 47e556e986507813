/*
 * Hosts OtherCompanyContactFragment for the company group given by the OTHER_COMPANY_GROUP_TYPE
 * extra, choosing the action bar title from that type. Its search option passes the selectable
 * flag on to SearchActivity.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.utils.Const;

/*
    其他公司（双公司）
    */
public class OtherCompanyActivity extends BaseActivity {
    private boolean canSelectable;

    /**
     * Stays -1 when the extra is missing. The value picks the title and is handed to the fragment
     * through its arguments bundle.
     */
    private int otherCompanyGroupType = -1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_other_company);
        canSelectable = getIntent().getBooleanExtra(Const.CONTACT_SELECTABLE, false);
        otherCompanyGroupType = getIntent().getIntExtra(Const.OTHER_COMPANY_GROUP_TYPE, -1);
        changeActionBarTitleByType(otherCompanyGroupType);
        if (savedInstanceState == null) {
            initFragment();
        }
    }

    private void changeActionBarTitleByType(int type)  {
        // No title is set while actionBar is still null, and types other than -1, 1 and 2 keep the
        // existing title.
        if (actionBar == null)
            return;
        switch (type) {
            case -1:
                actionBar.setTitle(getString(R.string.rce_other_company_title));
                break;
            case ItemModel.COMPANY_GROUP_TYPE_PRIMARY:
                actionBar.setTitle(getString(R.string.rce_primary_company));
                break;
            case ItemModel.COMPANY_GROUP_TYPE_DOUBLE:
                actionBar.setTitle(getString(R.string.rce_double_company));
                break;
        }
    }

    private void initFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt(Const.OTHER_COMPANY_GROUP_TYPE, otherCompanyGroupType);
        Fragment fragment = OtherCompanyContactFragment.newInstance(bundle);
        transaction.add(R.id.fl_contact_container, fragment);
        transaction.commit();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        if (canSelectable) {
            intent.putExtra(Const.CONTACT_SELECTABLE, canSelectable);
            // With FLAG_ACTIVITY_FORWARD_RESULT, the search result goes to whichever activity
            // started this one for a result, so this page can finish right away.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        } else {
            startActivity(intent);
        }
    }
}
