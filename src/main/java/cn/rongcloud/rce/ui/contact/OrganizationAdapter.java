/*
 * Turns the flat row list built by OrganizationActivity into RecyclerView rows of four kinds:
 * dividers, category headers, company or department entries, and people. getItemViewType returns
 * each model's getType value, and onCreateViewHolder picks the holder class from it. Each holder's
 * update then reads its model from itemModelList by position. Department taps open a deeper
 * OrganizationActivity with an extended copy of the activity's crumb path. Person taps either hand
 * the contact to the card listener or open the user details. The update methods let the activity's
 * event handlers change one person row in place.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.IntentRequestCode;
import cn.rongcloud.rce.ui.utils.Const;
import cn.rongcloud.rce.ui.widget.CrumbView;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;

/**
 * 组织结构RecyclerView adapter
 */
class OrganizationAdapter extends RecyclerView.Adapter<OrganizationAdapter.ItemHolder> {
    /**
     * Used to start pages, to copy the crumb path, and to finish the task once a contact is
     * picked.
     */
    private final OrganizationActivity activity;
    /** 是否开启水印 */
    private boolean isOpenWaterMark;

    public OrganizationAdapter(OrganizationActivity activity) {
        this.activity = activity;
        // The flag is read once, when the adapter is built.
        this.isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    /**
     * Replaced as a whole by setItemModelList, and holders read it by adapter position.
     */
    private ArrayList<ItemModel> itemModelList = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return itemModelList.get(position).getType();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;

        View itemView;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view-type numbers must agree with the models' getType values, because each holder
        // casts its model to one concrete class. For example, a row of type 8 is read as a
        // CategoryItemModel.
        switch (viewType) {
            case ItemModel.DivideItemModel.TYPE:
                itemView = inflater.inflate(R.layout.rce_item_divider_20, parent, false);
                holder = new DivideItemHolder(itemView);
                break;
            case ItemModel.CategoryItemModel.TYPE:
                itemView = inflater.inflate(R.layout.rce_item_contact_category, parent, false);
                holder = new CategoryItemHolder(itemView);
                break;
            case ItemModel.TeamItemModel.TYPE:
                itemView = inflater.inflate(R.layout.rce_image_list_item, parent, false);
                holder = new TeamItemHolder(itemView);
                break;
            case ItemModel.PeopleItemModel.TYPE:
                itemView = inflater.inflate(R.layout.rce_image_list_item, parent, false);
                holder = new PeopleItemHolder(itemView);
                break;

            default:
                break;
        }
        // With the watermark on, every row except dividers gets the transparent hover selector as
        // its background, so the watermark drawn behind the list shows through.
        if (isOpenWaterMark && !(holder instanceof DivideItemHolder)) {
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.update(position);
    }

    @Override
    public int getItemCount() {
        return itemModelList.size();
    }

    void setItemModelList(ArrayList<ItemModel> itemModelList) {
        // The list is kept by reference, not copied.
        this.itemModelList = itemModelList;
        notifyDataSetChanged();
    }

    /**
     * 联系人备注修改，更新这个position中数据
     */
    public void update(int position, String alias) {
        // Precondition: the row at this position must be a person row, because it is cast to
        // PeopleItemModel.
        if (position != -1 && itemModelList.size() > 0) {
            ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);
            model.alias = alias;
            notifyItemChanged(position);
        }
    }

    public void update(int position, StaffInfo staffInfo) {
        if (position != -1 && itemModelList.size() > 0) {
            ItemModel userModel = itemModelList.get(position);
            // Only a person row with the same user id is changed, so a position that now points at
            // a different row is ignored.
            if (userModel instanceof ItemModel.PeopleItemModel
                    && userModel.id.equals(staffInfo.getUserId())) {
                userModel.name = staffInfo.getName();
                userModel.alias = staffInfo.getAlias();
                userModel.portraitUrl = staffInfo.getPortraitUrl();
                notifyItemChanged(position);
            }
        }
    }

    private class DivideItemHolder extends ItemHolder {

        DivideItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        void update(int position) {

        }
    }

    private class CategoryItemHolder extends ItemHolder {
        private TextView nameTextView;

