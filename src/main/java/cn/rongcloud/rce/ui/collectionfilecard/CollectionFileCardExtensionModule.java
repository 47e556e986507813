/*
 * Adds favourite-file features to the chat. getPluginModules gives the kit one panel plugin, whose
 * click opens the favourite file list with the current conversation's target id and type. The
 * static factory builds a long-press action that sends a file message's details to EMMTask and
 * shows a toast with the outcome. That action's filter decides which messages offer it, and its
 * listener relies on the filter having passed.
 */
package cn.rongcloud.rce.ui.collectionfilecard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.EMMTask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.custom.appcan.model.internal.EmmResultVO;
import cn.rongcloud.rce.lib.custom.appcan.net.AcEmmHttpClientHelper;
import cn.rongcloud.rce.ui.file.CollectionFileListActivity;
import cn.rongcloud.rce.ui.utils.Const;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;
import io.rong.imlib.model.Conversation;
import io.rong.message.FileMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite files (the EMM file cabinet) in a chat: a "+" panel button that sends files from it
 * (CollectionFileListActivity), and a long-press action that keeps a received or sent file in it.
 */
public class CollectionFileCardExtensionModule implements IExtensionModule {

    /**
     * No setup is needed when the kit initialises this module.
     */
    @Override
    public void onInit(String appKey) {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        // The same single plugin is returned for every conversation type, and a new list and
        // plugin are made on each call.
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new IPluginModule() {
            @Override
            public Drawable obtainDrawable(Context context) {
                return ContextCompat.getDrawable(context, R.drawable.rce_ic_plugin_favorite_file);
            }

            @Override
            public String obtainTitle(Context context) {
                return context.getString(R.string.rce_favorite_file_list_title);
            }

            @Override
            public void onClick(Fragment currentFragment, RongExtension extension) {
                Intent intent = new Intent(currentFragment.getActivity(), CollectionFileListActivity.class);
                // The target id and conversation type tell the file list which conversation to
                // send the chosen files to.
                intent.putExtra(Const.TARGET_ID, extension.getTargetId());
                intent.putExtra(Const.CONVERSATION_TYPE, extension.getConversationType());
                currentFragment.startActivity(intent);
            }

            // The file list is started without a request code, so no result is ever delivered
            // here.
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });
        return plugins;
    }

    /** "Add to favourites" on a file that has been uploaded; equal to any other one made here. */
    public static MessageItemLongClickAction generateMessageItemLongClickActionToAddFavorite() {
        return new MessageItemLongClickAction.Builder()
                .titleResId(R.string.rce_add_favorite)
                .showFilter(new MessageItemLongClickAction.Filter() {
                    @Override
                    public boolean filter(UIMessage message) {
                        // The action is shown only for a FileMessage that already has a media url;
                        // a file message whose url is null gets no action. The listener below
                        // depends on this filter, since it casts the content and calls toString on
                        // the url.
                        return message.getContent() instanceof FileMessage && ((FileMessage) message.getContent()).getMediaUrl() != null;
                    }
                })
                .actionListener(new MessageItemLongClickAction.MessageItemLongClickListener() {
                    @Override
                    public boolean onMessageItemLongClick(final Context context, UIMessage message) {
                        FileMessage file = (FileMessage) message.getContent();
                        // The request carries the file's name, size, type and remote url. Both
                        // callbacks only show a toast, using the context of the long press.
                        EMMTask.getInstance().addFileToSave(file.getName(), file.getSize(), file.getType(), file.getMediaUrl().toString(),
                                new AcEmmHttpClientHelper.ResultCallback<EmmResultVO<String>>() {
                                    @Override
                                    public void onSuccess(EmmResultVO<String> result) {
                                        Toast.makeText(context, R.string.rce_add_success, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(RceErrorCode error, EmmResultVO<String> result) {
                                        Toast.makeText(context, R.string.rce_operation_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                        // Returns true at once, before the request completes; the user learns the
                        // outcome only from the toasts.
                        return true;
                    }
                })
                .build();
    }
}
