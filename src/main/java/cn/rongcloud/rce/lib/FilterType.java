package cn.rongcloud.rce.lib;

/**
 * 过滤方式
 */
public class FilterType {
    /**
     * 包含总裁
     */
    public static final int INCLUDE_EXECUTIVE = 1;

    /**
     * 不包含总裁
     */
    public static final int EXCLUDE_EXECUTIVE = 1 << 1;
}
