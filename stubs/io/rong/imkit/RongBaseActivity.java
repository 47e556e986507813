/* Stand-in for the IM SDK (in-process replacement written from this tree's callers). */
package io.rong.imkit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A kit screen: a title bar over the content. Subclasses may replace the bar's content in
 * onCreateActionbar.
 */
public class RongBaseActivity extends FragmentActivity {
    private FrameLayout content;

    /** The title bar. */
    public class ActionBar {
        private final FrameLayout bar;

        ActionBar(FrameLayout bar) {
            this.bar = bar;
        }

        /** Puts a layout of the app's into the bar and returns it. */
        public View setActionBar(int layoutId) {
            bar.removeAllViews();
            return LayoutInflater.from(RongBaseActivity.this).inflate(layoutId, bar, true);
        }

        public void setTitle(CharSequence title) {
            ((TextView) bar.findViewById(R.id.rc_action_bar_title)).setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.rc_base_activity_layout);
        content = (FrameLayout) findViewById(R.id.rc_content);
        FrameLayout bar = (FrameLayout) findViewById(R.id.rc_action_bar);
        bar.findViewById(R.id.rc_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        onCreateActionbar(new ActionBar(bar));
    }

    /** Lets a screen set up its title bar. */
    protected void onCreateActionbar(ActionBar actionBar) {
    }

    @Override
    public void setContentView(int layoutResID) {
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
