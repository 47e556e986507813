/*
 * On construction, works out a square tile size of a quarter of the screen width, stores it in
 * shared preferences, and builds a hidden "complete" button over a 4-column grid two tiles tall.
 * refreshLocalAppTileData rebuilds the grid's adapter from the tile database, keeping only
 * home-marked tiles unless the option shows them all. The last built view is held statically for
 * getInstance.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTileBeanDao;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileOptionVO;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.ArrayList;

/**
 * The home tiles: the user's tiles put on the home page (all of them when the page asks), and a
 * "+" cell that opens the tile manager. A long press starts delete mode, "complete" ends it.
 */
public class AppTileMainView extends LinearLayout {

    private static final int COLUMNS = 4;
    private static AppTileMainView sInstance;

    private final Context mContext;
    private final EUExAppStoreMgr mMgr;
    private final Button mDeleteOk;
    private final HeaderGridView mGrid;

    public AppTileMainView(Context context, EUExAppStoreMgr mgr, WWidgetData wgtData) {
        super(context);
        sInstance = this;
        mContext = context;
        mMgr = mgr;
        setOrientation(VERTICAL);
        // Integer division, so a 1080 px wide screen gives 270, and 1081 px also gives 270. The
        // same value is stored as both width and height, making tiles square.
        int width = context.getResources().getDisplayMetrics().widthPixels / COLUMNS;
        SharedPrefUtils.putInt(context, "pluginAppStoreTileViewConfig", "pluginAppStoreTileWidth", width);
        SharedPrefUtils.putInt(context, "pluginAppStoreTileViewConfig", "pluginAppStoreTileHeight", width);
        mDeleteOk = new Button(context);
        mDeleteOk.setText(EUExUtil.getString("plugin_appstore_complete"));
        mDeleteOk.setVisibility(GONE);
        addView(mDeleteOk);
        mGrid = new HeaderGridView(context);
        mGrid.setNumColumns(COLUMNS);
        // The grid height is fixed at two tile rows, 540 px on that 1080 px screen.
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, width * 2));
        // Called here so the grid has its adapter before it is first shown.
        refreshLocalAppTileData();
    }

    public static AppTileMainView getInstance() {
        return sInstance;
    }

    public void refreshLocalAppTileData() {
        ArrayList<AppTileBean> home = new ArrayList<AppTileBean>();
        for (AppTileBean tile : new AppTileBeanDao(mContext).getAppTileList()) {
            // With the option on every tile is kept, otherwise only tiles with the home mark.
            if (AppTileOptionVO.isShowAllTileInMain() || AppTileBean.isShowAtHomeMark(tile)) {
                home.add(tile);
            }
        }
        // Marks this grid as the home page with the add-tile cell shown. JSONException is checked,
        // hence the catch.
        JSONObject config = new JSONObject();
        try {
            config.put("IS_HOME_PAGE", true);
            config.put("IS_SHOW_ADD_TILE_ICON", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter is made on every refresh, with this view passed as its owner.
        mGrid.setAdapter(new AppTileListAdapter(this, mContext, home, mGrid, config));
    }

    public View getDeltetAppOkButton() {
        return mDeleteOk;
    }

    public int getDeltetAppOkBtnHight() {
        // Reads 0 while the button is GONE or not yet laid out.
        return mDeleteOk.getHeight();
    }

    public EUExAppStoreMgr getEUExAppStoreMgrInstance() {
        return mMgr;
    }
}
