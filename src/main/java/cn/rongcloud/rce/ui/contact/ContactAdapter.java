/*
 * Renders the contact screen as one flat list of ItemModel rows, where each row's type code is
 * also its view type and picks the holder class. onBindViewHolder only passes the position, and
 * each holder reads its own model from itemModelList at that index. Expandable headers splice
 * their subItemList into that same list directly below themselves and take it out again, so
 * positions shift while the list is shown. The star, invite and invited holders record the model
 * and position they were last bound to in adapter fields. A long press on a people row removes it
 * from the flat list and from the star header's children.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表页适配器
 */
class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ItemHolder> {
    private ItemModel.InviteItemModel inviteItemModel;
    /**
     * Star header from its last bind. Removing a people row also removes it from this header's
     * subItemList, so the children count stays equal to the rows a later collapse takes out.
     */
    private ItemModel.StarItemModel starItemModel;
    private ItemModel.InvitedItemModel invitedItemModel;
    /**
     * Row of the star header from its last bind.
     */
    private int starItemModelIndex;
    /**
     * Position recorded by InviteItemHolder.update on each bind. A later bind at another position
     * overwrites it.
     */
    private int inviteItemModelIndex;
    /**
     * Position recorded by InvitedItemHolder.update on each bind, overwritten the same way.
     */
    private int invitedItemModelIndex;
    /**
     * Supplies strings and resources, and starts the user detail screen with
     * startActivityForResult so the result returns to this fragment.
     */
    private final ContactFragment fragment;
    /**
     * Read once here. Holders created later use this value even if the feature setting changes
     * afterwards.
     */
    private boolean isOpenWaterMark;
    //列表模型
    private ArrayList<ItemModel> itemModelList = new ArrayList<>();

