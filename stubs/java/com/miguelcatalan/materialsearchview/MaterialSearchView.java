/*
 * Stand-in for the MaterialSearchView library (com.miguelcatalan.materialsearchview), written
 * from the app's calls. Not the library's code.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A search box: an EditText with a suggestion list under it, built in code. Starts closed
 * (GONE); showSearch opens it. Typing calls onQueryTextChange, the IME search/enter action (or a
 * click on a suggestion) calls onQueryTextSubmit. Voice search is not supported.
 */
public class MaterialSearchView extends FrameLayout {

    /** Callbacks for the query text. Return true when the listener handled the event itself. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final EditText editText;
    private final ListView suggestionList;
    private final ArrayAdapter<String> suggestionAdapter;
    private String[] suggestions = new String[0];
    private OnQueryTextListener listener;
    private boolean searchOpen;
    private boolean voiceSearch;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only a text field and a suggestion list are built here. The library's view also has
        // back, clear and voice buttons, loaded from its own layout.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint(android.R.string.search_go);
        column.addView(editText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, new ArrayList<String>());
        suggestionList = new ListView(context);
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setVisibility(GONE);
        column.addView(suggestionList, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onTextTyped(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enterKey = event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enterKey) {
                    submit(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String picked = suggestionAdapter.getItem(position);
                editText.setText(picked);
                editText.setSelection(picked.length());
                submit(picked);
            }
        });

        setVisibility(GONE);
    }

    /** Voice input is not available in this stand-in; the flag is only remembered. */
    public void setVoiceSearch(boolean voiceSearch) {
        // When this is true and a speech recognizer is available, the library shows a microphone
        // button that starts voice input.
        this.voiceSearch = voiceSearch;
    }

    public void setSuggestions(String[] suggestions) {
        this.suggestions = suggestions == null ? new String[0] : suggestions.clone();
        updateSuggestions(editText.getText().toString());
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    /** Opens the search box and focuses the text field. There is no animation either way. */
    public void showSearch(boolean animate) {
        searchOpen = true;
        setVisibility(VISIBLE);
        editText.requestFocus();
        InputMethodManager imm = inputMethodManager();
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the search box and the keyboard. The typed text is kept. */
    public void closeSearch() {
        // The library empties the text field when the search closes. This stub leaves it as typed.
        if (!searchOpen) {
            return;
        }
        searchOpen = false;
        suggestionList.setVisibility(GONE);
        editText.clearFocus();
        InputMethodManager imm = inputMethodManager();
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        setVisibility(GONE);
    }

    public boolean isSearchOpen() {
        return searchOpen;
    }

    private void onTextTyped(String text) {
        boolean handled = listener != null && listener.onQueryTextChange(text);
        if (!handled) {
            updateSuggestions(text);
        }
    }

    private void submit(String query) {
        boolean handled = listener != null && listener.onQueryTextSubmit(query);
        if (!handled) {
            closeSearch();
        }
    }

    /** Shows the suggestions containing the text (ignoring case); hidden for empty text. */
    private void updateSuggestions(String text) {
        List<String> matches = new ArrayList<String>();
        String needle = text.trim().toLowerCase(Locale.ROOT);
        if (needle.length() > 0) {
            for (String suggestion : suggestions) {
                if (suggestion != null && suggestion.toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(suggestion);
                }
            }
        }
        suggestionAdapter.clear();
        suggestionAdapter.addAll(matches);
        suggestionList.setVisibility(searchOpen && !matches.isEmpty() ? VISIBLE : GONE);
    }

    private InputMethodManager inputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
