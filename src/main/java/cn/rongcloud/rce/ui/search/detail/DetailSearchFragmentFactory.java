package cn.rongcloud.rce.ui.search.detail;

import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.MutiSearchFragment;

/**
 * Maps a search type number to the fragment that handles it; several numbers can share one
 * fragment.
 */
public class DetailSearchFragmentFactory {

    /**
     * Any number not listed throws a RuntimeException instead of returning null, so callers must
     * pass a known type.
     */
    public static DetailSearchFragment create(int type) {
        DetailSearchFragment fragment;
        switch (type) {
            case 3:
                fragment = new ConversationSearchFragment();
                break;

            // These four types all use the contact search.
            case 1:
            case 22:
            case 32:
            case 34:
                fragment = new ContactSearchFragment();
                break;

            case 2:
            case 7:
                fragment = new GroupSearchFragment();
                break;

            case 8:
                fragment = new GroupMemberSearchFragment();
                break;

            case 9:
                fragment = new MentionGroupMemberSearchFragment();
                break;

            // The mute-related types 17, 18, 20 and 21 share one fragment.
            case 17:
            case 18:
            case 20:
            case 21:
                fragment = new GroupMuteSearchFragment();
                break;
            case 4:
            case 5:
                fragment = new MessageSearchFragment();
                break;

            case 12:
                fragment = new SelectedContactSearchFragment();
                break;
            case 24:
                fragment = new OrganizationSearchFragment();
                break;
            case 23:
                fragment =  new PositionSearchFragment();
                break;
            case 19:
                fragment = new GroupOwnerTransferSearchFragment();
                break;

            // Five add-contact style types share AddContactSearchFragment.
            case 6:
            case 25:
            case 27:
            case 29:
            case 31:
                fragment = new AddContactSearchFragment();
                break;

            case 26:
                fragment = new AddOrganizationSearchFragment();
                break;

            case 30:
                fragment = new AddLabelSearchFragment();
                break;

            case 33:
                fragment = new LabelSearchFragment();
                break;
            case 28:
                fragment = new MutiSearchFragment();
                break;
            // 16 must match the type number DeleteGroupMemberSearchFragment passes to
            // setModelList.
            case 16:
                fragment = new DeleteGroupMemberSearchFragment();
                break;

            default:
                throw new RuntimeException("wrong type");

        }
        return fragment;
    }

}
