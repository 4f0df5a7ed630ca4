/*
 * Builds one of two screens depending on isNewWord. The first is a form that saves a user-added
 * word and its meaning through MainActivity.dbManager and can also mark the word as a favourite.
 * The second is a settings screen whose RecyclerView lists theme choices through RecyclerAdapter.
 * The form keeps its two input fields as fields so the add button's listener can read them and
 * clear them after a save.
 */
package com.beltero.dizionarioitaliano;

import android.graphics.Color;
import android.os.Bundle;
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

    TextInputEditText word_input;
    TextInputEditText meaning_input;
    /**
     * Read only in onCreateView, so it must be set before the view is created for the settings
     * layout to be chosen.
     */
    boolean isNewWord = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Tapping the label flips the checkbox, so the label works as part of the box.
        v.findViewById(R.id.txt_fav).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav.setChecked(!fav.isChecked());
            }
        });
        FloatingActionButton add = v.findViewById(R.id.btn_add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must hold text. TextUtils.isEmpty treats null and empty the same,
                // and text made only of whitespace still passes.
                if (!TextUtils.isEmpty(word_input.getText()) && !TextUtils.isEmpty(meaning_input.getText())) {
                    Word word = new Word();
                    word.setUserAdded(true);
                    word.setWord(word_input.getText().toString());
                    word.setMeaning(meaning_input.getText().toString());
                    // The returned row id is cast to int for addTo. The false flag is the same one
                    // WordListFragment passes to getWords and clearTable for favourites.
                    long id = MainActivity.dbManager.addNewWord(word);
                    if (fav.isChecked()) {
                        MainActivity.dbManager.addTo((int) id, false);
                    }
                    Snackbar.make(view, R.string.word_added, Snackbar.LENGTH_SHORT).show();
                    // The fields and the box are reset only after a successful save, so a rejected
                    // entry stays on screen for editing.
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
        // The context-only constructor leaves data_list null, which puts RecyclerAdapter into
        // theme-chooser mode.
        colors.setAdapter(new RecyclerAdapter(getContext()));
    }

}
