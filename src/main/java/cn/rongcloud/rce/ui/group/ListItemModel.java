package cn.rongcloud.rce.ui.group;

/**
 * Base row model of the contact pickers: the row's id, the layout that shows it (0 lets the
 * adapter decide) and an optional place in the list, used to sort the root rows.
 */
public class ListItemModel {
    protected String id;
    private int type;
    final Order order = new Order();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    protected void setType(int layoutRes) {
        this.type = layoutRes;
    }

    public int getType() {
        return type;
    }

    /**
     * Places the row in group groupNum at item itemNum; ordered rows sort before the others.
     */
    public ListItemModel setOrder(int groupNum, int itemNum) {
        order.isOrder = true;
        order.groupNum = groupNum;
        order.itemNum = itemNum;
        return this;
    }

    static class Order {
        boolean isOrder;
        int groupNum;
        int itemNum;
    }
}
