/*
 * Builds the tile views of a ScrollLayout, one at a time, from a list of AppTileBean. Depending on
 * configuration, an empty "add" tile can be placed first or last. The constructor reads the page
 * flags, copies the list and, on the home page only, wires the delete-complete button of the main
 * view. getView inflates each tile, sizes it from dimensions stored in shared preferences, and
 * attaches click, long-click and delete listeners that capture the tile's position. Delete mode is
 * a static flag shared by every instance: a long click on the home page turns it on and the OK
 * button turns it off, each time changing the stored tile height and redrawing the layout.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppTileBeanDao;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.imageloader.ImageLoaderManager;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.NetworkUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.ViewUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.ScrollLayout;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;

/**
 * 磁贴滚动布局的适配器
 */
public class AppTileListAdapterScroll implements AppStoreConstant {

    public static final String TAG = "AppsSubModuleListAdapter";
    /**
     * Shared by all instances and read by getView and the click handlers; only chengeViewStatus
     * writes it.
     */
    private static boolean isShowDeleteView;
    public int  mChildsInParent;
    public LayoutInflater inflater;

    private ResoureFinder finder;
    /**
     * The adapter's own list, holding the beans plus any add-tile placeholder; getData hands out
     * this same object.
     */
    private List<AppTileBean> list = new ArrayList<AppTileBean>();
    private Context mContext;
    private ImageLoaderManager loaderManager;
    private Drawable defaultItemBg;
    private int destSize = 0;
    private float density = 1.0f;
    private ScrollLayout mScrollLayout = null;
    private boolean isAddTileIconIcon = true; // 是否添加add按钮
    private boolean isHomePage = true;        // 当前页面是否为首页
    private boolean isAddTileIconFirst = false;// 是否添加add按钮在第一位
    private AppTileMainView mAppTileMainView;
    private OnDataChangeListener dataChangeListener = null;

