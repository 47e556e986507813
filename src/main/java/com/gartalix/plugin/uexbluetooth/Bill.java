package com.gartalix.plugin.uexbluetooth;

import java.util.List;

/** A bill to print, as the page sends it: a title, its items (name and amount) and the total. */
public class Bill {

    private String title;
    private List<Item> items;
    private String total;

    public String getTitle() {
        return title;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getTotal() {
        return total;
    }

    public static class Item {

        private String name;
        private String amount;

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }
    }
}