    public ContactAdapter(ContactFragment fragment) {
        this.fragment = fragment;
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Model type codes are used directly as view types, so the switch in onCreateViewHolder
        // needs a case for every type the list can contain.
        return itemModelList.get(position).getType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every type except the divider inflates the same rce_contact_list_item layout. The holder
        // class decides which of its views are shown.
        switch (viewType) {
            case ItemModel.DivideItemModel.TYPE:
                View divItemView = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
                viewHolder = new DivideItemHolder(divItemView);
                break;
            case ItemModel.OrganizeItemModel.TYPE:
                View organizeItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new OrganizeItemHolder(organizeItemView);
                break;
            case ItemModel.StarItemModel.TYPE:
                View itemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new StarItemHolder(itemView);
                break;
            case ItemModel.LinkItemModel.TYPE:
                View linkItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new LinkItemHolder(linkItemView);
                break;
            case ItemModel.DepartmentItemModel.TYPE:
                View departmemntItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new DepartmentItemHolder(departmemntItemView);
                break;
            case ItemModel.PeopleItemModel.TYPE:
                View peopleItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new PeopleItemHolder(peopleItemView);
                break;
            case ItemModel.InvitedItemModel.TYPE:
                View invitedItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new InvitedItemHolder(invitedItemView);
                break;
            case ItemModel.InviteItemModel.TYPE:
                View inviteItemView = inflater.inflate(R.layout.rce_contact_list_item, parent, false);
                viewHolder = new InviteItemHolder(inviteItemView);
                break;
        }
        // With the watermark feature on, every row except a divider gets the transparent hover
        // selector as its background.
        if (isOpenWaterMark && !(viewHolder instanceof DivideItemHolder)) {
            viewHolder.itemView.setBackground(fragment.getActivity().getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder currentHolder, int position) {
        // The holder fetches its own model from itemModelList using this position.
        currentHolder.update(position);
    }

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    void setItemModel(ArrayList<ItemModel> itemModelList) {
        // Keeps the caller's list itself rather than a copy, so expand, collapse and star removal
        // change the caller's list too. Nothing is notified here, so the caller must refresh the
        // view.
        this.itemModelList = itemModelList;
    }

    ArrayList<ItemModel> getItemModel() {
        // Returns the live list, including any children currently expanded into it.
        return itemModelList;
    }

    /**
     * 动态更新指定下标的ItemModel
     *
     * @param itemIndex
     * @param id
     * @param name
     */
    public boolean update(int itemIndex, String id, String name) {
        // Only a people row whose id matches gets the new alias, which PeopleItemHolder shows in
        // place of the name on the next bind. Other cases return false without changes, and the
        // caller must notify the row. An index outside the list makes get throw.
        ItemModel model = itemModelList.get(itemIndex);
        if (model instanceof ItemModel.PeopleItemModel) {
            if (model.id.equals(id)) {
                model.alias = name;
                return true;
            }
        }
        return false;
    }

    /**
     * 更新好友列表未处理好友请求
     *
     * @param count
     */
    public void updateUnReadFriendRequest(int count) {
        // i counts the rows before the first one whose name equals the localized "my friends"
        // text. For example, a match at index 3 breaks the loop with i = 3, and row 3 is
        // refreshed. The matched row is cast to LinkItemModel, so it must be one.
        int i = 0;
        String myFriends = fragment.getString(R.string.rce_contact_my_friends);
        for (ItemModel model : itemModelList) {
            if (myFriends.equals(model.name)) {
                ((ItemModel.LinkItemModel) model).setUnReadCount(count);
                break;
            }
            i++;
        }
        notifyItemChanged(i);
    }

    abstract class ItemHolder extends RecyclerView.ViewHolder {
        protected Context context;

        private ItemHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
        }

        /**
         * Implementations bind the view to the model at this position in itemModelList.
         */
        abstract void update(int position);
    }

    private class DivideItemHolder extends ItemHolder {
        DivideItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(int position) {
        /* do nothing */
        }
    }

    /**
     * Looks up the shared views of rce_contact_list_item once per view. Subclasses hide the views
     * their row type does not use.
     */
    private abstract class ImageListItemHolder extends ItemHolder {
        protected TextView name;
        protected TextView detail;
        protected ImageView imgBtn;
        protected View divider;
        protected TextView tvUnread;
        protected AsyncImageView portrait;
        protected View mainView;

        ImageListItemHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            name = (TextView) itemView.findViewById(R.id.rce_title);
            detail = (TextView) itemView.findViewById(R.id.rce_detail);
            imgBtn = (ImageView) itemView.findViewById(R.id.rce_delete);
            divider = itemView.findViewById(R.id.rce_divider);
            tvUnread = (TextView) itemView.findViewById(R.id.rce_unread_count);
        }

        /**
         * Default rule: the last row of a group, meaning the next row is a divider, hides its
         * line. Otherwise the line stretches to the parent's right edge. The last row of the whole
         * list has no next row and so shows its line.
         */
        protected void setDividerLayout(ItemModel model, int position) {
            // 下一项是divide时，当前ItemModel是分组最后一个，隐藏分割线
            if ((position + 1) < itemModelList.size() && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                // addRule edits the existing params in place, so rules added on an earlier bind of
                // the same recycled view remain unless they are reset.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                divider.setLayoutParams(layoutParams);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 邀请Item
     */
    private class InviteItemHolder extends ExpandItemHolder {
        InviteItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(int position) {
            super.update(position);
            inviteItemModelIndex = position;
            // The cast holds because this holder is only created for the invite view type.
            inviteItemModel = (ItemModel.InviteItemModel) itemModelList.get(position);
        }
    }

    /**
     * 链接Item
     */
    private class LinkItemHolder extends ImageListItemHolder {

        LinkItemHolder(View itemView) {
            super(itemView);
            // Link rows never use the detail text or the arrow button.
            detail.setVisibility(View.GONE);
            imgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(int position) {
            final ItemModel.LinkItemModel model = (ItemModel.LinkItemModel) itemModelList.get(position);
            name.setText(model.name);
            // A defaultIconId of 0 means the model gives no icon, so the generic portrait is the
            // fallback.
            if (model.defaultIconId != 0) {
                portrait.setAvatar(model.portraitUrl, model.defaultIconId);
            } else {
                portrait.setAvatar(model.portraitUrl, R.drawable.rc_default_portrait);
            }
            setDividerLayout(model, position);
            // Installs whatever listener the model carries. DepartmentItemHolder replaces it after
            // this call.
            mainView.setOnClickListener(model.listener);
            //设置未读数量
            int count = model.getUnReadCount();
            if (count > 0) {
                tvUnread.setVisibility(View.VISIBLE);
                // The badge shows counts up to 99 as digits and anything larger as "..". For
                // example 7 shows "7" and 120 shows "..".
                tvUnread.setText(count > 99 ? ".." : String.valueOf(count));
            } else {
                tvUnread.setVisibility(View.GONE);
            }
        }

        @Override
        protected void setDividerLayout(ItemModel model, int position) {
            // 下一项不是divide时显示分割线，否则隐藏
            if ((position + 1) < itemModelList.size() && !(itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rce_ll_text);
                divider.setLayoutParams(layoutParams);
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 星标item
     */
    private class StarItemHolder extends ExpandItemHolder {

        StarItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(int position) {
            super.update(position);
            starItemModelIndex = position;
            // Kept so that a people row's long-press removal can also remove its model from this
            // header's children.
            starItemModel = (ItemModel.StarItemModel) itemModelList.get(position);
        }
    }

    /**
     * 部门item
     */
    private class DepartmentItemHolder extends LinkItemHolder {

        DepartmentItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(final int position) {
            // The base bind sets name, icon, divider and badge. The listener installed below then
            // replaces the model's click listener.
            super.update(position);
            final ItemModel.DepartmentItemModel model = (ItemModel.DepartmentItemModel) itemModelList.get(position);
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns the organization path into breadcrumb nodes of name and id, in list
                    // order, for OrganizationActivity.
                    List<OrganizationPathInfo> pathInfoList = model.getPathInfoList();
                    ArrayList<CrumbView.CrumbNode> list = new ArrayList<>();
                    for (OrganizationPathInfo info : pathInfoList) {
                        CrumbView.CrumbNode node = new CrumbView.CrumbNode(info.getName(), info.getId());
                        list.add(node);
                    }
                    Intent intent = new Intent(context, OrganizationActivity.class);
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, list);
                    intent.putExtra(Const.FROM_MY_ORGANIZE, false);
                    intent.putExtra(Const.CONTACT_SELECTABLE, model.isContactSelectable());
                    intent.putExtra(Const.TARGET_ID, model.getTargetId());
                    intent.putExtra(Const.CONVERSATION_TYPE, model.getConversationType());
                    // Started from the item's context without a request code, so no result comes
                    // back to the fragment.
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 我的组织的item
     */
    private class OrganizeItemHolder extends ExpandItemHolder {
        OrganizeItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setDividerLayout(ItemModel model, int position) {
            ItemModel.OrganizeItemModel organizeItemModel = (ItemModel.OrganizeItemModel) model;
            // Before a divider the line hides, as in the default rule. Otherwise an expanded
            // header aligns the line to the left of the text, and a collapsed one stretches it to
            // the right edge.
            if ((position + 1) < itemModelList.size() && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                if (organizeItemModel.isExpand) {
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.rce_ll_text);
                } else {
                    // Anchor 0 clears an ALIGN_LEFT rule left on the recycled params by an earlier
                    // expanded bind, so ALIGN_PARENT_RIGHT can apply.
                    layoutParams.addRule(RelativeLayout.ALIGN_LEFT, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                divider.setLayoutParams(layoutParams);
                divider.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 联系人Item
     */
    private class PeopleItemHolder extends ImageListItemHolder {
        private Context mContext;

        PeopleItemHolder(View itemView) {
            super(itemView);
            mContext = itemView.getContext();
            detail.setVisibility(View.GONE);
            // People rows never use the detail text or the button.
            imgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(final int pos) {
            final ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(pos);
            //设置名称，有备注时优先显示备注
            if (!TextUtils.isEmpty(model.alias)) {
                name.setText(model.alias);
            } else {
                name.setText(model.name);
            }
            //设置头像
            String porUrl = model.portraitUrl;
            // With no portrait URL the avatar comes from the id and name overload; otherwise the
            // URL is loaded. Both fall back to the default portrait.
            if (TextUtils.isEmpty(porUrl)) {
                //显示用户的名称，没有头像时用这个
                portrait.setAvatar(model.id, model.name, R.drawable.rc_default_portrait);
            } else {
                //加载头像
                portrait.setAvatar(porUrl, R.drawable.rc_default_portrait);
            }

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A model with its own listener reports id, name and portrait to it. Otherwise
                    // the user detail screen opens for VIEW_USER_DETAIL with the bind-time
                    // position. update(int, String, String) re-checks the id at an index, so a
                    // position that has since shifted returns false instead of renaming another
                    // row.
                    if (model.onContactItemClickListener != null) {
                        model.onContactItemClickListener.onClick(model.id, model.name, model.portraitUrl);
                    } else {
                        Intent intent;
                        intent = new Intent(fragment.getContext(), UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, model.id);
                        intent.putExtra(Const.POSITION, pos);
                        fragment.startActivityForResult(intent, IntentRequestCode.VIEW_USER_DETAIL);
                    }
                }
            });

            mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Rows with their own listener consume the long press without showing the
                    // menu.
                    if (model.onContactItemClickListener != null) {
                        return true;
                    }
                    // The menu has one option, so the clicked index is not checked.
                    String[] items = {v.getContext().getResources().getString(R.string.rce_options_remove_from_contacts_list)};
                    final OptionsPopupDialog optionsPopupDialog = OptionsPopupDialog.newInstance(v.getContext(), items);
                    optionsPopupDialog.setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                            //移除星标联系人
                            UserTask.getInstance().deleteStarContact(model.id, new BooleanResultCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    // The row is looked up by its model, so rows that moved
                                    // before the callback do not matter.
                                    int index = itemModelList.indexOf(model);
                                    // Removes the row from the flat list and from the star
                                    // header's children, in step, so a later collapse of that
                                    // header removes one row fewer. starItemModel is the star
                                    // header bound most recently.
                                    itemModelList.remove(index);
                                    starItemModel.subItemList.remove(model);
                                    notifyItemRemoved(index);
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.rce_delete_fav_contact_success), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onFalseOnUiThread(RceErrorCode errorCode) {
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.rce_delete_fav_contact_fail), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).show();
                    return true;
                }
            });
            setDividerLayout(model, pos);
        }


        @Override
        protected void setDividerLayout(ItemModel model, int position) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) divider.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.rce_portrait);
            divider.setLayoutParams(lp);
        }
    }

    /**
     * 被邀请Item
     */
    private class InvitedItemHolder extends ExpandItemHolder {

        InvitedItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(int position) {
            super.update(position);
            invitedItemModelIndex = position;
            invitedItemModel = (ItemModel.InvitedItemModel) itemModelList.get(position);
        }
    }


    /**
     * 可展开的item
     */
    private abstract class ExpandItemHolder extends ImageListItemHolder {

        ExpandItemHolder(final View itemView) {
            super(itemView);
            // Detail is hidden, but the button is kept to show the expand arrow.
            detail.setVisibility(View.GONE);
        }

        @Override
        void update(final int position) {
            final ItemModel.ExpandItemModel model = (ItemModel.ExpandItemModel) itemModelList.get(position);
            // Without a model icon, the my-organization icon is the fallback.
            if (model.defaultIconId != 0) {
                portrait.setAvatar(model.portraitUrl, model.defaultIconId);
            } else {
                portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_my_organize);
            }
            name.setText(model.name);
            imgBtn.setImageResource(R.drawable.rce_ic_down_arrow);
            // An expanded header binds with the arrow turned to -180 almost at once. A collapsed
            // one cancels any running animation and snaps to 0, because a recycled view may still
            // carry another header's rotation.
            if (model.isExpand) {
                imgBtn.animate().setDuration(10).rotation(-180).start();
            } else {
                imgBtn.animate().cancel();
                imgBtn.setRotation(0);
            }
            if (!model.isSupportExpand) {
                imgBtn.setVisibility(View.GONE);
            } else {
                imgBtn.setVisibility(View.VISIBLE);
            }
            setDividerLayout(model, position);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Headers that cannot expand act as links, but only organization rows
                    // navigate. Clicks on other non-expandable headers do nothing.
                    if (!model.isSupportExpand) {
                        if (model instanceof ItemModel.OrganizeItemModel) {
                            ItemModel.OrganizeItemModel organizeItemModel = (ItemModel.OrganizeItemModel) model;
                            List<OrganizationPathInfo> pathInfoList = organizeItemModel.getPathInfoList();
                            ArrayList<CrumbView.CrumbNode> list = new ArrayList<>();
                            for (OrganizationPathInfo info : pathInfoList) {
                                CrumbView.CrumbNode node = new CrumbView.CrumbNode(info.getName(), info.getId());
                                list.add(node);
                            }
                            Intent intent = new Intent(context, OrganizationActivity.class);
                            intent.putParcelableArrayListExtra(Const.CRUMB_DATA, list);
                            intent.putExtra(Const.FROM_MY_ORGANIZE, false);
                            intent.putExtra(Const.CONTACT_SELECTABLE, organizeItemModel.isContactSelectable());
                            intent.putExtra(Const.TARGET_ID, organizeItemModel.getTargetId());
                            intent.putExtra(Const.CONVERSATION_TYPE, organizeItemModel.getConversationType());
                            context.startActivity(intent);
                        }
                    } else {
                        doExpand(model);
                    }
                }
            });

        }

