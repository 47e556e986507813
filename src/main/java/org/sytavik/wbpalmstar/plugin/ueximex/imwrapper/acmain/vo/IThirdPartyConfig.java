/*
 * Marks a provider-specific config by its provider type string; ENABLE and DISABLE are the "1" and
 * "0" flag strings.
 */
package org.sytavik.wbpalmstar.plugin.ueximex.imwrapper.acmain.vo;

/**
 * 第三方服务提供商的配置信息存在各自的实现类实现此接口。
 */
public interface IThirdPartyConfig {
    String TYPE_PROVIDER_RONG_CLOUD = "RongCloud";
    String ENABLE = "1";
    String DISABLE = "0";

    /**
     * 获取即时通讯服务的提供商类型标识
     * <p/>
     * see {@link #TYPE_PROVIDER_RONG_CLOUD}
     */
    String getProviderType();
}
