/*
 * Builds one of two screens from a single fragment, chosen by isNewWord when the view is created:
 * a form that stores a user-added word with its meaning, or a settings screen holding the theme
 * chooser. The form checks that both fields hold text and saves the word through
 * MainActivity.dbManager. It can also mark the word as a favourite using the returned row id, and
 * then clears itself for the next entry.
 */
package com.beltero.administrativeterms;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class NewWordFragment extends Fragment {
    TextInputEditText word_input, meaning_input;
    /**
     * Read only in onCreateView, so changing it after the view exists has no effect until the view
     * is rebuilt.
     */
    boolean isNewWord = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;
        if (isNewWord) {
            v = inflater.inflate(R.layout.fragment_new_word, container, false);
            setNewWord(v);
        } else {
            v = inflater.inflate(R.layout.layout_settings, container, false);
            setSettings(v);
        }
        return v;
    }

    void setNewWord(View v) {
        word_input = v.findViewById(R.id.word_input);
        meaning_input = v.findViewById(R.id.meaning_input);
        final CheckBox fav = v.findViewById(R.id.to_fav);
        // Tapping the label flips the checkbox, so the text works as part of the toggle.
        v.findViewById(R.id.txt_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fav.setChecked(!fav.isChecked());
            }
        });
        FloatingActionButton add = v.findViewById(R.id.btn_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only rejects null or zero-length text, so input made only of
                // spaces is accepted.
                if (!TextUtils.isEmpty(word_input.getText())
                        && !TextUtils.isEmpty(meaning_input.getText())) {
                    Word word = new Word();
                    word.setUserAdded(true);
                    word.setWord(word_input.getText().toString());
                    word.setMeaning(meaning_input.getText().toString());
                    // The returned id is narrowed to int for addTo; the false flag matches the one
                    // WordListFragment passes to getWords for its favourites list.
                    long id = MainActivity.dbManager.addNewWord(word);
                    if (fav.isChecked()) {
                        MainActivity.dbManager.addTo((int) id, false);
                    }
                    Snackbar.make(view, R.string.word_added, Snackbar.LENGTH_SHORT).show();
                    // The fields and the checkbox are reset only after a successful save, so a
                    // rejected entry keeps what the user typed.
                    word_input.setText(null);
                    meaning_input.setText(null);
                    fav.setChecked(false);
                } else {
                    Snackbar sn = Snackbar.make(view, R.string.invalid_value, Snackbar.LENGTH_SHORT);
                    sn.getView().setBackgroundColor(Color.RED);
                    sn.show();
                }
            }
        });
    }

    void setSettings(View v) {
        RecyclerView colors = v.findViewById(R.id.colors);
        // The one-argument adapter constructor leaves its word list null, which switches it into
        // theme-swatch mode.
        colors.setAdapter(new RecyclerAdapter(getContext()));

    }
}
