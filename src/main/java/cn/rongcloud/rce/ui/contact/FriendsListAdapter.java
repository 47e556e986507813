/*
 * Shows a list of StaffInfo friends in a RecyclerView, one row per friend with display name and
 * avatar. init must run first, because it creates the backing list and reads the watermark feature
 * flag once. setData replaces the whole list, and update patches a single row in place. Row taps
 * go to the listener from setOnItemClickListener, with the position and StaffInfo of that row.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Context;
import android.net.Uri;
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

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表adapter
 */
class FriendsListAdapter extends RecyclerView.Adapter {
    private List<StaffInfo> friends;
    private Context context;
    private onItemClickListener onItemClickListener;
    private boolean isOpenWaterMark;

    public void init(Context context) {
        this.context = context;
        friends = new ArrayList<>();
        // Read only once here. A later change to the watermark setting reaches only adapters whose
        // init runs after it.
        isOpenWaterMark = FeatureConfigManager.getInstance().
            getFeature( FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE );

    }

    public void setData(List<StaffInfo> list) {
        friends.clear();
        // Elements are copied into this adapter's own list, so later changes to the caller's list
        // do not change what is shown. The StaffInfo objects themselves are shared, and update
        // mutates them.
        friends.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root view's layout_ attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(context).
            inflate(R.layout.rce_image_list_item, null);

        FriendViewHolder holder = new FriendViewHolder(view);
        // With the watermark feature on, every row gets the transparent hover selector in place of
        // its layout background.
        if (isOpenWaterMark){
            holder.itemView.setBackground(context.getResources()
                .getDrawable(R.drawable.rce_selector_item_hover_transparent));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((FriendViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public interface onItemClickListener {
        void onFriendItemClick(int position, StaffInfo friendInfo);
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDetail;
        private TextView tvName;
        private ImageView imgDelete;
        private AsyncImageView imgPortrait;
        private CheckBox checkBox;

        FriendViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.rce_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            imgDelete = (ImageView) itemView.findViewById(R.id.rce_delete);
            tvDetail = (TextView) itemView.findViewById(R.id.rce_detail);
            imgPortrait = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            // Detail, delete and checkbox views are hidden once, at creation. bind never shows
            // them again, so recycled rows stay consistent.
            tvDetail.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }

        void bind(final int position) {
            final StaffInfo friendInfo = friends.get(position);
            // A non-empty alias wins over the name. For example, alias "" with name "Li" shows
            // "Li".
            if (!TextUtils.isEmpty(friendInfo.getAlias())) {
                tvName.setText(friendInfo.getAlias());
            } else {
                tvName.setText(friendInfo.getName());
            }
            String portraitUrl = friendInfo.getPortraitUrl();
            // With no portrait URL, the avatar is built from the user id and name, with
            // rc_default_portrait as its drawable.
            if (TextUtils.isEmpty(portraitUrl)) {
                imgPortrait.setAvatar(friendInfo.getUserId(), friendInfo.getName(), R.drawable.rc_default_portrait);
            } else {
                imgPortrait.setAvatar(Uri.parse(portraitUrl));
            }

            // The click handler is reattached on every bind so it captures this row's current
            // position and StaffInfo. A listener must be set before any row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onFriendItemClick(position, friendInfo);
                }
            });
        }
    }

    /**
     * An index of -1 means the caller found no row and is ignored. Otherwise the row changes only
     * if its user id matches, which guards against a stale index. Name, alias and portrait are
     * copied onto the existing object, and only that row is redrawn.
     */
    public void update(int indexAdapter, StaffInfo staffInfo) {
        if ( indexAdapter!=-1 ) {
            StaffInfo staffInfoAdapter = friends.get(indexAdapter);
            if ( staffInfoAdapter.getUserId().equals(staffInfo.getUserId()) ) {
                staffInfoAdapter.setName( staffInfo.getName() );
                staffInfoAdapter.setAlias(staffInfo.getAlias());
                staffInfoAdapter.setPortraitUrl(staffInfo.getPortraitUrl());
                notifyItemChanged(indexAdapter);
            }
        }
    }

}
