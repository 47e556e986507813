/*
 * Binds favorite-group rows for MyGroupActivity. Each ItemModel's type picks the view type,
 * onCreateViewHolder builds a GroupItemHolder, and update fills in the name, portrait, member
 * count and a group-type tag. Portrait generation and group-info lookups are asynchronous, and
 * their callbacks write into the holder's views when they return. Tapping a row opens the group
 * conversation and closes the activity; long-pressing a custom group offers removal, which deletes
 * it through GroupTask and drops the row.
 */
package cn.rongcloud.rce.ui.contact;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.BooleanResultCallback;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

class MyGroupAdapter extends RecyclerView.Adapter<MyGroupAdapter.ItemHolder> {
    /**
     * Starts empty so getItemCount is 0 before data arrives; setItemModelList later replaces the
     * reference with the caller's list.
     */
    private ArrayList<ItemModel> itemModelList;
    private final MyGroupActivity activity;
    private boolean isOpenWaterMark;

    public MyGroupAdapter(MyGroupActivity activity) {
        this.itemModelList = new ArrayList<>();
        this.activity = activity;
        // Read once at construction; a later change to the watermark feature does not affect rows
        // created by this adapter.
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the model's own type value, which onCreateViewHolder switches on.
        return itemModelList.get(position).getType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        MyGroupAdapter.ItemHolder itemHolder = null;
        switch (viewType) {

            // group item view type
            case ItemModel.GroupItemModel.TYPE:
                View view = inflater.inflate(R.layout.rce_image_list_item, parent, false);
                itemHolder = new MyGroupAdapter.GroupItemHolder(view);
                break;

            default:
                break;
        }

        // With the watermark on, group rows switch to the rce_selector_item_hover_transparent
        // background, so they don't use the layout's default background over the watermark.
        if (isOpenWaterMark && itemHolder instanceof MyGroupAdapter.GroupItemHolder) {
            itemHolder.mainView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // All binding is delegated to the holder's update, which reads the model at this position
        // itself.
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    private class GroupItemHolder extends ItemHolder {
        /**
         * Decides whether long-press offers removal. It is written only by the group-info callback
         * in update, so it keeps its previous value (false for a new holder) until that lookup
         * returns.
         */
        private boolean customGroup;

        /**
         * The model this holder is currently bound to; asynchronous callbacks for another model are
         * ignored.
         */
        private ItemModel.GroupItemModel boundModel;

        GroupItemHolder(View view) {
            super(view);
            // Hidden for group rows at construction; update makes tvDetail visible again once it
            // holds the member count.
            cbCheckBox.setVisibility(View.GONE);
            tvDetail.setVisibility(View.GONE);
            ivImgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(final int position) {
            final ItemModel.GroupItemModel model = (ItemModel.GroupItemModel) itemModelList.get(position);
            boundModel = model;

            tvName.setText(model.name);

            // A portrait that already exists is loaded from its URL, with the group placeholder as
            // fallback. Otherwise the placeholder shows until one is generated for the group id
            // and set from the returned Uri on success.
            if (GroupTask.getInstance().isGroupPortraitExist(model.portraitUrl)) {
                aivPortrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_group_portrait);
            } else {
                aivPortrait.setImageResource(R.drawable.rce_ic_group_portrait);
                GroupTask.getInstance().generateAndRefreshGroupPortrait(model.id, new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        if (boundModel != model) {
                            return;
                        }
                        aivPortrait.setAvatar(uri);
                    }
                });
            }
            // Counts of 0 and 1 use the singular format string and all others the plural one, so 1
            // yields rce_member_count and 3 yields rce_member_count_plural.
            if (model.memberCount == 0 || model.memberCount == 1) {
                tvDetail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), model.memberCount));
            } else {
                tvDetail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), model.memberCount));
            }
            tvDetail.setVisibility(View.VISIBLE);

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the group chat using the model's id and name, then closes the group
                    // list.
                    IMTask.IMKitApi.startConversation(activity, Conversation.ConversationType.GROUP, model.id, model.name);
                    activity.finish();
                }
            });

            mainView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Non-custom groups, and custom ones whose info has not arrived yet, consume
                    // the long-press without showing any option.
                    if (!customGroup) {
                        return true;
                    }
                    String[] delete = new String[]{view.getContext().getResources().getString(R.string.rce_options_remove_from_contacts_list)};
                    OptionsPopupDialog.newInstance(view.getContext(), delete).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                            // The single option removes the group from favorites. Only a true
                            // result removes the bound model from the list and refreshes the
                            // whole list.
                            GroupTask.getInstance().deleteFavGroup(model.id, new BooleanResultCallback() {
                                @Override
                                public void onTrueOnUiThread() {
                                    itemModelList.remove(model);
                                    MyGroupAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    }).show();
                    // Returning true consumes the long-press, so no click is delivered after it.
                    return true;
                }
            });

            // A null GroupInfo, like a CUSTOM type, counts as a custom group: the tag is hidden
            // and removal is allowed. Department, company and all-staff groups show a tag and
            // cannot be removed here.
            GroupTask.getInstance().getGroupInfo(model.id, new SimpleResultCallback<GroupInfo>() {
                @Override
                public void onSuccessOnUiThread(GroupInfo groupInfo) {
                    if (boundModel != model) {
                        return;
                    }
                    if (groupInfo != null && !groupInfo.getType().equals(GroupInfo.GroupType.CUSTOM)) {
                        customGroup = false;
                        tvGroupType.setVisibility(View.VISIBLE);
                        if (groupInfo.getType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                            tvGroupType.setText(R.string.rce_group_tag_department);
                        } else if (groupInfo.getType().equals(GroupInfo.GroupType.COMPANY)) {
                            tvGroupType.setText(R.string.rce_group_tag_company);

                        } else if (groupInfo.getType().equals(GroupInfo.GroupType.ALL)) {
                            tvGroupType.setText(R.string.rce_group_tag_all);
                        }
                    } else {
                        customGroup = true;
                        tvGroupType.setVisibility(View.GONE);
                    }
                }
            });

            setDividerLayout(position);
        }

        private void setDividerLayout(int position) {
            // The divider is hidden when the next item is a DivideItemModel, and shown otherwise,
            // including on the last row. For example, with 3 items, position 2 checks 3 < 3, which
            // is false, so its divider is visible.
            if (position + 1 < itemModelList.size() && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Looks up the shared row views from rce_image_list_item once per holder; subclasses decide
     * which of them to show and implement update to bind a position.
     */
    abstract class ItemHolder extends RecyclerView.ViewHolder {
        protected View mainView;
        protected CheckBox cbCheckBox;
        protected AsyncImageView aivPortrait;
        protected TextView tvName;
        protected TextView tvDetail;
        protected ImageView ivImgBtn;
        protected View divider;
        protected TextView tvGroupType;

        ItemHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            cbCheckBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            aivPortrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            tvName = (TextView) itemView.findViewById(R.id.rce_title);
            tvDetail = (TextView) itemView.findViewById(R.id.rce_detail);
            ivImgBtn = (ImageView) itemView.findViewById(R.id.rce_delete);
            divider = itemView.findViewById(R.id.rce_divider);
            tvGroupType = (TextView) itemView.findViewById(R.id.my_group_type);
        }

        abstract void update(int position);

    }

    void setItemModelList(ArrayList<ItemModel> itemModelList) {
        // Stores the caller's list reference directly and redraws every row.
        this.itemModelList = itemModelList;
        this.notifyDataSetChanged();
    }
}
