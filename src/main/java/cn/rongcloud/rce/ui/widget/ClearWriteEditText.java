package cn.rongcloud.rce.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rongcloud.rce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An input field with a clear control beside it. The control shows while the field has focus and
 * holds text; tapping it empties the field and tells the OnTextClearListeners. getText() gives the
 * text as a String. From XML the field takes android:hint, android:inputType and
 * android:imeOptions.
 */
public class ClearWriteEditText extends LinearLayout {

    private EditText editText;
    private TextView clearButton;
    private List<OnTextClearListener> textClearListeners = new ArrayList<>();
    private List<OnFocusChangeListener> focusChangeListeners = new ArrayList<>();

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.rce_clear_write_edit_text, this);
        editText = (EditText) findViewById(R.id.et_clear_write);
        clearButton = (TextView) findViewById(R.id.tv_clear_write);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearWriteEditText);
        editText.setHint(typedArray.getText(R.styleable.ClearWriteEditText_android_hint));
        // Without the attribute the field keeps the layout's single-line text input.
        if (typedArray.hasValue(R.styleable.ClearWriteEditText_android_inputType)) {
            editText.setInputType(typedArray.getInt(R.styleable.ClearWriteEditText_android_inputType, 0));
        }
        if (typedArray.hasValue(R.styleable.ClearWriteEditText_android_imeOptions)) {
            editText.setImeOptions(typedArray.getInt(R.styleable.ClearWriteEditText_android_imeOptions, 0));
        }
        typedArray.recycle();

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                for (OnTextClearListener listener : textClearListeners) {
                    listener.onTextClear(ClearWriteEditText.this);
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
                for (OnFocusChangeListener listener : focusChangeListeners) {
                    listener.onFocusChange(v, hasFocus);
                }
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        setClearButtonVisibility(editText.hasFocus() && editText.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the clear control until the next edit or change of focus decides again.
     */
    public void setClearButtonVisibility(int visibility) {
        clearButton.setVisibility(visibility);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void addTextClearListener(OnTextClearListener listener) {
        textClearListeners.add(listener);
    }

    /**
     * The listener hears the focus changes of the input field itself.
     */
    public void addOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListeners.add(listener);
    }

    public interface OnTextClearListener {
        void onTextClear(View v);
    }
}
