/*
 * The view inflates its own layout and forwards three user actions to one optional
 * SearchBarListener. Each callback checks for null, so events that happen before
 * setSearchBarListener are dropped. Text set from code, through setSearchText or
 * clearSearchContent, passes through the same TextWatcher as typing, so it updates the clear
 * control and reports onSearchStart as well.
 */
package cn.rongcloud.rce.ui.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

/**
 * The search field of the search screens: every change of the text, an emptied one included,
 * starts a search through the SearchBarListener; the clear control empties the field and then
 * reports onClearButtonClick; the keyboard's search key reports onSoftSearchKeyClick.
 */
public class SearchBarView extends LinearLayout {

    private EditText editText;
    private TextView clearButton;
    /**
     * Optional, and null until setSearchBarListener is called.
     */
    private SearchBarListener searchBarListener;

    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.rce_view_search_bar, this);
        editText = (EditText) findViewById(R.id.et_search_bar);
        clearButton = (TextView) findViewById(R.id.tv_search_bar_clear);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear control shows only while there is text; this runs for every change,
                // including changes set from code.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (searchBarListener != null) {
                    // The empty string is reported too, for example after clearing, so a listener
                    // gets a search for "" as well.
                    searchBarListener.onSearchStart(s.toString());
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for other actions leaves them to the default handling; returning
                // true marks the search key as consumed.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                if (searchBarListener != null) {
                    searchBarListener.onSoftSearchKeyClick();
                }
                return true;
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field first means onSearchStart("") reaches the listener before
                // onClearButtonClick does.
                clearSearchContent();
                if (searchBarListener != null) {
                    searchBarListener.onClearButtonClick();
                }
            }
        });
    }

    public void setSearchBarListener(SearchBarListener searchBarListener) {
        this.searchBarListener = searchBarListener;
    }

    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }

    /**
     * Puts the text in the field (null empties it), with the cursor at its end; like typing, this
     * starts a search.
     */
    public void setSearchText(String text) {
        editText.setText(text);
        // The cursor is placed after setText so it lands at the end of the new text; length() is 0
        // after a null text.
        editText.setSelection(editText.length());
    }

    public boolean isSearchTextEmpty() {
        return TextUtils.isEmpty(editText.getText());
    }

    public EditText getEditText() {
        return editText;
    }

    public void clearSearchContent() {
        // An empty string, not null, so the watcher reports "" to onSearchStart.
        editText.setText("");
    }
}
