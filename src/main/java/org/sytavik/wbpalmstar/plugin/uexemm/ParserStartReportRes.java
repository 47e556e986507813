/*
 * Applies start-report responses to a widget's data and stores the raw response in shared
 * preferences under the widget id. Each method parses only when the response is non-empty and the
 * status is 0. Results go into whichever disabled-list shape the engine class exposes. The raw
 * response is saved in every case, even an empty one or one with a non-zero status.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.sytavik.wbpalmstar.plugin.uexemm.utils.SharedPrefUtils;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class ParserStartReportRes {


    public static void saveDisablePlugins(Context context, WWidgetData wData, int responseStatus,
                                          String response, String widgetOneId) {
        // Expects a JSON array of objects that each hold a name: [{"name":"a"},{"name":"b"}]
        // yields a and b.
        if (!TextUtils.isEmpty(response) && responseStatus == 0) {
            try {
                JSONArray jSONArray = new JSONArray(response);
                if (EngineWDataManager.hasMemberInWWidgetData("disablePluginsList")) {
                    for (int i = 0; i < jSONArray.length(); ++i) {
                        // List entries are appended, so repeated calls accumulate duplicates. A
                        // missing name throws and keeps the names already added.
                        wData.disablePluginsList.add(jSONArray.getJSONObject(i).getString("name"));
                    }
                } else {
                    // The array is replaced. If a later entry throws, the slots after it stay
                    // null.
                    wData.disablePlugins = new String[jSONArray.length()];
                    for (int i = 0; i < jSONArray.length(); ++i) {
                        wData.disablePlugins[i] = jSONArray.getJSONObject(i).getString("name");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPrefUtils.putString(context, widgetOneId, "disablePlugins", response);
    }

    public static void saveDisableWindows(Context context, WWidgetData wData, int responseStatus,
                                          String response, String widgetOneId) {
        String[] windows;
        if (!TextUtils.isEmpty(response) && responseStatus == 0) {
            try {
                // Names are comma-separated. Those containing ':' are child windows with every
                // colon removed, so "main,list:detail,home" gives root main and home, and son
                // listdetail.
                windows = response.split(",");
                StringBuilder root = new StringBuilder();
                StringBuilder son = new StringBuilder();
                if (EngineWDataManager.hasMemberInWWidgetData("disableRootWindowsList")) {
                    for (String window : windows) {
                        if (window.contains(":")) {
                            wData.disableSonWindowsList.add(window.replaceAll(":", ""));
                        } else {
                            wData.disableRootWindowsList.add(window);
                        }
                    }
                } else {
                    for (String window : windows) {
                        if (window.contains(":")) {
                            son.append(window.replaceAll(":", ""));
                            son.append(",");
                        } else {
                            root.append(window);
                            root.append(",");
                        }
                    }

                    // split drops the trailing comma. An array is assigned only when it has at
                    // least one name, so a kind that receives no names keeps its previous value.
                    if (root.length() > 0) {
                        wData.disableRootWindows = root.toString().split(",");
                    }

                    if (son.length() > 0) {
                        wData.disableSonWindows = son.toString().split(",");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPrefUtils.putString(context, widgetOneId, "disableWindows", response);
    }

}
