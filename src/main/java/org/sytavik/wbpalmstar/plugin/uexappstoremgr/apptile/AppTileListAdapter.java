/*
 * Feeds a grid of app tiles, built from the caller's tiles plus an optional placeholder "add" tile
 * placed first or last according to flags in the constructor's JSON. getView sizes each newly
 * inflated cell from a tile width and height stored in shared preferences. On each bind it queries
 * the tile table for the home mark and attaches fresh click and long-click listeners. A static
 * delete-mode flag is shared by every adapter instance: a home-page long press turns it on, the
 * complete button turns it off, and each change redraws the grid. Off the home page, a long press
 * flags the tile for the home page in the database and shows its mark.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.apptile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.view.HeaderGridView;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppTileBean;

public class AppTileListAdapter extends BaseAdapter implements AppStoreConstant {
	public static final String TAG="AppsSubModuleListAdapter";
	private Context mContext;
	public LayoutInflater inflater;
	private ResoureFinder finder;
	private List<AppTileBean> list = new ArrayList<AppTileBean>();
	private Drawable defaultItemBg;
	private ImageLoaderManager loaderManager;//imageloader manager
	/**
	 * Static, so delete mode carries across every adapter instance; only chengeViewStatus writes
	 * it.
	 */
	private static boolean isShowDeleteView=false;
	private AppTileMainView mAppTileMainView;
	public  int mChildsInParent;

	/**
	 * 48 dp converted to pixels, e.g. density 2.0 gives 96.
	 */
	private int destSize=0;
	private float density=1.0f;
	private HeaderGridView mGridView=null;

	private boolean isAddTileIconIcon=true;//is show the add tile icon in tile list
	private boolean isHomePage=true;//is the current activity is home page
	private boolean isAddTileIconFirst=false;//is add tile icon first, if true show add tile icon first, or else last

	public AppTileListAdapter(AppTileMainView appTileMainView, Context mContext, List<AppTileBean> list, HeaderGridView mGridView, JSONObject jsonObject) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		this.finder = ResoureFinder.getInstance(mContext);
		// Each flag falls back to its field initializer when the key is absent, and all three must
		// be set before setAppTileList runs because it reads them.
		this.isHomePage=jsonObject.optBoolean("IS_HOME_PAGE", isHomePage);
		this.isAddTileIconIcon=jsonObject.optBoolean("IS_SHOW_ADD_TILE_ICON", isAddTileIconIcon);
		this.isAddTileIconFirst=jsonObject.optBoolean("IS_ADD_TILE_ICON_FIRST", isAddTileIconFirst);
		this.defaultItemBg=finder.getDrawable("plugin_appstoremgr_icon_bg");
		this.loaderManager = ImageLoaderManager.initImageLoaderManager(mContext);
		this.density=mContext.getResources().getDisplayMetrics().density;
		this.destSize=(int)(48* density);
		this.mGridView=mGridView;
		setAppTileList(list);
		// mAppTileMainView is assigned only here, so it stays null when IS_HOME_PAGE is false.
		if(isHomePage){//home page
			this.mAppTileMainView=appTileMainView;
			appTileMainView.getDeltetAppOkButton().setOnClickListener(new DelTileCompleteClick());//Complete click listener
		}
	}

	/**
	 * Rebuilds the internal list, using an empty AppTileBean as the add-tile slot. With three
	 * tiles and the icon last, the size is 4 and the placeholder sits at index 3; a null or empty
	 * input leaves only the placeholder, or nothing when the icon is disabled.
	 */
	private void setAppTileList(List<AppTileBean> list){
		this.list.clear();
		if(isAddTileIconFirst){
			if(isAddTileIconIcon){
				this.list.add(new AppTileBean());
			}
			if(list!=null && list.size()>0){
				this.list.addAll(list);
			}
		}else{
			//the else is add tile icon default to last
			if(list!=null && list.size()>0){
				this.list.addAll(list);
			}
			if(isAddTileIconIcon){
				this.list.add(new AppTileBean());
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AppTileBean getItem(int position) {
		return list.get(position);
	}

	public void removeItemAtPostion(int postion) {
		// Out-of-range positions are ignored without notifying the grid.
		if(postion >= 0 && postion <= getCount() - 1){
			this.list.remove(postion);
			notifyDataSetChanged();
		}
	}

	public int indexOfBindView(View v){
		return mGridView.getPositionForView(v);
	}

	/**
	 * check the current postion is add tile icon or not
	 */
	private boolean isAddTileIcon(int position){
		boolean isAddTileIcon=false;
		if(isAddTileIconFirst){
			isAddTileIcon=(position==0 && isAddTileIconIcon);
		}else{
			isAddTileIcon=(list.size()-1==position && isAddTileIconIcon);
		}
		return isAddTileIcon;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TileViewHolder viewHolder = null;
		final AppTileBean appTile = getItem(position);
		int tileViewHeight=0;//only known when the item view is newly inflated

		if (convertView == null) {
			viewHolder = new TileViewHolder();
			convertView = inflater.inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_tile_grid_item"), null, false);
			viewHolder.tileIconName = convertView.findViewById(EUExUtil.getResIdID("plugin_appstore_tile_icon_name"));
			viewHolder.ivTileIcon = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_icon"));
			viewHolder.tvTileName = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_name"));
			viewHolder.ivDelIcon = (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_del_tile_icon"));
			viewHolder.pushIcon = (TextView) convertView.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_push_icon"));
			viewHolder.ivAddHomeMarker =  (ImageView) convertView.findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_add_home_icon"));
			// Both sizes default to 0 when the preference was never stored.
			int tileViewWidth=SharedPrefUtils.getInt(mContext, "pluginAppStoreTileViewConfig", "pluginAppStoreTileWidth", 0);//tile view width
			tileViewHeight=SharedPrefUtils.getInt(mContext, "pluginAppStoreTileViewConfig", "pluginAppStoreTileHeight", 0);//tile view height
			convertView.setLayoutParams(new AbsListView.LayoutParams(tileViewWidth,tileViewHeight));
			int left=convertView.getPaddingLeft();
			int top=convertView.getPaddingTop();
			int right=convertView.getPaddingRight();
			// The bottom padding is a fixed fraction of the tile height and is reused as the text
			// block's bottom margin.
			int bottom=(int)(tileViewHeight*TILE_ITEM_BOTTOM_PADDING_SCALE);
			convertView.setPadding(left,top,right,bottom);
			RelativeLayout.LayoutParams tileTextLayoutParams=(RelativeLayout.LayoutParams)viewHolder.tileIconName.getLayoutParams();
			tileTextLayoutParams.topMargin=(int)(tileViewHeight*TILE_ITEM_TOP_PADDING_SCALE);
			tileTextLayoutParams.bottomMargin=bottom;
			viewHolder.tileIconName.setLayoutParams(tileTextLayoutParams);
			// Takes the smaller of the height-based and width-based sizes so the square icon fits
			// both dimensions of the cell.
			int tileIconSize=(int)(tileViewHeight*TILE_ITEM_ICON_SCALE_HEIGHT);
			tileIconSize=Math.min(tileIconSize, (int)(tileViewWidth*TILE_ITEM_ICON_SCALE_WIDTH));
			viewHolder.ivTileIcon.setLayoutParams(ViewUtils.getLinearLayoutParams(tileIconSize, tileIconSize, Gravity.CENTER));
			LinearLayout.LayoutParams tileNameLayoutParams=ViewUtils.getLinearLayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(tileViewHeight*TILE_ITEM_NAME_SCALE), Gravity.CENTER);
			tileNameLayoutParams.topMargin=(int)(tileViewHeight*TILE_ICON_NAME_TOP_PADDING_SCALE);
			viewHolder.tvTileName.setLayoutParams(tileNameLayoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TileViewHolder) convertView.getTag();
		}
		//query the app tile list table to know whether the tile needs the add home mark
		AppTileBeanDao appTileBeanDao = new AppTileBeanDao(mContext);
		// A database lookup is made on every bind, keyed by app id and tile name.
		AppTileBean tileInCurrentList = appTileBeanDao.getSpecifyTile("app_tile_list", appTile.getAppId(), appTile.getTileName());
		// The mark appears only off the home page and only when the stored record says the tile is
		// shown at home.
		if(!isHomePage && tileInCurrentList!=null && AppTileBean.isShowAtHomeMark(tileInCurrentList)){
			viewHolder.ivAddHomeMarker.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivAddHomeMarker.setVisibility(View.INVISIBLE);
		}
		// Listeners are created again on every bind so that they capture this position, because
		// recycled cells move between positions.
		convertView.setOnClickListener(new TileClickListener(list, mGridView, viewHolder.ivDelIcon, position));
		convertView.setOnLongClickListener(new OnLongClick(position, list.get(position)));
		boolean isAddTileIcon=isAddTileIcon(position);//check the current postion is add tile icon or not
		// Each branch resets every view property the other branch changes, since a recycled cell
		// may arrive in either state.
		if(isAddTileIcon){
			viewHolder.ivTileIcon.setBackgroundDrawable(finder.getDrawable("plugin_appstoremgr_add_tile"));
			viewHolder.ivTileIcon.setImageDrawable(null);
			LinearLayout.LayoutParams tileLayoutParams=(LinearLayout.LayoutParams)viewHolder.ivTileIcon.getLayoutParams();
			// The margin is 6% of the height, e.g. 200 px gives 12. A recycled cell reaches here
			// with a height of 0, which gives a margin of 0.
			tileLayoutParams.topMargin=(int)(tileViewHeight*0.06f);
			viewHolder.ivTileIcon.setLayoutParams(tileLayoutParams);
			viewHolder.tvTileName.setVisibility(View.GONE);
			viewHolder.ivDelIcon.setVisibility(View.GONE);
			viewHolder.pushIcon.setVisibility(View.INVISIBLE);
		}else{
			// Shown only on the home page, and only when ViewUtils approves it for the current
			// delete-mode flag and this tile.
			viewHolder.ivDelIcon.setVisibility(isHomePage && ViewUtils.isShowTileDelBtn(isShowDeleteView, getItem(position))
					? View.VISIBLE: View.GONE);
			viewHolder.ivTileIcon.setBackgroundDrawable(null);
			LinearLayout.LayoutParams iconLayoutParams=(LinearLayout.LayoutParams)viewHolder.ivTileIcon.getLayoutParams();
			iconLayoutParams.topMargin=0;
			viewHolder.ivTileIcon.setLayoutParams(iconLayoutParams);
			String iconName = appTile.getIcon();
			NetworkUtils.asyncLoadImage(mContext, viewHolder.ivTileIcon, iconName, defaultItemBg, loaderManager);//load Icon
			viewHolder.tvTileName.setText(appTile.getTileName());//Tile Name
			// Restores the name that the add-tile branch hides.
			if(viewHolder.tvTileName.getVisibility()!=View.VISIBLE){
				viewHolder.tvTileName.setVisibility(View.VISIBLE);
			}
			viewHolder.ivDelIcon.setOnClickListener(new DeleteClickListener(appTile,viewHolder.ivTileIcon));
		}
		return convertView;
	}

	public static class TileViewHolder {
		public View tileIconName;
		public ImageView ivTileIcon;
		public TextView tvTileName;
		public TextView pushIcon;
		public ImageView ivDelIcon;
		public ImageView ivAddHomeMarker; //show the icon need addedd on home page
	}

	/**
	 *
	 * 删除的事件处理
	 *
	 */
	class DeleteClickListener implements View.OnClickListener {
		AppTileBean	appTile;
		int position;
		View convertView;
		ImageView appIcon;

		public DeleteClickListener(AppTileBean appTile, ImageView appIcon) {
			this.appTile = appTile;
			this.appIcon = appIcon;
		}

		@Override
		public void onClick(View v) {
			// Does not remove the tile from this adapter. It clears the home flag in the database
			// and lets the main view reload its data.
			appTile.setAddHomePage("false");//cannot found in home page list
			AppTileBeanDao dao = new AppTileBeanDao(mContext);
			dao.updateTileAddHomePage("app_tile_list", appTile);
			mAppTileMainView.refreshLocalAppTileData();
		}
	}

	class TileClickListener implements View.OnClickListener {
		private List<AppTileBean> list;
		GridView gridView;
		ImageView deleteView;
		int position;
		public TileClickListener(List<AppTileBean> list, GridView gridView, ImageView deleteView, int position){
			this.list = list;
			this.gridView = gridView;
			this.deleteView = deleteView;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try{
				// A tap does nothing while this tile's delete icon is showing, and the check below
				// also blocks it while delete mode is on.
				if(deleteView != null && deleteView.getVisibility() == View.VISIBLE){
					return ;
				}
				System.out.println("============ App Name: " + list.get(position).getAppName());
				if (!isShowDeleteView) {
					if(isAddTileIcon(position)){
						//操作 点击加号 进入更多的界面
						mAppTileMainView.getEUExAppStoreMgrInstance().openMoreTiles(new String[0]);
					}else{
						// Passes the tile's stored JSON string to the plugin's tile-click handler.
						EUExAppStoreMgr.getInstance().onTileClick(list.get(position).getJsonStr());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	class OnLongClick implements View.OnLongClickListener {
		private int pos;
		private AppTileBean appTile;

		public OnLongClick(int position, AppTileBean appTile) {
			pos = position;
			this.appTile = appTile;
		}

		@Override
		public boolean onLongClick(View v) {
			// On the home page, returning false for the add tile leaves that long press
			// unconsumed. Every other path returns true, even when delete mode is already on and
			// nothing changes.
			if(isHomePage){
				if(isAddTileIcon(pos)){
					return false;
				}
				if (!isShowDeleteView) {
					chengeViewStatus(true, mAppTileMainView.getDeltetAppOkButton());
				}
			}else if(!isAddTileIcon(pos)){//在非首页界面
				addOrRemoveTileFromHome(pos, appTile);
			}
			return true;
		}
	}

	/**
	 * Complete Delete Tile
	 * 完成删除图标的事件处理
	 *
	 */
	class DelTileCompleteClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			chengeViewStatus(false, v);
		}
	}

	/**
	 * Shows or hides the complete button, sets the shared flag and redraws, so getView
	 * re-evaluates every delete icon.
	 */
	private void chengeViewStatus(boolean isShowDeleteView, View showView) {
		if (isShowDeleteView) {
			showView.setVisibility(View.VISIBLE);
		} else {
			showView.setVisibility(View.GONE);
		}
		AppTileListAdapter.isShowDeleteView = isShowDeleteView;
		notifyDataSetChanged();
	}

	/**
	 * Converts an adapter position to a visible-child index, e.g. position 10 with first visible
	 * position 8 gives child 2.
	 */
	private View getAddHomeMark(int position){
		// getChildAt takes an index among the visible children
		return mGridView!=null ? mGridView.getChildAt(position - mGridView.getFirstVisiblePosition()).findViewById(EUExUtil.getResIdID("plugin_appstoremgr_tile_add_home_icon")):null;
	}

	/**
	 * Add To the Home Page
	 * @param position
	 * @param currentAppTile
	 */
	private void addOrRemoveTileFromHome(int position, AppTileBean currentAppTile){
		// Acts only when the mark is invisible; a visible mark leaves the database and the view
		// unchanged.
		View addHomeMark=getAddHomeMark(position);
		if(View.INVISIBLE==addHomeMark.getVisibility()){
			//do add logic
			AppTileBeanDao appTileBeanDao=new AppTileBeanDao(mContext);
			currentAppTile.setAddHomePage("true");
			boolean isAddRsult=appTileBeanDao.addTile("app_tile_list", currentAppTile);
			// When addTile reports false, the code treats the record as already present and only
			// sets its home flag.
			if(!isAddRsult){//add failed, so update that record's add home page flag to true
				appTileBeanDao.updateTileAddHomePage("app_tile_list", currentAppTile);
			}
			// The mark is set directly on the visible cell without calling notifyDataSetChanged.
			addHomeMark.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Returns the internal list itself, placeholder included, so changes made through it alter
	 * what the adapter shows.
	 */
	public List<AppTileBean> getData() {
		return list;
	}
}
