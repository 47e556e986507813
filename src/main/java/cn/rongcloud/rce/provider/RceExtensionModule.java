/*
 * Extends the default extension module to control which input-bar plugins each conversation type
 * gets. onInit tries to load an optional short-video module by reflection and keeps it in a field.
 * getPluginModules reads that field, so it relies on onInit having run first. Public service
 * conversations get a fixed short list; other conversations get the default list with the
 * short-video plugin added, and the location plugins are removed when the location feature is off.
 */
package cn.rongcloud.rce.provider;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;
import cn.rongcloud.rce.lib.log.RceLog;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.plugin.CombineLocationPlugin;
import io.rong.imkit.plugin.DefaultLocationPlugin;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.model.Conversation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class RceExtensionModule extends DefaultExtensionModule {
    private static final String TAG = "RceExtensionModule";
    /**
     * Stays null when the short-video module cannot be loaded; in that case addSightPlugin adds
     * nothing.
     */
    private IExtensionModule sightExtensionModule = null;

    @Override
    public void onInit(String appKey) {
        super.onInit(appKey);
        // Any exception during loading, construction or init is caught and logged at info level.
        // The app keeps running without the short-video plugin.
        try {
            Class<?> sightExtensionModuleClass = Class.forName("io.rong.sight.SightExtensionModule");
            Constructor<?> constructor = sightExtensionModuleClass.getConstructor();
            sightExtensionModule = (IExtensionModule) constructor.newInstance();
            sightExtensionModule.onInit(appKey);
        } catch (Exception e) {
            String content="Can't find sight module";
            RceLog.i(TAG, content);
        }
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
         // Public service conversations ignore the default list and get a new one: image, then
         // short video if available, then location.
         if (conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)||
                 conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            //公众账号会话
            //只保留 图片，位置，小视频

            List<IPluginModule> customModules = new ArrayList<>();

            ImagePlugin imagePlugin = new ImagePlugin();
            customModules.add(imagePlugin);
            DefaultLocationPlugin locationPlugin = new DefaultLocationPlugin();
            customModules.add(locationPlugin);

            addSightPlugin(conversationType, customModules);

            return customModules;
        }

        // The short-video plugin is inserted at index 1 of the default list before the location
        // plugins are searched.
        addSightPlugin(conversationType, pluginModules);
        IPluginModule combine = null;
        IPluginModule send = null;
        // If the list has several plugins of the same type, the last one found is kept.
        for (IPluginModule module : pluginModules) {
            if (module instanceof CombineLocationPlugin) {
                combine = module;
            }
            else if (module instanceof DefaultLocationPlugin) {
                send = module;
            }
        }
        if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_VOIP)){
            pluginModules.remove(null);
            pluginModules.remove(null);
        }
        // When the location feature is disabled, both location plugins found above are removed
        // from the list that is returned.
        if(!FeatureConfigManager.getInstance().getFeature(FeatureConfigManager.ConfigType.CONFIG_LOCATION)) {
            pluginModules.remove(combine);
            pluginModules.remove(send);
        }
        return pluginModules;
    }

    /**
     * Inserts the first plugin from the short-video module at index 1, so the target list must
     * already have at least one entry or add throws. With the public service list of image and
     * location, the order becomes image, short video, location.
     */
    private IPluginModule addSightPlugin(Conversation.ConversationType conversationType, List<IPluginModule> customModules) {
        if (sightExtensionModule != null) {
            List<IPluginModule> sightPluginModules = sightExtensionModule.getPluginModules(conversationType);
            if (sightPluginModules != null && sightPluginModules.size() > 0) {
                IPluginModule sightPluginModule = sightPluginModules.get(0);
                // 小视频插件放在第二个位置
                customModules.add(1, sightPluginModule);
                return sightPluginModule;
            }
        }
        return null;
    }
}