        private CategoryItemHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.tv_category_name);
        }

        @Override
        void update(int position) {
            ItemModel.CategoryItemModel model = (ItemModel.CategoryItemModel) itemModelList.get(position);
            nameTextView.setText(model.name);
        }
    }

    private class TeamItemHolder extends ImageListItemHolder {

        TeamItemHolder(View itemView) {
            super(itemView);
            // Department rows show no checkbox or delete button, and the detail line is used only
            // for member counts.
            checkBox.setVisibility(View.GONE);
            imgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(int position) {
            final ItemModel.TeamItemModel model = (ItemModel.TeamItemModel) itemModelList.get(position);
            name.setText(model.name);
            // A count of 0 or 1 hides the detail line; for example, a count of 5 fills the plural
            // member-count text with 5.
            if (model.memberCount == 0 || model.memberCount == 1) {
                detail.setVisibility(View.GONE);
            } else {
                detail.setVisibility(View.VISIBLE);
                detail.setText(String.format(itemView.getContext().getString(R.string.rce_member_count_plural), model.memberCount));
            }
            if (model.isCompany) {
                portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_my_organize);
            } else {
                portrait.setAvatar(model.portraitUrl, R.drawable.rce_ic_tab_team);
            }
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copying keeps the current page's path intact. The new page gets the path
                    // with this department appended; for example, root, A becomes root, A, B.
                    ArrayList<CrumbView.CrumbNode> crumbNodeList = activity.cloneCrumbNodeList();
                    // Add one sub-node to crumb.
                    crumbNodeList.add(new CrumbView.CrumbNode(model.name, model.id));

                    // Switch to org-activity with new crumb data.
                    Intent intent = new Intent(activity, OrganizationActivity.class);
                    intent.putParcelableArrayListExtra(Const.CRUMB_DATA, crumbNodeList);
                    activity.startActivity(intent);
                }
            });
            setDividerLayout(position);
        }
        // 设置底部分割线是否显示
        private void setDividerLayout(int position) {
            // The bottom line is hidden when the next row is a divider, so two separators do not
            // stack. The last row in the list keeps its line.
            if (position + 1 < itemModelList.size() && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    private class PeopleItemHolder extends ImageListItemHolder {

        PeopleItemHolder(View itemView) {
            super(itemView);
            checkBox.setVisibility(View.GONE);
            detail.setVisibility(View.GONE);
            imgBtn.setVisibility(View.GONE);
        }

        @Override
        void update(final int position) {
            final ItemModel.PeopleItemModel model = (ItemModel.PeopleItemModel) itemModelList.get(position);
            // A non-empty alias is shown in place of the name.
            if (!TextUtils.isEmpty(model.alias)) {
                name.setText(model.alias);
            } else {
                name.setText(model.name);
            }
            String portraitUri = model.portraitUrl;
            // Without a portrait URL, the avatar is built from the id and name, with the default
            // portrait as fallback.
            if (TextUtils.isEmpty(portraitUri)) {
                portrait.setAvatar(model.id, model.name, R.drawable.rce_default_portrait);
            } else {
                portrait.setAvatar(portraitUri, R.drawable.rce_default_portrait);
            }

            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In contact-card mode, a tap reports the contact and closes all organization
                    // pages. Otherwise the user details open, with the row position passed along
                    // so that later alias and staff events can point back to this row.
                    if (model.onContactItemClickListener != null) {
                        model.onContactItemClickListener.onClick(model.id, model.name, model.portraitUrl);
                        ActivityCompat.finishAffinity(activity);
                    } else {
                        Intent intent = new Intent(activity, UserDetailActivity.class);
                        intent.putExtra(Const.USER_ID, model.id);
                        intent.putExtra(Const.POSITION, position);//携带点击联系人position
                        activity.startActivityForResult(intent, IntentRequestCode.VIEW_USER_DETAIL);
                    }
                }
            });
            // 设置底部分割线是否显示
            if (position + 1 < itemModelList.size() && itemModelList.get(position + 1) instanceof ItemModel.DivideItemModel) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    abstract class ItemHolder extends RecyclerView.ViewHolder {

        private ItemHolder(View itemView) {
            super(itemView);
        }

        abstract void update(int position);
    }

    private abstract class ImageListItemHolder extends ItemHolder {
        protected View mainView;
        protected CheckBox checkBox;
        protected AsyncImageView portrait;
        protected TextView name;
        protected TextView detail;
        protected ImageView imgBtn;
        protected View divider;

        /**
         * Looks up the views shared by the rce_image_list_item layout; subclasses hide the ones
         * they do not use.
         */
        ImageListItemHolder(View itemView) {
            super(itemView);
            mainView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            portrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            name = (TextView) itemView.findViewById(R.id.rce_title);
            detail = (TextView) itemView.findViewById(R.id.rce_detail);
            imgBtn = (ImageView) itemView.findViewById(R.id.rce_delete);

            divider = itemView.findViewById(R.id.rce_divider);
        }
    }
}
