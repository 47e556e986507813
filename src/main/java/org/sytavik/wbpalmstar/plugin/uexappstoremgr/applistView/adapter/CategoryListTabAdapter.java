/*
 * Lists app categories as text rows, showing each AppBean's app name as the category name. The
 * adapter keeps its own copy of the beans. getView binds the name and sets a row click that starts
 * CategoryAppListActivity, passing that name and the widget data as extras.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.CategoryAppListActivity;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreConstant;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * 实现 BaseAdapter 常规的适配器的一些操作，获取子项数目，标记， Item 控件等
 */
public class CategoryListTabAdapter extends BaseAdapter implements
        AppStoreConstant {
    private Context mContext = null;
    private LayoutInflater mInflater;
    private WWidgetData mWgtData;

    /**
     * Filled with the caller's beans copied one by one, so the caller's list can change without
     * affecting the rows until reload.
     */
    private ArrayList<AppBean> apps = new ArrayList<AppBean>();

    /**
     * 初始化列表序列
     * 
     * @param context
     *            上下文对象
     * @param apps
     *            数据序列
     * @param mWgtData 窗口信息
     */
    public CategoryListTabAdapter(Context context,
            ArrayList<AppBean> apps, WWidgetData mWgtData) {
        mContext = context;
        this.mWgtData = mWgtData;
        mInflater = LayoutInflater.from(mContext);
        // Null or empty input leaves the list empty; unlike reload, the constructor does not call
        // notifyDataSetChanged.
        if (apps != null && apps.size() > 0) {
            for (AppBean app : apps) {
                this.apps.add(app);
            }
        }
    }

    /**
     * Clears before copying, so null or empty input empties the list; the refresh runs in every
     * case.
     */
    public void reload(ArrayList<AppBean> apps) {
        this.apps.clear();
        if (apps != null && apps.size() > 0) {
            for (AppBean app : apps) {
                this.apps.add(app);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null; a row's bean is reached only through the click listener set in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a reload the same id can point at another category.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local to each call; a new row stores it in the view tag, and a recycled
        // row reads it back.
        ListViewHolder holder = null;
        if (convertView == null) {
            holder = new ListViewHolder();
            convertView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_appstoremgr_category_listview_item"),
                    null);
            holder.appName = (TextView) convertView.findViewById(EUExUtil.getResIdID("appCategory"));
            convertView.setTag(holder);
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        // 确定相应的 App 应用
        final AppBean app = apps.get(position);
        holder.appName.setText(app.getAppName());

        String iconLoc = app.getIconLoc();

        // A new listener is set on each bind, so a recycled row opens the category it now shows;
        // the bean's app name travels as the "categoryName" extra.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        CategoryAppListActivity.class);
                intent.putExtra("categoryName", app.getAppName());
                intent.putExtra("currentWidgetData", mWgtData);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ListViewHolder {
        public TextView appName;
    }
}
