package cn.rongcloud.rce.ui.contact;

/**
 * Selection state of a contact row: blue means selectable, gray means fixed.
 */
public enum ContactCheckType {
    /**
     * <br>可选不选中
     * <br>不可选不选中
     */
    NONE,
    /**
     * <br>组织架构部分（子结点）被选中
     * <br>普通条目（非组织）可选不选中
     */
    PART_BLUE,
    /**
     * <br>可选项时选中，蓝色
     */
    BLUE_CHECKED,
    /**
     * <br>组织架构部分（子结点）被选中
     * <br>普通条目（非组织）不可选中
     */
    PART_GRAY,
    /**
     * <br>不可选项时选中，灰色
     */
    GRAY_CHECKED,
}
