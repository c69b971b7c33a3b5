/*
 * Stand-in for the MaterialSearchView widget library (com.miguelcatalan.materialsearchview), which no
 * registry serves: a small search box built in code with only the members the app calls.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A search box shown over the toolbar: a text field that reports each change and submits on the
 * search key, and a close button. It starts hidden.
 */
public class MaterialSearchView extends FrameLayout
{
    public interface OnQueryTextListener
    {
        boolean onQueryTextSubmit(String query);
        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener
    {
        void onSearchViewShown();
        void onSearchViewClosed();
    }

    private final EditText editText;
    private final Button closeButton;
    private OnQueryTextListener queryListener;
    private SearchViewListener viewListener;

    public MaterialSearchView(Context context)
    {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        editText = new EditText(context);
        editText.setBackgroundColor(Color.WHITE);
        editText.setTextColor(Color.BLACK);
        editText.setHint("Search");
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Enter reports both its key down and key up here; only one of them submits.
        editText.setOnEditorActionListener((view, actionId, event) ->
        {
            if(queryListener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN))
            {
                // The listener's return value is ignored and empty text is submitted too, unlike
                // the library, which skips blank queries and closes the box when the listener
                // returns false.
                queryListener.onQueryTextSubmit(editText.getText().toString());
                hideKeyboard(editText);
            }
            return true;
        });
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(queryListener != null)
                    queryListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        closeButton = new Button(context);
        closeButton.setText("X");
        closeButton.setOnClickListener(view -> closeSearch());

        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(Color.WHITE);
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(closeButton);
        addView(row);
        setVisibility(GONE);
    }

    public void setVoiceSearch(boolean voiceSearch)
    {
        // There is no voice button, so there is nothing to turn on or off.
    }

    public void setCursorDrawable(int drawableId)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            editText.setTextCursorDrawable(drawableId);
    }

    public void setEllipsize(boolean ellipsize)
    {
        editText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener)
    {
        queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener)
    {
        viewListener = listener;
    }

    /**
     * Shows the box with the keyboard on its text field.
     */
    public void showSearch()
    {
        setVisibility(VISIBLE);
        editText.requestFocus();
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(editText, 0);
        if(viewListener != null)
            viewListener.onSearchViewShown();
    }

    public boolean isSearchOpen()
    {
        return getVisibility() == VISIBLE;
    }

    /**
     * Clears the text, hides the box and the keyboard.
     */
    public void closeSearch()
    {
        // Unlike the library, which returns at once when the box is already closed, this always
        // clears the text and tells the listener.
        editText.setText("");
        setVisibility(GONE);
        hideKeyboard(editText);
        if(viewListener != null)
            viewListener.onSearchViewClosed();
    }

    /**
     * Hides the soft keyboard of the given view.
     */
    public void hideKeyboard(View view)
    {
        ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
