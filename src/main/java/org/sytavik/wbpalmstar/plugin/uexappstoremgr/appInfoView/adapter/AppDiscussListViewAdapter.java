/*
 * Holds its own list of comment beans. addList appends a given list and reload clears first and
 * then appends, and both tell the list view to redraw. getView turns each bean into one text row.
 */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr.appInfoView.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.sytavik.wbpalmstar.plugin.uexappstoremgr.EUExAppStoreMgr;
import org.sytavik.wbpalmstar.plugin.uexappstoremgr.vo.AppBean;

import java.util.ArrayList;

/** The comments of an app: who, how many stars, when, and what they wrote. */
public class AppDiscussListViewAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Callers' lists are copied in by addAll, so changing a passed list later shows nothing until
     * it is handed in again.
     */
    private final ArrayList<AppBean> mComments = new ArrayList<AppBean>();

    public AppDiscussListViewAdapter(Context context, EUExAppStoreMgr mgr, ArrayList<AppBean> comments, AppBean app) {
        mContext = context;
        addList(comments);
    }

    /** Shows these comments in place of the ones shown. */
    public void resumeLoad(ArrayList<AppBean> comments) {
        // Same as reload, so the shown comments are replaced, not added to.
        reload(comments);
    }

    public void reload(ArrayList<AppBean> comments) {
        // Clearing first means reload(null) leaves the list empty, and addList still notifies the
        // view of that.
        mComments.clear();
        addList(comments);
    }

    public void addList(ArrayList<AppBean> comments) {
        // A null list adds nothing, but notifyDataSetChanged runs anyway.
        if (comments != null) {
            mComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mComments.size();
    }

    @Override
    public Object getItem(int position) {
        return mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes meaning after each reload.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, otherwise a new one is made.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        AppBean comment = mComments.get(position);
        row.setPadding(24, 12, 24, 12);
        // The row is the creator, the star level with a star sign, and the time, then the comment
        // on its own line. For example, level 4 shows as "4★".
        row.setText(comment.getAppEvaluteCreator() + " " + comment.getStartLevel() + "\u2605 "
                + comment.getAppEvaluteCreateTime() + "\n" + comment.getAppEvaluteInfo());
        return row;
    }
}
