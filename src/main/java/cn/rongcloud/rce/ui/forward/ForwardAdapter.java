/*
 * Backs the forward-target list with a RecyclerView adapter over one list of ListItemModel
 * entries, where each entry's subclass picks both the row layout and its holder. getItemViewType
 * returns the layout resource itself, so onCreateViewHolder inflates that id directly and maps it
 * to a divider, select or recent-contact holder. onBindViewHolder then calls the holder's update,
 * which reads the same list by position and casts the entry to the matching model. Contact rows
 * ask the owning ForwardActivity for multi-select state on every bind. A watermark flag, read once
 * at construction, decides whether non-divider rows get a transparent hover background.
 */
package cn.rongcloud.rce.ui.forward;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ForwardAdapter extends RecyclerView.Adapter{
    /**
     * Read once in the constructor, so a later change to the feature setting does not reach rows
     * created by this adapter.
     */
    private boolean isOpenWaterMark ;
    /**
     * Asked for isMulti on every contact-row bind and used for resources when holders are created.
     */
    private ForwardActivity activity;
    /**
     * Shared by getItemViewType and every holder's update; setModelList replaces it wholesale.
     */
    private List<ListItemModel> modelList;

    public static class ListItemModel {
        /**
         * Package-private so subclass constructors can assign it directly.
         */
        String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class RecentContactModel extends ListItemModel {
        private String portraitUri;
        private String name;
        private int defaultIcon;
        private View.OnClickListener listener;
        /**
         * Drawn only while the activity is in multi-select mode; otherwise the flag is kept but
         * the checkbox stays hidden.
         */
        private boolean isChecked = false;
        private Conversation.ConversationType conversationType;
        private GroupInfo.GroupType groupType;

        public RecentContactModel() {

        }

        /**
         * Takes defaultIcon as given; unlike setConversationType, it does not derive the icon from
         * the type.
         */
        public RecentContactModel(String id, String name, String portraitUri, int defaultIcon, Conversation.ConversationType conversationType, View.OnClickListener listener) {
            this.id = id;
            this.name = name;
            this.portraitUri = portraitUri;
            this.defaultIcon = defaultIcon;
            this.conversationType = conversationType;
            this.listener = listener;
        }

        public String getPortraitUri() {
            return this.portraitUri;
        }

        public void setPortraitUri(String portraitUri) {
            this.portraitUri = portraitUri;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getDefaultIcon() {
            return defaultIcon;
        }

        public void setDefaultIcon(int defaultIcon) {
            this.defaultIcon = defaultIcon;
        }

        public View.OnClickListener getListener() {
            return this.listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public Conversation.ConversationType getConversationType() {
            return conversationType;
        }

        /**
         * Also overwrites defaultIcon: GROUP gives the group portrait and any other type gives the
         * default portrait, so a later setDefaultIcon call is needed to keep a custom icon. The
         * argument must be non-null because equals is called on it.
         */
        public void setConversationType(Conversation.ConversationType conversationType) {
            this.conversationType = conversationType;
            defaultIcon = (conversationType.equals(Conversation.ConversationType.GROUP) ? R.drawable.rce_ic_group_portrait : R.drawable.rce_default_portrait);
        }

        public GroupInfo.GroupType getGroupType() {
            return groupType;
        }

        public void setGroupType(GroupInfo.GroupType groupType) {
            this.groupType = groupType;
        }
    }

    /**
     * A labelled clickable row with no portrait or checkbox, rendered by SelectContactViewHolder.
     */
    public static class SelectModel extends ListItemModel {
        private String name;
        private View.OnClickListener listener;

        public SelectModel() {

        }

        public SelectModel(String name, View.OnClickListener listener) {
            this.name = name;
            this.listener = listener;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public View.OnClickListener getListener() {
            return this.listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Carries no data; it only selects the divider layout, whose holder binds nothing.
     */
    public static class DividerModel extends ListItemModel {

        public DividerModel() {

        }
    }

    /**
     * update is given the adapter position and looks its model up in modelList, rather than being
     * handed the model.
     */
    abstract public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void update(int position);
    }

    public class DividerViewHolder extends ItemViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void update(int position) {
        }
    }

    public class RecentContactViewHolder extends ItemViewHolder {
        private TextView nameTextView;
        private AsyncImageView portraitImageView;
        private TextView departIconImage;
        private ImageView checkBox;
        private View view;

        /**
         * The delete control and the checkbox start hidden; update shows the checkbox again on
         * each bind while the activity is in multi-select mode.
         */
        public RecentContactViewHolder(View view) {
            super(view);
            checkBox = (ImageView) view.findViewById(R.id.rce_checkbox);
            portraitImageView = (AsyncImageView) view.findViewById(R.id.rce_portrait);
            nameTextView = (TextView) view.findViewById(R.id.rce_title);
            departIconImage = (TextView) view.findViewById(R.id.rce_depart_icon);
            view.findViewById(R.id.rce_delete).setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            this.view = view;
        }

        @Override
        public void update(int position) {
            RecentContactModel model = (RecentContactModel) modelList.get(position);
            portraitImageView.setAvatar(model.getPortraitUri(), model.getDefaultIcon());
            // An empty name clears the text, so a recycled holder never shows the name of an
            // earlier contact.
            if (!TextUtils.isEmpty(model.getName())) {
                nameTextView.setText(model.getName());
            } else {
                nameTextView.setText("");
            }

            // DEPARTMENT, COMPANY and ALL groups show a text tag; any other group type, or none at
            // all, hides it so a recycled row drops an old tag.
            if (model.getGroupType() != null) {
                if (model.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    departIconImage.setVisibility(View.VISIBLE);
                    departIconImage.setText(R.string.rce_group_tag_department);
                } else if (model.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
                    departIconImage.setVisibility(View.VISIBLE);
                    departIconImage.setText(R.string.rce_group_tag_company);
                } else if(model.getGroupType().equals(GroupInfo.GroupType.ALL)) {
                    departIconImage.setVisibility(View.VISIBLE);
                    departIconImage.setText(R.string.rce_group_tag_all);
                } else {
                    departIconImage.setVisibility(View.GONE);
                }
            } else {
                departIconImage.setVisibility(View.GONE);
            }
            // Each bind resets the click listener, possibly to null, so a recycled row never keeps
            // an earlier model's handler.
            view.setOnClickListener(model.getListener());

            // Multi mode is read from the activity at bind time, so switching modes only shows or
            // hides checkboxes after rows are rebound, for example through a data-set change
            // notification.
            if (activity.isMulti()) {
                checkBox.setVisibility(View.VISIBLE);
                if (model.isChecked()) {
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_full);
                } else {
                    checkBox.setImageResource(R.drawable.rce_ic_checkbox_none);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }

    public class SelectContactViewHolder extends ItemViewHolder {
        private View mainView ;
        private TextView nameTextView;
        private View view;

        public SelectContactViewHolder(View view) {
            super(view);
            nameTextView = (TextView) view.findViewById(R.id.tv_title);
            this.view = view;
            this.mainView = view ;
        }

        @Override
        public void update(int position) {
            SelectModel model = (SelectModel) modelList.get(position);
            nameTextView.setText(model.getName());
            view.setOnClickListener(model.getListener());
        }
    }

    public ForwardAdapter(ForwardActivity activity) {
        this.activity = activity;
        modelList = new ArrayList<>();
        isOpenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the layout id as the view type keeps the mapping from type to layout in one place.
        ListItemModel model = modelList.get(position);
        if (model instanceof DividerModel) {
            return R.layout.rce_item_forward_message_divider;
        } else if (model instanceof SelectModel) {
            return R.layout.rce_item_forward_message_select;
        } else if (model instanceof RecentContactModel) {
            return R.layout.rce_check_contact_item;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is a layout resource id from getItemViewType, so it can be inflated directly.
        View view = inflater.inflate(viewType, parent, false);
        RecyclerView.ViewHolder holder = null;
        if (viewType == R.layout.rce_item_forward_message_divider) {
            holder = new DividerViewHolder(view);
        } else if (viewType == R.layout.rce_item_forward_message_select) {
            holder = new SelectContactViewHolder(view);
        } else if (viewType == R.layout.rce_check_contact_item) {
            holder = new RecentContactViewHolder(view);
        }
        // Dividers keep their own background; every other row gets the transparent hover selector
        // while the watermark feature is on.
        if(isOpenWaterMark && !(holder instanceof DividerViewHolder)){
            holder.itemView.setBackground(activity.getResources().getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    /**
     * Every holder built by onCreateViewHolder extends ItemViewHolder, so the cast holds for its
     * rows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemViewHolder) holder).update(position);
    }

    @Override
    public int getItemCount() {
        // Treats a null list, which setModelList can set, as empty.
        return modelList != null ? modelList.size() : 0;
    }

    public List<ListItemModel> getModelList() {
        return modelList;
    }

    /**
     * Swaps the reference only; the caller must notify the adapter so RecyclerView asks again for
     * counts and types.
     */
    public void setModelList(List<ListItemModel> modelList) {
        this.modelList = modelList;
    }
}
