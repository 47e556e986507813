/*
 * Serves CountryZipModel rows to a list view, and finds where each index letter first appears,
 * which getView uses to place the letter headers. The list must already be grouped by letter: a
 * header shows only at the earliest row of each letter, so rows of one letter that are split apart
 * get no second header.
 */
package cn.rongcloud.rce.ui.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;

/**
 * Rows of the country picker, sorted by index letter; the first row of each letter shows the
 * letter above it.
 */
public class CountryAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied; updateList swaps it and redraws.
     */
    private ArrayList<CountryZipModel> list;

    public CountryAdapter(Context context, ArrayList<CountryZipModel> list) {
        this.context = context;
        this.list = list;
    }

    public void updateList(ArrayList<CountryZipModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountryZipModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the first row filed under the letter ch, or -1 when there is none.
     */
    public int getPositionForSection(int ch) {
        // Linear scan from the top that compares only the first char of each row's firstChar; with
        // several rows per letter, it returns the earliest.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFirstChar().charAt(0) == ch) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.rce_item_select_country, parent, false);
        }
        CountryZipModel model = list.get(position);
        TextView catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
        // A row shows the header only if it is the earliest row of its letter. With rows A, A, B,
        // headers appear at 0 and 2, and position 1 finds 0 and hides its own. This check rescans
        // the list for every row drawn.
        boolean firstOfLetter = position == getPositionForSection(model.getFirstChar().charAt(0));
        // Visibility is set both ways because a recycled view may still show a previous row's
        // header.
        catalog.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
        catalog.setText(model.getFirstChar());
        ((TextView) convertView.findViewById(R.id.tv_country_name)).setText(model.getCountryName());
        ((TextView) convertView.findViewById(R.id.tv_zip_code)).setText(model.getZipCode());
        return convertView;
    }
}
