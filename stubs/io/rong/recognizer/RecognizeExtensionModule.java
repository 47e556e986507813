/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.recognizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Voice input: a plugin that has the system's speech recognizer write into the input. */
public class RecognizeExtensionModule implements IExtensionModule {

    @Override
    public void onInit(String appKey) {
    }

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        return Collections.<IPluginModule>singletonList(new RecognizePlugin());
    }

    static class RecognizePlugin implements IPluginModule {
        private RongExtension extension;

        @Override
        public Drawable obtainDrawable(Context context) {
            return ContextCompat.getDrawable(context, R.drawable.rc_ic_plugin_voice_input);
        }

        @Override
        public String obtainTitle(Context context) {
            return context.getString(R.string.rc_plugin_recognize);
        }

        @Override
        public void onClick(Fragment currentFragment, RongExtension extension) {
            this.extension = extension;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            if (intent.resolveActivity(currentFragment.getActivity().getPackageManager()) == null) {
                Toast.makeText(currentFragment.getActivity(), R.string.rc_recognizer_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            extension.startActivityForPluginResult(intent, 31, this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null || extension == null) {
                return;
            }
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null && !results.isEmpty()) {
                extension.getInputEditText().getText().insert(Math.max(0, extension.getInputEditText().getSelectionStart()), results.get(0));
            }
        }
    }
}
