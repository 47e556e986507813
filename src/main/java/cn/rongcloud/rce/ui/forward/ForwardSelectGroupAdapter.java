/*
 * Shows the group rows of the forward selection page in a RecyclerView. Each row is backed by a
 * ForwardGroupModel that carries its display data, click listener and multi-select state. The
 * owning activity builds the models, hands them over through setModelList and flips their checked
 * flag. The view holder reads the model afresh on every bind, so one notifyDataSetChanged after a
 * change redraws everything. Binding also fills in a missing group portrait by generating one and
 * writing the new URI back into the model.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发选择群组
 */
public class ForwardSelectGroupAdapter extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by setModelList, which holds the caller's list instance directly rather
     * than copying it.
     */
    private List<ForwardGroupModel> modelList;
    private boolean isOpenWaterMark;
    private Context context;

    public ForwardSelectGroupAdapter(Context context) {
        this.context = context;
        modelList = new ArrayList<>();
        // The watermark flag is read once here, so a later change to the setting does not affect
        // an adapter that already exists.
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rce_image_list_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ForwardGroupViewHolder(view);
        // The instanceof test always passes for a freshly created holder, so only the watermark
        // flag decides whether rows get the transparent hover background.
        if (isOpenWaterMark && viewHolder instanceof ForwardGroupViewHolder) {
            viewHolder.itemView.setBackground(context.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ForwardGroupViewHolder instances are created, so every bind goes through update
        // with the adapter position.
        if (holder instanceof ForwardGroupViewHolder) {
            ForwardGroupViewHolder forwardGroupViewHolder = (ForwardGroupViewHolder) holder;
            forwardGroupViewHolder.update(position);
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public List<ForwardGroupModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<ForwardGroupModel> modelList) {
        this.modelList = modelList;
        notifyDataSetChanged();
    }

    /**
     * Mutable row model without an equals override, so list lookups match the same instance only.
     * conversationType is set only by the six-argument constructor or its setter; the activity's
     * group rows leave it null.
     */
    public static class ForwardGroupModel {
        private String id;
        private String name;
        private String portraitUri;
        private android.view.View.OnClickListener listener;
        private int defaultIcon;
        private io.rong.imlib.model.Conversation.ConversationType conversationType;
        private int memberCnt;
        /**
         * Defaults to false, so rows built without setMulti keep their checkbox hidden.
         */
        private boolean isMulti = false;
        private boolean isChecked = false;
        /**
         * Read by the view holder to choose the tag label, and by the activity's confirm dialog.
         */
        private GroupInfo.GroupType groupType;

        public ForwardGroupModel() {
        }

        public ForwardGroupModel(String id, String name, String portraitUri) {
            this.id = id;
            this.name = name;
            this.portraitUri = portraitUri;
        }

        public ForwardGroupModel(String id, String name, String portraitUri, int defaultIcon,
                                 Conversation.ConversationType conversationType, View.OnClickListener listener) {
            this.id = id;
            this.name = name;
            this.portraitUri = portraitUri;
            this.defaultIcon = defaultIcon;
            this.conversationType = conversationType;
            this.listener = listener;
        }

        public int getDefaultIcon() {
            return defaultIcon;
        }

        public void setDefaultIcon(int defaultIcon) {
            this.defaultIcon = defaultIcon;
        }

        public boolean isMulti() {
            return isMulti;
        }

        public void setMulti(boolean multi) {
            isMulti = multi;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
        }

        public GroupInfo.GroupType getGroupType() {
            return groupType;
        }

        public void setGroupType(GroupInfo.GroupType type) {
            this.groupType = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPortraitUri() {
            return portraitUri;
        }

        public void setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getMemberCnt() { return memberCnt; }

        public void setMemberCnt(int cnt) { memberCnt = cnt; }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

    public class ForwardGroupViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private AsyncImageView portraitImageView;
        private TextView nameTextView;
        private TextView detailTextView;
        private CheckBox checkBox;
        private TextView imgGroupType;
        private ForwardGroupModel boundModel;

        /**
         * The delete button is always hidden and the checkbox starts hidden; update reveals the
         * checkbox only for multi-select models.
         */
        public ForwardGroupViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            nameTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            imgGroupType = (TextView) itemView.findViewById(R.id.my_group_type);
            View delete = itemView.findViewById(R.id.rce_delete);
            delete.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            view = itemView;
        }

        public void update(int position) {
            final ForwardGroupModel model = modelList.get(position);
            boundModel = model;
            // When no portrait exists for the stored URI, one is generated for the group id. The
            // callback sets it on this holder's image view and saves the URI in the model, so
            // later binds take the else branch with the default icon as fallback.
            if (!GroupTask.getInstance().isGroupPortraitExist(model.getPortraitUri())) {
                portraitImageView.setImageResource(model.getDefaultIcon());
                GroupTask.getInstance().generateAndRefreshGroupPortrait(model.getId(), new SimpleResultCallback<Uri>() {
                    @Override
                    public void onSuccessOnUiThread(Uri uri) {
                        if (boundModel == model) {
                            portraitImageView.setAvatar(uri);
                        }
                        model.setPortraitUri(uri.toString());
                    }
                });
            } else {
                portraitImageView.setAvatar(model.getPortraitUri(), model.getDefaultIcon());
            }

            // The title is cut at its first '(' so the count text appended after it is dropped: a
            // name such as "Sales(12)" shows "Sales". The member count is shown separately in the
            // detail line.
            if (model.getName().contains("(")) {
                nameTextView.setText(model.getName().substring(0, model.getName().indexOf("(")));
            } else {
                nameTextView.setText(model.getName());
            }
            detailTextView.setText(String.format(itemView.getContext().getString(R.string.rce_member_count), model.getMemberCnt()));

            // Department, company and all-staff groups get a visible tag; any other type hides it
            // so a recycled row does not keep a stale tag.
            if (model.getGroupType() == GroupInfo.GroupType.DEPARTMENT) { // 部门群
                imgGroupType.setVisibility(View.VISIBLE);
                imgGroupType.setText(R.string.rce_group_tag_department);
            } else if (model.getGroupType() == GroupInfo.GroupType.COMPANY) {// 公司群
                imgGroupType.setVisibility(View.VISIBLE);
                imgGroupType.setText(R.string.rce_group_tag_company);
            } else if (model.getGroupType() == GroupInfo.GroupType.ALL) { // 全体群
                imgGroupType.setVisibility(View.VISIBLE);
                imgGroupType.setText(R.string.rce_group_tag_all);
            } else { // 普通群
                imgGroupType.setVisibility(View.GONE);
            }

            // The listener is set on every bind because rows are recycled, and a null listener
            // clears the handler left by the previous row.
            view.setOnClickListener(model.getListener());

            // The checked state is drawn by swapping the checkbox background drawable rather than
            // through CheckBox.setChecked.
            if(model.isMulti){
                checkBox.setVisibility(View.VISIBLE);
                if(model.isChecked()){
                    checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_full);
                }else{
                    checkBox.setBackgroundResource(R.drawable.rce_ic_checkbox_none);
                }
            }else{
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
