/* Stand-in for the IM SDK's contact-card module (in-process replacement written from this tree's callers). */
package cn.rongcloud.contactcard;

import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** The app picks the contact: it starts its picker through extension.startActivityForPluginResult. */
public interface IContactCardSelectListProvider {
    void onContactPluginClick(int requestCode, Fragment fragment, RongExtension extension, IPluginModule pluginModule);
}
