/*
 * An expandable list with one group per app, shown as the app name, and exactly one child, a
 * 4-column grid of that app's tiles. Each grid gets a non-home config and a null owner. Group and
 * child views are built anew on every call, and convertView is not reused.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.XExpandableListView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;

import java.util.List;

/** The tile manager: each installed app, and under it a grid of its tiles (long press: add to home). */
public class TileListMgrAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<AppBean> mApps;

    public TileListMgrAdapter(Context context, List<AppBean> apps, XExpandableListView list) {
        mContext = context;
        // The list is kept as given, not copied.
        mApps = apps;
    }

    @Override
    public int getGroupCount() {
        return mApps.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per app whatever its tile count. An app with no tiles gets a grid of zero
        // height.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mApps.get(groupPosition).getAppName();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole tile list, since childPosition can only be 0.
        return mApps.get(groupPosition).getTilesList();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView name = new TextView(mContext);
        name.setPadding(48, 16, 16, 16);
        name.setText(mApps.get(groupPosition).getAppName());
        return name;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HeaderGridView grid = new HeaderGridView(mContext);
        grid.setNumColumns(4);
        // Rounds the row count up: 5 tiles give 2 rows and 0 tiles give 0. The height is rows
        // times a quarter of the screen width, multiplied before dividing, so 2 rows on a 1080 px
        // screen give 540. That matches the square tile size AppTileMainView stores.
        int rows = (mApps.get(groupPosition).getTilesList().size() + 3) / 4;
        // AbsListView.LayoutParams because the grid is a row of the expandable list.
        grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                rows * mContext.getResources().getDisplayMetrics().widthPixels / 4));
        JSONObject config = new JSONObject();
        try {
            // Unlike the home grid, both flags are false here: not the home page, and no add-tile
            // cell.
            config.put("IS_HOME_PAGE", false);
            config.put("IS_SHOW_ADD_TILE_ICON", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        grid.setAdapter(new AppTileListAdapter(null, mContext, mApps.get(groupPosition).getTilesList(), grid, config));
        return grid;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as rows, so touches are left to the grid inside.
        return false;
    }
}
