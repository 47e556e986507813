/*
 * Shows the contacts currently selected in the picker, lets the user remove them, and opens a
 * search over them. The selection is not owned here: it is read from and changed in the map
 * returned by getSelectedContactInfoList, which by default is the static map on
 * SelectContactActivity, so removals are visible to that screen. onCreate merges that map with an
 * optional phone-contact map and keeps only checkable entries in contactModelList, which the
 * adapter renders. The action bar title shows the size of that list. Leaving always reports
 * RESULT_OK, and a returning search triggers a rebuild from the shared map.
 */
package cn.rongcloud.rce.ui.group;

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
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.utils.DefaultPortraitGenerate;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectedContactActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognize the return from SearchActivity.
     */
    private static final int SEARCH_SELECTED_CONTACT = 0x01;
    /**
     * Backing list for the adapter: only checkable selected entries, in map insertion order. Every
     * change to it must be followed by an adapter notify call and a title update.
     */
    private List<SelectedContactInfo> contactModelList = new ArrayList<>();
    /**
     * Union of the org and phone selections, built once in onCreate. Phone entries overwrite org
     * entries with the same key because they are added second.
     */
    private LinkedHashMap<String, SelectedContactInfo> totalSelectedContactList = new LinkedHashMap<>();

    /**
     * Assigned in onCreateActionBar. onCreate, delete clicks and onActivityResult all call
     * setTitle on it, so it must be set before the end of onCreate.
     */
    private ActionBar actionBar;
    private SelectedContactAdapter adapter;
    private LinkedHashMap<String, SelectedContactInfo> selectedContactInfoList;
    /**
     * Local contact
     */
    private LinkedHashMap<String, SelectedContactInfo> selectedPhoneContactInfoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_selected_contact);
        setWaterMark(findViewById(R.id.layout_selected_contact));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedContactAdapter();
        recyclerView.setAdapter(adapter);
        // The returned map must be non-null, because putAll below throws NullPointerException on
        // null.
        selectedContactInfoList = getSelectedContactInfoList();
        selectedPhoneContactInfoList = getPhoneSelectedContactInfoList();
        totalSelectedContactList.putAll(selectedContactInfoList);
        if (selectedPhoneContactInfoList != null) {
            totalSelectedContactList.putAll(selectedPhoneContactInfoList);
        }
        // Non-checkable entries stay in the shared map but are neither listed nor counted in the
        // title.
        for (SelectedContactInfo contact : totalSelectedContactList.values()) {
            if (contact.isCheckable()) {
                contactModelList.add(contact);
            }
        }
        // The count format string receives the number of listed entries, not the total map size.
        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
    }

    private void setWaterMark(View view) {
        if (FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE)) {
            view.setBackground(new WaterMark.Builder(this)
                    .build()
                    .getBitmapDrawable());
        }
    }

    /**
     * Subclasses override this to point the screen at a different shared selection map. The
     * initial load, row deletion and the post-search rebuild all go through it.
     */
    public LinkedHashMap<String, SelectedContactInfo> getSelectedContactInfoList() {
        return SelectContactActivity.selectedContactInfoList;
    }

    /**
     * Returns null, so the phone merge in onCreate is skipped unless a subclass supplies a map.
     */
    public LinkedHashMap<String, SelectedContactInfo> getPhoneSelectedContactInfoList() {
        return null;
    }

    private class SelectedContactAdapter extends RecyclerView.Adapter {

        /**
         * The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
         * directly; every row uses the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return R.layout.rce_image_list_item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new SelectedContactViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectedContactViewHolder selectedContactViewHolder = (SelectedContactViewHolder) holder;
            selectedContactViewHolder.update(position);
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
        private ImageView deleteImageView;

        SelectedContactViewHolder(View itemView) {
            super(itemView);
            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row is being removed or not yet laid
                    // out. Clicks in that window are ignored rather than indexing the list with
                    // -1.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        SelectedContactInfo contact = contactModelList.get(position);
                        // Removing from the shared map deselects the contact on the picker screen
                        // too.
                        getSelectedContactInfoList().remove(contact.getId());
                        contactModelList.remove(contact);
                        getSelectedContactInfoList().remove(contact.getId());
                        // notifyItemRemoved keeps the remaining rows' positions in step with
                        // contactModelList after the removal.
                        adapter.notifyItemRemoved(position);
                        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
                    }
                }
            });
        }

        /**
         * Rows show portrait, title and delete button; the checkbox and detail line are hidden.
         */
        void update(int position) {
            SelectedContactInfo contact = contactModelList.get(position);
            titleTextView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            detailTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.VISIBLE);
            portraitImageView.setVisibility(View.VISIBLE);
            if (contact != null) {
                String url = contact.getPortraitUrl();
                // When no portrait URL is stored, an avatar URI is generated from the name and id
                // instead.
                if (TextUtils.isEmpty(url)) {
                    url = DefaultPortraitGenerate.generateDefaultAvatar(contact.getName(), contact.getId());
                }
                portraitImageView.setAvatar(Uri.parse(url));
                titleTextView.setText(contact.getName());
                detailTextView.setText(contact.getOrganizationPath());
            }
        }
    }

    @Override
    public void onBackClick() {
        // The result is RESULT_OK whether or not anything was removed.
        setResult(RESULT_OK);
        super.onBackClick();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same path, so the result is set either way.
        this.onBackClick();
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        actionBar.setOptionDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_option_search));
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
    }

    @Override
    public void onOptionClick() {
        // Passes the ids of the listed entries to SearchActivity, together with a fixed type extra
        // of 12.
        ArrayList<String> selectedContactList = new ArrayList<>();
        for (SelectedContactInfo contact : contactModelList) {
            selectedContactList.add(contact.getId());
        }
        Intent intent = new Intent(SelectedContactActivity.this, SearchActivity.class);
        intent.putExtra("type", SearchActivity.TYPE_SELECTED_CONTACT_MANAGEMENT);
        intent.putStringArrayListExtra("selectedContact", selectedContactList);
        startActivityForResult(intent, SEARCH_SELECTED_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful search return, the list is rebuilt from getSelectedContactInfoList
        // rather than from the returned Intent. It therefore reflects whatever that map holds at
        // this point.
        if (resultCode == RESULT_OK && requestCode == SEARCH_SELECTED_CONTACT) {
            contactModelList.clear();
            LinkedHashMap<String, SelectedContactInfo> contactMap = getSelectedContactInfoList();
            for (SelectedContactInfo contact : contactMap.values()) {
                if (contact.isCheckable()) {
                    contactModelList.add(contact);
                }
            }
            actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
            // A full refresh is used because the list may have changed in any way.
            adapter.notifyDataSetChanged();
        }
    }
}
