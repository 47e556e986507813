/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

/** A module of the input bar: it brings plugins (buttons of the "+" panel) per conversation type. */
public interface IExtensionModule {
    void onInit(String appKey);

    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
