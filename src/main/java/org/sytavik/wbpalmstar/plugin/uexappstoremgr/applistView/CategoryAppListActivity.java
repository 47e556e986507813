/*
 * Reads a category name and widget data from the launching intent and shows the name as a title
 * over a list. In the background it posts softToken and appType to the category url, parses the
 * answer under "appTypeList", and then sets an AppListViewAdapter with the result on the UI
 * thread.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.applistView.adapter.AppListViewAdapter;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.data.AppStoteDataParser;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoreURLMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.http.AppStoteHttpURLConnection;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.utils.AppStoreTokenUtils;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

import java.util.ArrayList;

/** The apps of one category (extra categoryName), as the store lists them. */
public class CategoryAppListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no such extra this is null, so the title is empty and put("appType", null) drops
        // the key, leaving only softToken in the body.
        final String category = getIntent().getStringExtra("categoryName");
        // The same widget data serves both the request and the list adapter.
        final WWidgetData wgtData = getIntent().getParcelableExtra("currentWidgetData");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(category);
        page.addView(title);
        final ListView list = new ListView(this);
        // Added with default layout params, not stretched to fill the page.
        page.addView(list);
        setContentView(page);
        new AsyncTask<Void, Void, ArrayList<AppBean>>() {
            @Override
            protected ArrayList<AppBean> doInBackground(Void... params) {
                JSONObject body = new JSONObject();
                try {
                    // A JSON failure is only logged, and the request is still sent with whatever
                    // the body holds.
                    body.put("softToken", AppStoreTokenUtils.getSoftToken(CategoryAppListActivity.this));
                    body.put("appType", category);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same url and key as the store's category tab in AppStoreMainView, but here the
                // body also names the category.
                return AppStoteDataParser.parseAppListWithKey("appTypeList", AppStoteHttpURLConnection.downLoadAppList(
                        CategoryAppListActivity.this, wgtData, AppStoreURLMgr.getUrlCategoryList(), body, "appTypeList").getResult());
            }

            @Override
            protected void onPostExecute(ArrayList<AppBean> apps) {
                // A new adapter is made from the result, and a null result is passed on as it is.
                list.setAdapter(new AppListViewAdapter(CategoryAppListActivity.this, wgtData, apps));
            }
        }.execute();
    }
}
