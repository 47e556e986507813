/*
 * A BaseAdapter that shows search result models in one shared row layout, leaving the row content
 * and clicks to subclasses. getView inflates a row once and caches its child views in a ViewHolder
 * tag. bindViewHolder then resets the portrait and text opacity before calling the onBindView
 * hook. onCreateClickListener supplies the row's click handler. setModelList swaps the data and
 * refreshes, and summary mode caps the visible rows at three. The portrait helpers pick a group or
 * user avatar, generating one asynchronously when needed.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.contact.OnContactItemClickListener;
import cn.rongcloud.rce.ui.group.SelectContactActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ResultListAdapter extends BaseAdapter {

    protected Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getCount works before setModelList. setModelList then stores the
     * caller's list reference without copying it.
     */
    protected List<? extends ItemModel> itemModelList = new ArrayList<>();
    protected OnContactItemClickListener onContactItemClickListener;
    /**
     * Stored by setModelList; subclasses and getModeType read it.
     */
    protected int modeType;
    private boolean isSummary;
    /**
     * Starts empty; the setter swaps in the caller's list itself, and the getter hands back the
     * live list.
     */
    private ArrayList<String> selectedDeleteGroupMemberList = new ArrayList<>();
    private String targetIdOfContactCard;
    private Conversation.ConversationType conversationTypeOfContactCard;
    private boolean contactSelectable; // 判断是否可点击

    public ResultListAdapter(Context context) {
        // Adapters built without a flag show the full list.
        this(context, false);
    }

    public ResultListAdapter(Context context, boolean isSummary) {
        this.context = context;
        this.isSummary = isSummary;
        inflater = LayoutInflater.from(context);
    }

    public void setSummary(boolean isSummary) {
        this.isSummary = isSummary;
    }

    @Override
    public int getCount() {
        // In summary mode, 5 models show as 3 rows and 2 models as 2. setSummary does not refresh,
        // so a change shows on the next notifyDataSetChanged.
        return isSummary ?
                Math.min(itemModelList.size(), 3)
                : itemModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids identify slots rather than models and change when
        // the list changes.
        return position;
    }

    /**
     * Screen width in pixels, for subclasses that size views.
     */
    protected int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated with no parent and gets its ViewHolder as a tag. A recycled row
        // reuses the cached holder, skipping the findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rce_search_list_item, null);
            holder = new ViewHolder();
            holder.checkBox = (ImageView) convertView.findViewById(R.id.rce_checkbox);
            holder.portraitView = (AsyncImageView) convertView.findViewById(R.id.rce_portrait);
            holder.titleView = (TextView) convertView.findViewById(R.id.rce_title);
            holder.groupTypeView = (TextView) convertView.findViewById(R.id.iv_group_type);
            holder.groupNumberView = (TextView) convertView.findViewById(R.id.rce_group_number);
            holder.linearTitle = (LinearLayout) convertView.findViewById(R.id.linear_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.rce_time);
            holder.detailView = (TextView) convertView.findViewById(R.id.rce_detail);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.rce_delete);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_right_icon);
            holder.adminTagView = (TextView) convertView.findViewById(R.id.rce_group_search_admin_tag);
            holder.linearNextLevel = (LinearLayout) convertView.findViewById(R.id.rce_right_nextLevel_Container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs before the listener is attached, so onCreateClickListener sees the row
        // already filled.
        bindViewHolder(holder, position);

        // support customized onclick listener by
        // override method onCreateClickListener().
        View.OnClickListener listener = onCreateClickListener(convertView, position);
        // The listener is set on every bind, even when null, so a recycled row keeps no listener
        // from its previous position.
        convertView.setOnClickListener(listener);
        return convertView;
    }

    /**
     * The default returns no listener; subclasses override it to make rows clickable.
     */
    protected View.OnClickListener onCreateClickListener(View itemView, final int position) {
        return null;
    }

    /**
     * Replaces the data list and refreshes the view.
     * @param itemModelList the data list
     * @param modeType the display mode
     */
    public void setModelList(List<? extends ItemModel> itemModelList, int modeType) {
        this.itemModelList = itemModelList;
        this.modeType = modeType;
        notifyDataSetChanged();
    }

    private void bindViewHolder(ViewHolder holder, int position) {
        // support compatible mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.portraitView.setAlpha(255);
        } else {
            holder.portraitView.setImageAlpha(255);
        }
        holder.titleView.setAlpha(1.0f);
        holder.detailView.setAlpha(1.0f);
        // Opacity is reset first so onBindView can dim a row without that state leaking to later
        // rows.
        onBindView(holder, position);
    }

    protected void onBindView(ViewHolder holder, int position) {
    }

    public LinkedHashMap<String, SelectedContactInfo> getSelectedList() {
        // Returns SelectContactActivity's shared static map, so every adapter reads the same
        // selection.
        return SelectContactActivity.getSelectedList();
    }

    protected void setConversationPortraitUrl(String targetId, String targetName, String portraitUrl, int conversationType, final AsyncImageView portraitView) {
        // Only the GROUP conversation type takes the group path; every other type is treated as a
        // user.
        if (conversationType == Conversation.ConversationType.GROUP.getValue()) {
            setGroupPortraitUrl(targetId, portraitUrl, portraitView);
        } else {
            setUserPortraitUrl(targetId, targetName, portraitUrl, portraitView);
        }
    }

    protected void setUserPortraitUrl(String targetId, String targetName, String portraitUrl, final AsyncImageView portraitView) {
        // A null or empty URL triggers an avatar generated from the name and id, which is applied
        // on the UI thread once ready. Otherwise the URL is shown at once.
        if (TextUtils.isEmpty(portraitUrl)) {
            DefaultPortraitGenerate.generateDefaultAvatarAsync(targetName, targetId, new DefaultPortraitGenerate.PortraitResultCallback() {
                @Override
                public void onPortraitUriOnUiThread(String uri) {
                    portraitView.setAvatar(Uri.parse(uri));
                }
            });
        } else {
            portraitView.setAvatar(Uri.parse(portraitUrl));
        }
    }

    protected void setGroupPortraitUrl(String groupId, final String portraitUrl, final AsyncImageView portraitView) {
        // If GroupTask reports no portrait for this URL, it generates one for the group and sets
        // it on success; otherwise the URL is used directly.
        if (!GroupTask.getInstance().isGroupPortraitExist(portraitUrl)) {
            GroupTask.getInstance().generateAndRefreshGroupPortrait(groupId, new SimpleResultCallback<Uri>() {
                @Override
                public void onSuccessOnUiThread(Uri uri) {
                    portraitView.setAvatar(uri);
                }
            });
        } else {
            portraitView.setAvatar(Uri.parse(portraitUrl));
        }
    }

    public void setOnContactItemClickListener(OnContactItemClickListener onContactItemClickListener) {
        this.onContactItemClickListener = onContactItemClickListener;
    }

    /**
     * calculate the width of the textview's content
     *
     * @param textView the text view
     * @return the width of the textview's content
     */
    public int calTextViewWidth(TextView textView) {
        // Both specs are UNSPECIFIED with size 0, so the view measures at its natural content
        // width with no parent limit. The width is returned in pixels.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textView.measure(w, h);
        return textView.getMeasuredWidth();
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    public static final class ViewHolder {
        protected ViewHolder() {
        }

        public ImageView checkBox;
        public AsyncImageView portraitView;
        public TextView titleView;
        public TextView groupTypeView;
        public TextView groupNumberView;
        public LinearLayout linearTitle;
        public TextView timeView;
        public TextView detailView;
        public ImageView deleteView;
        public TextView adminTagView;
        public ImageView rightIcon;
        public LinearLayout linearNextLevel;
    }

    public ArrayList<String> getSelectedDeleteGroupMemberList() {
        return selectedDeleteGroupMemberList;
    }

    public void setSelectedDeleteGroupMemberList(ArrayList<String> selectedDeleteGroupMemberList) {
        this.selectedDeleteGroupMemberList = selectedDeleteGroupMemberList;
    }

    public int getModeType() {
        return modeType;
    }

    public boolean isSummary() {
        return isSummary;
    }

    /**
     * The contact card target id and conversation type are only stored here for callers and
     * subclasses to read.
     */
    public String getTargetIdOfContactCard() {
        return targetIdOfContactCard;
    }

    public void setTargetIdOfContactCard(String targetIdOfContactCard) {
        this.targetIdOfContactCard = targetIdOfContactCard;
    }

    public Conversation.ConversationType getConversationTypeOfContactCard() {
        return conversationTypeOfContactCard;
    }

    public void setConversationTypeOfContactCard(Conversation.ConversationType conversationTypeOfContactCard) {
        this.conversationTypeOfContactCard = conversationTypeOfContactCard;
    }

    public boolean isContactSelectable() {
        return contactSelectable;
    }

    public void setContactSelectable(boolean contactSelectable) {
        this.contactSelectable = contactSelectable;
    }

}
