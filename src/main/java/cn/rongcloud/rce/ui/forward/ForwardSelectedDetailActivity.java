/*
 * Shows the checkable contacts from the selection map shared through
 * ForwardActivity.getSelectedContactInfoList(), and lets the user drop entries with a delete icon.
 * onCreate copies the checkable entries into a local list, and the RecyclerView adapter reads that
 * list. Each delete click removes the entry from both the shared map and the local list, records
 * its id and refreshes the count in the title. When the user leaves via back after removing
 * anything, the removed ids go back to the caller in a RESULT_OK intent under
 * ForwardConst.REMOVED.
 */
package cn.rongcloud.rce.ui.forward;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForwardSelectedDetailActivity extends BaseActivity {

    /**
     * Kept from onCreateActionBar so that delete clicks can rewrite the title later.
     */
    private ActionBar actionBar;
    /**
     * Local copy of only the checkable entries. Adapter positions index into it, so every removal
     * must be matched by a notifyItemRemoved at the same position.
     */
    private List<SelectedContactInfo> contactModelList = new ArrayList<>();
    private SelectedContactAdapter adapter;
    /**
     * Ids of removed entries in the order they were removed. Whether it is empty decides if the
     * back handlers set a result.
     */
    private ArrayList<String> removedList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Entries that are not checkable are skipped here, so they are never listed, never
        // deletable and never counted in the title.
        Iterator<SelectedContactInfo> iterator = ForwardActivity.getSelectedContactInfoList().values().iterator();
        while (iterator.hasNext()) {
            SelectedContactInfo contactModel = iterator.next();
            if (contactModel.isCheckable()) {
                contactModelList.add(contactModel);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_selected_contact);
        // Created only in onCreate; both back handlers read its size and rely on this having run.
        removedList = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedContactAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackClick() {
        // With at least one removal, the ids are returned as RESULT_OK and the screen closes. With
        // none, the base back action runs and no result is set.
        if (removedList.size() > 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ForwardConst.REMOVED, removedList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // When entries were removed, the REMOVED result is set and finish() is called; the default
        // back handling below then runs in both cases.
        if (removedList.size() > 0) {
            if (removedList.size() > 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra(ForwardConst.REMOVED, removedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        // The option button is hidden, so back is the only way out of this screen.
        actionBar.setOptionVisible(View.GONE);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        setactionBarTitle();
    }

    private void setactionBarTitle() {
        // The count is the current size of contactModelList. For example, 3 checkable entries give
        // the format string filled with 3.
        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
    }

    private class SelectedContactAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            // Every row uses one layout, and its id doubles as the view type, so
            // onCreateViewHolder can inflate viewType directly.
            return R.layout.rce_image_list_item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new SelectedContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SelectedContactViewHolder) holder).update(position);
        }

        @Override
        public int getItemCount() {
            return contactModelList.size();
        }
    }

    private class SelectedContactViewHolder extends RecyclerView.ViewHolder {

        private AsyncImageView portraitImageView;
        private CheckBox checkBox;
        private TextView titleTextView;
        private TextView detailTextView;
        private TextView departIcon;
        private ImageView deleteImageView;

        SelectedContactViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            departIcon = (TextView) itemView.findViewById(R.id.my_group_type);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is negative once the row is no longer bound, for
                    // example on a second tap while its removal animates, and the guard keeps such
                    // taps from indexing the list.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        SelectedContactInfo removeContactModel = contactModelList.get(position);
                        // The map is keyed by the contact id, so the selection held by
                        // ForwardActivity shrinks at once, separate from the result returned on
                        // back.
                        ForwardActivity.getSelectedContactInfoList().remove(removeContactModel.getId());
                        contactModelList.remove(removeContactModel);
                        removedList.add(removeContactModel.getId());
                        // The position captured before removal is used. With 3 rows, deleting row
                        // 1 animates that row away, the list holds 2, and the title shows 2.
                        adapter.notifyItemRemoved(position);
                        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
                    }
                }
            });
        }

        void update(int position) {
            SelectedContactInfo selectedContactInfo = contactModelList.get(position);
            // Visibilities are reset on every bind because recycled holders may come from any row.
            titleTextView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            detailTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);
            if (selectedContactInfo != null) {
                String portraitUrl = selectedContactInfo.getPortraitUrl();
                // With no portrait URL, the avatar is generated from the id and name with the
                // default portrait drawable; otherwise it is loaded from the parsed URL.
                if (TextUtils.isEmpty(portraitUrl)) {
                    portraitImageView.setAvatar(selectedContactInfo.getId(), selectedContactInfo.getName(), R.drawable.rc_default_portrait);
                } else {
                    portraitImageView.setAvatar(Uri.parse(portraitUrl));
                }
                titleTextView.setText(selectedContactInfo.getName());
            }
            // Department, company and all-staff groups get a text tag; any other type, or none,
            // hides it.
            if (selectedContactInfo.getGroupType() != null) {
                if (selectedContactInfo.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)) {
                    departIcon.setText(R.string.rce_group_tag_department);
                    departIcon.setVisibility(View.VISIBLE);
                } else if (selectedContactInfo.getGroupType().equals(GroupInfo.GroupType.COMPANY)) {
                    departIcon.setText(R.string.rce_group_tag_company);
                    departIcon.setVisibility(View.VISIBLE);
                } else if (selectedContactInfo.getGroupType().equals(GroupInfo.GroupType.ALL)) {
                    departIcon.setText(R.string.rce_group_tag_all);
                    departIcon.setVisibility(View.VISIBLE);
                } else {
                    departIcon.setVisibility(View.GONE);
                }
            } else {
                departIcon.setVisibility(View.GONE);
            }
        }
    }
}
