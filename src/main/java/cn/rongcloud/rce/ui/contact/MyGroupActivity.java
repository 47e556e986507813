/*
 * Lists favorite groups fetched from GroupTask and shows them through MyGroupAdapter, with an
 * empty-state placeholder when there are none. onCreate wires the views, requests the list,
 * applies an optional watermark and registers for EventBus, so a BackToConversationListEvent
 * closes the screen. The action bar option opens group search, and the back button launches
 * MainActivity.
 */
package cn.rongcloud.rce.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.GroupTask;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.FavGroupInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.MainActivity;
import cn.rongcloud.rce.ui.search.SearchActivity;
import cn.rongcloud.rce.ui.widget.WaterMark;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyGroupActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RelativeLayout rlEmptyResult;
    private ImageView imgEmpty;
    private TextView tvEmpty;
    private MyGroupAdapter recyclerAdapter;
    private RelativeLayout containerView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_my_group);

        containerView = (RelativeLayout) findViewById(R.id.layout_my_group);
        rlEmptyResult = (RelativeLayout) findViewById(R.id.empty_result);
        imgEmpty = (ImageView) findViewById(R.id.img_empty);
        tvEmpty = (TextView) findViewById(R.id.text_empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A default LinearLayoutManager gives a vertical, top-to-bottom list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerAdapter = new MyGroupAdapter(this);
        recyclerView.setAdapter(recyclerAdapter);
        // initRecyclerData sets the title on the actionBar field, so it relies on
        // onCreateActionBar having already stored that field by this point.
        initRecyclerData();
        setListWaterMark();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        // The base implementation is not called; this override keeps the reference for later title
        // changes and only replaces the option icon with a search icon.
        this.actionBar = actionBar;
        this.actionBar.setOptionDrawable(ContextCompat.getDrawable(this, R.drawable.rce_ic_nav_option_search));
    }

    @Override
    public void onBackClick() {
        // Back launches MainActivity instead of the default back behaviour; this activity is not
        // finished here.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onOptionClick() {
        Intent intent = new Intent(this, SearchActivity.class);
        // Search type value 7 is passed as-is; SearchActivity interprets it.
        intent.putExtra("type", SearchActivity.TYPE_FAV_GROUP_SEARCH);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, mirroring the registration done at the end of
        // onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initRecyclerData() {
        actionBar.setTitle(R.string.rce_contact_my_groups);
        GroupTask.getInstance().getFavGroupList(new SimpleResultCallback<List<FavGroupInfo>>() {
            @Override
            public void onSuccessOnUiThread(List<FavGroupInfo> groupInfoList) {
                ArrayList<ItemModel> itemModels = new ArrayList<ItemModel>();

                // Each FavGroupInfo is wrapped in a GroupItemModel and the adapter gets a fresh
                // list. A null or empty result never reaches the adapter and shows the placeholder
                // instead.
                if (groupInfoList != null && groupInfoList.size() > 0) {
                    for (FavGroupInfo info : groupInfoList) {
                        ItemModel.GroupItemModel groupModel = new ItemModel.GroupItemModel(info);
                        itemModels.add(groupModel);
                    }
                    recyclerAdapter.setItemModelList(itemModels);
                } else {
                    // The list is hidden and the placeholder is filled with the no-groups image
                    // and text. Only the success callback is overridden, so a failed fetch changes
                    // nothing on screen.
                    recyclerView.setVisibility(View.GONE);
                    rlEmptyResult.setVisibility(View.VISIBLE);
                    imgEmpty.setBackgroundResource(R.drawable.rce_ic_no_groups);
                    tvEmpty.setText(R.string.rce_tips_no_groups);
                }
            }
        });
    }

    private void setListWaterMark() {
        boolean isOPenWaterMark = FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_WATER_MARK_ENABLE);
        if (isOPenWaterMark) {
            WaterMark.Builder builder = new WaterMark.Builder(MyGroupActivity.this);
            WaterMark waterMark = builder.build();
            containerView.setBackground(waterMark.getBitmapDrawable());
        }
    }

    public void onEventMainThread(Event.BackToConversationListEvent event) {
        finish();
    }
}
