/*
 * Backs the friend picker list: each row shows a friend's portrait, name and a check mark whose
 * state mirrors the shared map from SelectContactActivity.getSelectedList(). init must run before
 * any other call, because it creates the data list and captures the activity and the flags.
 * Tapping a row toggles its ContactModel between NONE and BLUE_CHECKED. The tap then adds or
 * removes a SelectedContactInfo in the shared map and tells SelectFriendActivity to refresh its
 * summary. GRAY_CHECKED rows are disabled and do not toggle.
 */
package cn.rongcloud.rce.ui.contact;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectFriendAdapter extends RecyclerView.Adapter<SelectFriendAdapter.ItemViewHolder> {
    private SelectFriendActivity activity;
    private List<ContactModel> datas;
    private LayoutInflater inflater;
    private boolean fromForwardMore;
    private boolean createNewChat;
    /**
     * Selection cap, applied only when forwarding without creating a new chat.
     */
    private static final int MAX_COUNT = 10;

    public void init(SelectFriendActivity activity, boolean fromForwardMore, boolean createNewChat) {
        this.fromForwardMore = fromForwardMore;
        this.createNewChat = createNewChat;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        datas = new ArrayList<>();
        // Read once here, so a later change to the feature does not affect rows created by this
        // adapter.
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    public void setDatas(List<ContactModel> data) {
        // Replaces the whole list. The given models are copied into datas, so later changes to the
        // caller's list do not show here.
        datas.clear();
        datas.addAll(data);
        notifyDataSetChanged();
    }

    private boolean isOpenWaterMark;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.rce_check_contact_item, null);
        ItemViewHolder holder = new ItemViewHolder(view);
        if (isOpenWaterMark) {
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ContactModel contactModel = datas.get(position);
        holder.bind(contactModel);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Re-derives every row's check type from the shared map. It is used after the selection was
     * edited on another screen.
     */
    public void updateSelectedCheckType() {
        for (ContactModel model : datas) {
            model.checkType = getContactCheckType(model);
        }

        notifyDataSetChanged();
    }

    /**
     * Same rule as the activity: a matching id gives BLUE_CHECKED when checkable and GRAY_CHECKED
     * otherwise; no match gives NONE.
     */
    private ContactCheckType getContactCheckType(ContactModel model) {
        Collection<SelectedContactInfo> selectedList = SelectContactActivity.getSelectedList().values();
        for (SelectedContactInfo info : selectedList) {
            if (info.getId().equals(model.getId())) {
                return info.isCheckable() ? ContactCheckType.BLUE_CHECKED
                        : ContactCheckType.GRAY_CHECKED;
            }
        }

        return ContactCheckType.NONE;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private AsyncImageView portraitImageView;
        private TextView titleTextView;
        private ImageView checkBox;
        private ImageView deleteImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkBox = (ImageView) itemView.findViewById(R.id.rce_checkbox);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
        }

        public void bind(final ContactModel contactModel) {

            // Without a portrait URL, the avatar is drawn from the id and name, with the default
            // portrait as a fallback.
            if (TextUtils.isEmpty(contactModel.portrait)) {
                portraitImageView.setAvatar(contactModel.getId(), contactModel.name, R.drawable.rc_default_portrait);
            } else {
                portraitImageView.setAvatar(Uri.parse(contactModel.portrait));
            }

            titleTextView.setText(contactModel.name);
            deleteImageView.setVisibility(View.GONE);

            if (contactModel.checkType == ContactCheckType.GRAY_CHECKED) {
                // Gray rows are disabled, so the view delivers no clicks to them and their state
                // cannot be toggled here.
                itemView.setEnabled(false);
                checkBox.setImageResource(R.drawable.rce_ic_checkbox_full_gray);
            } else {
                itemView.setEnabled(true);
                boolean isChecked = contactModel.checkType == ContactCheckType.BLUE_CHECKED;
                checkBox.setImageResource(isChecked ? R.drawable.rce_ic_checkbox_full : R.drawable.rce_ic_checkbox_none);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cap applies only when adding a row during a forward that does not create
                    // a new chat. The count is the map size minus one. With 11 entries it is 10,
                    // which reaches MAX_COUNT of 10, so a toast shows and nothing changes. With 10
                    // entries it is 9 and the add goes ahead.
                    if (!createNewChat && fromForwardMore && contactModel.checkType == ContactCheckType.NONE) {
                        int selectedContactCount = SelectContactActivity.getSelectedList().size() - 1;
                        if (selectedContactCount >= MAX_COUNT) {
                            Toast.makeText(activity, activity.getString(R.string.rce_forward_message_exceed_max_limit, MAX_COUNT), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Only NONE and BLUE_CHECKED reach here, so this flips between the two.
                    contactModel.checkType = (contactModel.checkType == ContactCheckType.NONE ? ContactCheckType.BLUE_CHECKED : ContactCheckType.NONE);
                    boolean isChecked = contactModel.checkType == ContactCheckType.BLUE_CHECKED;
                    checkBox.setImageResource(isChecked ? R.drawable.rce_ic_checkbox_full
                            : R.drawable.rce_ic_checkbox_none);

                    // A fresh info is built from the row on every tap; when the row is being
                    // checked, this object is the one stored in the map.
                    SelectedContactInfo checkInfo = new SelectedContactInfo();
                    checkInfo.setId(contactModel.getId());
                    checkInfo.setName(contactModel.name);
                    checkInfo.setPortraitUrl(contactModel.portrait);
                    checkInfo.setDepartName(contactModel.departName);
                    if (isChecked) {
                        // put replaces any entry with the same id and returns it, and that entry's
                        // checkable flag is then copied onto the new one. The activity refreshes
                        // its summary right after the put.
                        SelectedContactInfo pre = SelectContactActivity.getSelectedList().put(checkInfo.getId(), checkInfo);
                        activity.onResultItemClick(checkInfo.getId());
                        if (pre != null) {
                            checkInfo.setCheckable(pre.isCheckable());
                        }
                    } else {
                        // Removal depends on isCheckable() of the freshly built info, so its value
                        // comes from the SelectedContactInfo default.
                        if (checkInfo.isCheckable()) {
                            SelectContactActivity.getSelectedList().remove(checkInfo.getId());
                            activity.onResultItemClick(checkInfo.getId());
                        }
                    }
                }
            });
        }
    }
}
