/*
 * Builds one of two screens depending on isNewWord: a form that saves a user-added word and
 * meaning through the shared dbManager, optionally marking it as a favourite, or a settings screen
 * listing the theme swatches of RecyclerAdapter. The flag is read only in onCreateView, so it must
 * be set before the view is created.
 */
package com.beltero.peribahasalengkap;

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

import static android.support.design.widget.Snackbar.LENGTH_SHORT;
import static com.beltero.peribahasalengkap.MainActivity.dbManager;

public class NewWordFragment extends Fragment {

  TextInputEditText word_input, meaning_input;
  /**
   * True selects the new-word form; false selects the settings layout.
   */
  boolean isNewWord = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    if (isNewWord) {
      view = inflater.inflate(R.layout.fragment_new_word, container, false);
      setNewWord(view);
    } else {
      view = inflater.inflate(R.layout.layout_settings, container, false);
      setSettings(view);
    }
    return view;
  }

  void setNewWord(View rootView) {

    word_input = rootView.findViewById(R.id.word_input);
    meaning_input = rootView.findViewById(R.id.meaning_input);

    final CheckBox fav = rootView.findViewById(R.id.to_fav);
    // Tapping the text label beside the checkbox flips the checkbox too, so the label acts as part
    // of the control.
    rootView.findViewById(R.id.txt_fav)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            fav.setChecked(!fav.isChecked());
          }
        });

    FloatingActionButton add = rootView.findViewById(R.id.btn_add);
    add.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // isEmpty is true for null or zero-length text, so a blank field is rejected, but a field
        // holding only spaces passes.
        if (!TextUtils.isEmpty(word_input.getText()) && !TextUtils.isEmpty(meaning_input.getText())) {

          Word word = new Word();
          word.setUserAdded(true);
          word.setWord(word_input.getText().toString());
          word.setMeaning(meaning_input.getText().toString());
          long id = dbManager.addNewWord(word);
          if (fav.isChecked()) {
            // The returned row id is narrowed to int and passed with false, the same flag value
            // WordListFragment uses for favourites rather than history.
            dbManager.addTo((int) id, false);
          }

          Snackbar.make(view, R.string.word_added, LENGTH_SHORT)
              .show();

          // Fields and checkbox are reset so the next word starts from an empty form.
          word_input.setText(null);
          meaning_input.setText(null);
          fav.setChecked(false);

        } else {
          Snackbar sn = Snackbar.make(view, R.string.invalid_value, LENGTH_SHORT);
          sn.getView()
              .setBackgroundColor(Color.RED);
          sn.show();
        }

      }
    });
  }

  void setSettings(View rootView) {
    RecyclerView colors = rootView.findViewById(R.id.colors);
    // The context-only constructor leaves the word list null, which puts the adapter into
    // theme-chooser mode.
    colors.setAdapter(new RecyclerAdapter(getContext()));
  }
}
