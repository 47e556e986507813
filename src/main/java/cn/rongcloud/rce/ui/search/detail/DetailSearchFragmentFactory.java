/*
 * Maps a SearchActivity type constant to a new instance of the fragment that handles that kind of
 * detail search. Several related types map to the same fragment class. A type that has no case
 * here throws a RuntimeException instead of returning null.
 */
package cn.rongcloud.rce.ui.search.detail;

import cn.rongcloud.rce.ui.search.DetailSearchFragment;
import cn.rongcloud.rce.ui.search.MutiSearchFragment;
import cn.rongcloud.rce.ui.search.SearchActivity;

public class DetailSearchFragmentFactory {

    /**
     * Returns a new fragment on each call. The caller still has to supply any arguments the chosen
     * fragment reads, such as a group id.
     */
    public static DetailSearchFragment create(int type) {
        DetailSearchFragment fragment;
        switch (type) {
            case SearchActivity.TYPE_CONVERSATION_SEARCH:
                fragment = new ConversationSearchFragment();
                break;

            // Searches for contacts, positions, posts and label details all use
            // ContactSearchFragment.
            case SearchActivity.TYPE_CONTACT_SEARCH:
            case SearchActivity.TYPE_POSITION_SEARCH:
            case SearchActivity.TYPE_POST_SEARCH:
            case SearchActivity.TYPE_LABLE_SEARCH_DETAIL:
                fragment = new ContactSearchFragment();
                break;

            // Group search and favourite-group search share one fragment.
            case SearchActivity.TYPE_GROUP_SEARCH:
            case SearchActivity.TYPE_FAV_GROUP_SEARCH:
                fragment = new GroupSearchFragment();
                break;

            case SearchActivity.TYPE_GROUP_MEMBER_SEARCH:
                fragment = new GroupMemberSearchFragment();
                break;

            case SearchActivity.TYPE_MENTION_GROUP_MEMBER_SEARCH:
                fragment = new MentionGroupMemberSearchFragment();
                break;

            // All four mute white-list and black-list types share GroupMuteSearchFragment.
            case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST:
            case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST:
            case SearchActivity.TYPE_GROUP_MUTE_WHITE_LIST_MEMBER:
            case SearchActivity.TYPE_GROUP_MUTE_BLACK_LIST_MEMBER:
                fragment = new GroupMuteSearchFragment();
                break;
            // Message search with or without an editor uses the same fragment.
            case SearchActivity.TYPE_MESSAGE_SEARCH:
            case SearchActivity.TYPE_MESSAGE_SEARCH_NO_EDITOR:
                fragment = new MessageSearchFragment();
                break;

            case SearchActivity.TYPE_SELECTED_CONTACT_MANAGEMENT:
                fragment = new SelectedContactSearchFragment();
                break;
            case SearchActivity.TYPE_ORGANIZATION_SEARCH:
                fragment = new OrganizationSearchFragment();
                break;
            case SearchActivity.TYPE_CERTAIN_POSITION_SEARCH:
                fragment =  new PositionSearchFragment();
                break;
            case SearchActivity.TYPE_GROUP_TRANSFER_OWNER:
                fragment = new GroupOwnerTransferSearchFragment();
                break;

            // Each add-contact type, including positions, a specific position, posts and label
            // details, uses AddContactSearchFragment.
            case SearchActivity.TYPE_ADD_CONTACT_SEARCH:
            case SearchActivity.TYPE_ADD_POSITION_SEARCH:
            case SearchActivity.TYPE_ADD_CERTAIN_POSITION_SEARCH:
            case SearchActivity.TYPE_ADD_POST_SEARCH:
            case SearchActivity.TYPE_ADD_LABLE_SEARCH_DETAIL:
                fragment = new AddContactSearchFragment();
                break;

            case SearchActivity.TYPE_ADD_ORGANIZATION_SEARCH:
                fragment = new AddOrganizationSearchFragment();
                break;

            case SearchActivity.TYPE_ADD_LABLE_SEARCH:
                fragment = new AddLabelSearchFragment();
                break;

            case SearchActivity.TYPE_LABLE_SEARCH:
                fragment = new LabelSearchFragment();
                break;
            case SearchActivity.TYPE_ADD_SUMMARY_SEARCH:
                fragment = new MutiSearchFragment();
                break;
            // Member-removal search goes to the checkbox-based DeleteGroupMemberSearchFragment.
            case SearchActivity.TYPE_GROUP_MEMBER_DELETE:
                fragment = new DeleteGroupMemberSearchFragment();
                break;

            default:
                // Any type constant without a case here fails when the fragment is created.
                throw new RuntimeException("wrong type");

        }
        return fragment;
    }

}