        private void doExpand(ItemModel.ExpandItemModel model) {
            // Uses the current adapter position, not the bind position, because expanding or
            // collapsing headers above this one may have moved it.
            int index = getAdapterPosition() + 1;
            if (!model.isExpand) {// 未展开，需要展开
                imgBtn.animate().setDuration(500).rotation(-180).start();
                // Inserts the children in order directly after the header. For example, with the
                // header at 4 and 3 children, they land at 5, 6 and 7, and the notified range is
                // (5, 3).
                for (ItemModel dModel : model.subItemList) {
                    itemModelList.add(index, dModel);
                    index++;
                }
                notifyItemRangeInserted(getAdapterPosition() + 1, model.subItemList.size());
            } else {// 已展开，需要收起
                imgBtn.animate().setDuration(500).rotation(0).start();
                // Removes at the same index once per child, because each removal shifts the next
                // child into that slot. The children must still be directly below the header, and
                // subItemList must still match the rows that were inserted.
                for (int i = 0, indexL = model.subItemList.size(); i < indexL; i++) {
                    itemModelList.remove(index);
                }
                notifyItemRangeRemoved(getAdapterPosition() + 1, model.subItemList.size());
            }
            // The flag flips after the list change, so setDividerLayout sees the new state; an
            // organization header realigns its line for expanded or collapsed.
            model.isExpand = !model.isExpand;
            setDividerLayout(model, getAdapterPosition());
        }
    }
}
