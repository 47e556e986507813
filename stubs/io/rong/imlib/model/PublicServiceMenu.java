/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imlib.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of a public service account, read from a JSON array of items
 * {"id", "name", "type", "url", "children": [items]}.
 */
public class PublicServiceMenu {

    public static class PublicServiceMenuItem {
        private final String name;
        private final String url;

        PublicServiceMenuItem(JSONObject json) {
            name = json.optString("name");
            url = json.optString("url");
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    private final List<PublicServiceMenuItem> menuItems;

    public PublicServiceMenu(JSONArray items) {
        menuItems = read(items);
    }

    public List<PublicServiceMenuItem> getMenuItems() {
        return menuItems;
    }

    private static List<PublicServiceMenuItem> read(JSONArray items) {
        List<PublicServiceMenuItem> list = new ArrayList<>();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                list.add(new PublicServiceMenuItem(item));
            }
        }
        return list;
    }
}