    /**
     * jConfigParams must be non-null; appTileMainView is kept only when the page is the home page.
     */
    public AppTileListAdapterScroll(AppTileMainView appTileMainView, Context context, List<AppTileBean> list,
                                    ScrollLayout scrollLayout, JSONObject jConfigParams) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        finder = ResoureFinder.getInstance(context);
        // optBoolean falls back to the field initializer, so a missing key keeps the default shown
        // on the field.
        isHomePage = jConfigParams.optBoolean("IS_HOME_PAGE", isHomePage);
        isAddTileIconIcon = jConfigParams.optBoolean("IS_SHOW_ADD_TILE_ICON", isAddTileIconIcon);
        isAddTileIconFirst = jConfigParams.optBoolean("IS_ADD_TILE_ICON_FIRST", isAddTileIconFirst);
        defaultItemBg = finder.getDrawable("plugin_appstoremgr_icon_bg");
        loaderManager = ImageLoaderManager.initImageLoaderManager(mContext);
        density = context.getResources().getDisplayMetrics().density;
        // 48 dp in pixels, for example 96 at density 2.0.
        destSize = (int) (48.0f * density);
        mScrollLayout = scrollLayout;
        // Must run after the three flags are read, because the placeholder position depends on
        // them.
        setAppTileList(list);
        if (isHomePage) {
            mAppTileMainView = appTileMainView;
            mAppTileMainView.getDeltetAppOkButton().setOnClickListener(new DelTileCompleteClick());
        }
    }

    /**
     * Replaces the contents rather than the reference. For example, beans [A, B] with the add icon
     * enabled and not first give [A, B, add]. A null or empty list leaves only the placeholder, or
     * nothing when the add icon is disabled.
     */
    private void setAppTileList(List<AppTileBean> newList) {
        this.list.clear();
        if (isAddTileIconFirst) {
            if (isAddTileIconIcon) {
                // The placeholder is an empty bean; it is recognised by its position, never by its
                // content.
                list.add(new AppTileBean());
            }
            if (newList != null && newList.size() > 0) {
                list.addAll(newList);
            }
        } else {
            if (newList != null && newList.size() > 0) {
                list.addAll(newList);
            }
            if (isAddTileIconIcon) {
                list.add(new AppTileBean());
            }
        }
    }

    public int getCount() {
        return list.size();
    }

    public AppTileBean getItem(int position) {
        return list.get(position);
    }

    /**
     * The tile views stand in the ScrollLayout in list order.
     */
    public int indexOfBindView(View view) {
        return mScrollLayout.indexOfChild(view);
    }

    /**
     * Decided purely by position and the two flags. With three entries and the add tile last, only
     * position 2 is true; with it first, only position 0 is. With the add icon disabled it is
     * always false.
     */
    private boolean isAddTileIcon(int position) {
        boolean result = false;
        if (isAddTileIconFirst) {
            if (position == 0 && isAddTileIconIcon) {
                result = true;
            }
        } else {
            if (list.size() - 1 == position && isAddTileIconIcon) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Inflates a new view on every call, with no recycling; position must lie within the list.
     */
    public View getView(final int position) {
        AppTileBean bean = getItem(position);
        TileViewHolder viewHolder = new TileViewHolder();
        View view = inflater.inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_tile_grid_item"), null, false);
        viewHolder.tileIconName = view.findViewById(EUExUtil.getResIdID("plugin_appstore_tile_icon_name"));
        viewHolder.ivTileIcon = (ImageView) view.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_icon"));
        viewHolder.tvTileName = (TextView) view.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_name"));
        viewHolder.ivDelIcon = (ImageView) view.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_del_tile_icon"));
        viewHolder.pushIcon = (TextView) view.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_push_icon"));
        viewHolder.ivAddHomeMarker = (ImageView) view.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_add_home_icon"));
        // 添加标记
        AppTileBean appTileBean = new AppTileBeanDao(mContext).getSpecifyTile("app_tile_list", bean.getAppId(), bean.getTileName());

        if (!isHomePage && appTileBean != null && appTileBean.isShowAtHomeMark(appTileBean)) {
            viewHolder.ivAddHomeMarker.setVisibility(View.VISIBLE);
        }

        // Both sizes default to 0, so a tile is zero-sized until these preference values have been
        // stored.
        int width = SharedPrefUtils.getInt(mContext, "pluginAppStoreTileViewConfig", "pluginAppStoreTileWidth", 0);
        int height = SharedPrefUtils.getInt(mContext, "pluginAppStoreTileViewConfig", "pluginAppStoreTileHeightScroll", 0);
        view.setLayoutParams(new AbsListView.LayoutParams(width, height));

        int pl = view.getPaddingLeft();
        int pt = view.getPaddingTop();
        int pr = view.getPaddingRight();
        //磁贴item 的padding
        int tileBottomPad = (int) (height * TILE_ITEM_BOTTOM_PADDING_SCALE);
        view.setPadding(pl, pt, pr, tileBottomPad);
        // The cast requires the icon-and-name container to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) viewHolder.tileIconName.getLayoutParams();
        //磁贴item 上部的padding
        int itemTop = (int) (height * TILE_ITEM_TOP_PADDING_SCALE_SCROLL);
        lps.topMargin = itemTop;
        lps.bottomMargin = tileBottomPad;
        viewHolder.tileIconName.setLayoutParams(lps);
        //中间的正方形图标
        int iconSize = (int) (height * TILE_ITEM_ICON_SCALE_HEIGHT);
        // Takes the smaller of the height-based and width-based sizes, so the square icon fits in
        // both directions.
        iconSize = Math.min(iconSize, (int) (width * TILE_ITEM_ICON_SCALE_WIDTH));
        viewHolder.ivTileIcon.setLayoutParams(ViewUtils.getLinearLayoutParams(iconSize, iconSize, Gravity.CENTER));
        //设置 磁贴上的字体
        LinearLayout.LayoutParams params = ViewUtils.getLinearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * TILE_ITEM_NAME_SCALE), Gravity.CENTER);
        params.topMargin = (int) (height * TILE_ICON_NAME_TOP_PADDING_SCALE);
        viewHolder.tvTileName.setLayoutParams(params);

        // The holder is stored as the view's tag.
        view.setTag(viewHolder);
        // The listener captures this position and the shared list, so it reads whatever bean sits
        // at that index when clicked.
        view.setOnClickListener(new TileClickListener(list, mScrollLayout, viewHolder.ivDelIcon, position));
        // Unlike the click listener, the long-click listener keeps the bean it was built with.
        view.setOnLongClickListener(new OnLongClick(position, list.get(position)));
        if (isAddTileIcon(position)) {
            // 添加按钮的样式
            viewHolder.ivTileIcon.setBackgroundDrawable(finder.getDrawable("plugin_appstoremgr_add_tile"));
            viewHolder.ivTileIcon.setImageDrawable(null);
            params = (LinearLayout.LayoutParams) viewHolder.ivTileIcon.getLayoutParams();
            params.topMargin = (int) (height * 0.1f);
            viewHolder.ivTileIcon.setLayoutParams(params);
            viewHolder.tvTileName.setVisibility(View.GONE);
            viewHolder.ivDelIcon.setVisibility(View.GONE);
            viewHolder.pushIcon.setVisibility(View.INVISIBLE);
        } else {
            // 普通应用条目
            if (ViewUtils.isShowTileDelBtn(isShowDeleteView, getItem(position))) {
                viewHolder.ivDelIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivDelIcon.setVisibility(View.GONE);
            }
            String appIcon = bean.getIcon();
            // The default background serves as the placeholder while the icon loads.
            NetworkUtils.asyncLoadImage(mContext, viewHolder.ivTileIcon, appIcon, defaultItemBg, loaderManager);
            viewHolder.tvTileName.setText(bean.getTileName());
            if (viewHolder.tvTileName.getVisibility() != View.VISIBLE) {
                viewHolder.tvTileName.setVisibility(View.VISIBLE);
            }
            viewHolder.ivDelIcon.setOnClickListener(new DeleteClickListener(bean, position));
        }
        return view;
    }

    /**
     * Indexes at or beyond the count are ignored; the views are not rebuilt here.
     */
    public void delete(int position) {
        if (position < getCount()) {
            list.remove(position);
        }
    }

    /**
     * 数据改变时候的回调接口，通知主页面
     */
    public interface OnDataChangeListener {
        void ondataChange();
    }

    public static class TileViewHolder {

        public ImageView ivTileIcon;
        public TextView tvTileName;
        public ImageView ivDelIcon;
        public TextView pushIcon;
        public ImageView ivAddHomeMarker;
        public View tileIconName;
    }

    class TileClickListener implements View.OnClickListener {
        private List<AppTileBean> appTileBeans;
        int position;
        ScrollLayout scrollLayout;
        ImageView deleteView;

        public TileClickListener(List<AppTileBean> appTileBeans, ScrollLayout scrollLayout, ImageView deleteView,
                                 int position) {
            this.appTileBeans = appTileBeans;
            this.scrollLayout = scrollLayout;
            this.deleteView = deleteView;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // While this tile's delete icon is showing, a click does nothing, so that icon
                // receives the action instead.
                if (deleteView != null && deleteView.getVisibility() == View.VISIBLE) {
                    return;
                }

                System.out.println("============ App Name: " + appTileBeans.get(position).getAppName());

                // In delete mode no tile opens. Otherwise the add tile asks the main view to open
                // more tiles with an empty argument, and any other tile passes its bean's JSON to
                // the plugin instance.
                if (!isShowDeleteView) {
                    if (isAddTileIcon(position)) {
                        mAppTileMainView.getEUExAppStoreMgrInstance().openMoreTiles(new String[0]);
                    } else {
                        EUExAppStoreMgr.getInstance().onTileClick(appTileBeans.get(position).getJsonStr());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returning false for the add tile leaves its long press unconsumed; every other case consumes
     * it.
     */
    class OnLongClick implements View.OnLongClickListener {
        private int pos;
        private AppTileBean appTile;

        public OnLongClick(int pos, AppTileBean appTile) {
            this.pos = pos;
            this.appTile = appTile;
        }

        @Override
        public boolean onLongClick(View v) {

            if (isHomePage) {
                if (isAddTileIcon(pos)) {
                    return false;
                }

                // Delete mode is entered only when it is off, so the stored height shrinks once
                // per entry.
                if (!isShowDeleteView) {
                    chengeViewStatus(true, mAppTileMainView.getDeltetAppOkButton());
                }
            } else {
                // Off the home page, a long press marks the tile for the home page instead.
                addOrRemoveTileFromHome(pos, appTile);
            }

            return true;
        }
    }

    /**
     * Removes the tile from the home page by persisting the flag "false" and asking the main view
     * to reload; the adapter's list is left untouched.
     */
    class DeleteClickListener implements View.OnClickListener {
        int position;
        AppTileBean appTile;

        public DeleteClickListener(AppTileBean appTile, int position) {
            this.appTile = appTile;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            appTile.setAddHomePage("false");
            new AppTileBeanDao(mContext).updateTileAddHomePage("app_tile_list", appTile);
            mAppTileMainView.refreshLocalAppTileData();
        }
    }

    /**
     * Relies on the ScrollLayout children following list order. Returns null when there is no
     * ScrollLayout.
     */
    private View getAddHomeMark(int position) {
        View addHomeMarkView = null;
        if (mScrollLayout != null) {
            addHomeMarkView = mScrollLayout.getChildAt(position).findViewById(
                    EUExUtil.getResIdID("plugin_appstoremgr_tile_add_home_icon"));
        }
        return addHomeMarkView;
    }

    private void addOrRemoveTileFromHome(int pos, AppTileBean appTile) {
        // 应用商店磁贴管理界面长按：将磁贴添加到首页
        final View addHomeMarkView = getAddHomeMark(pos);

        // Acts only when the marker is INVISIBLE, so a tile that is already marked is left alone.
        if (View.INVISIBLE == addHomeMarkView.getVisibility()) {
            AppTileBeanDao appTileBeanDao = new AppTileBeanDao(mContext);
            appTile.setAddHomePage("true");
            boolean addIsSuccess = appTileBeanDao.addTile("app_tile_list", appTile);
            // If the insert reports failure, the existing record's home-page flag is updated
            // instead.
            if (!addIsSuccess) {
                appTileBeanDao.updateTileAddHomePage("app_tile_list", appTile);
            }
            addHomeMarkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Here v is the OK button itself, so leaving delete mode also hides it.
     */
    class DelTileCompleteClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            chengeViewStatus(false, v);
        }
    }

    /**
     * Shows or hides the OK button, sets the static flag and moves the stored scroll height by a
     * quarter of the button height: down on entry, up on exit. For example, a height of 300 with
     * an 80 px button gives 280 in delete mode and 300 again on exit.
     */
    private void chengeViewStatus(boolean showDelStatus, View view) {
        view.setVisibility(showDelStatus ? View.VISIBLE : View.GONE);
        isShowDeleteView = showDelStatus;

        int tHeight = SharedPrefUtils.getInt(mContext, "pluginAppStoreTileViewConfig",
                "pluginAppStoreTileHeightScroll", 0);
        if (showDelStatus) {
            tHeight -= AppTileMainView.getInstance().getDeltetAppOkBtnHight() / 4;
        } else {
            tHeight += AppTileMainView.getInstance().getDeltetAppOkBtnHight() / 4;
        }

        SharedPrefUtils.putInt(mContext, "pluginAppStoreTileViewConfig", "pluginAppStoreTileHeightScroll", tHeight);

        // The redraw makes getView pick up the new height and delete-mode flag.
        mScrollLayout.refreView();
    }

    /**
     * Returns the live list, placeholder included, so positions seen by callers match getView
     * positions.
     */
    public List<AppTileBean> getData() {
        return this.list;
    }

    public OnDataChangeListener getOnDataChangeListener() {
        return dataChangeListener;
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        dataChangeListener = listener;
    }
}
