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
        private final String id;
        private final String name;
        private final String type;
        private final String url;
        private final List<PublicServiceMenuItem> children;

        PublicServiceMenuItem(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            type = json.optString("type");
            url = json.optString("url");
            children = read(json.optJSONArray("children"));
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public List<PublicServiceMenuItem> getSubMenuItems() {
            return children;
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
