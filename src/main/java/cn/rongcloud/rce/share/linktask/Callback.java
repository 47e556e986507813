package cn.rongcloud.rce.share.linktask;

import cn.rongcloud.rce.share.model.Link;

/**
 * 链接预览回调
 */

public interface Callback {
    /**
     * 链接预览获取成功
     *
     * @param linkData 链接数据
     */
    void onSuccess(Link linkData);

    /**
     * 链接预览获取失败
     */
    void onFailed();

    /**
     * URI格式错误
     */
    public void onMalformedUrl();
}
