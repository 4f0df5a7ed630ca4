/*
 * Shows one word and records each opening in the history table. It lets the user toggle the word
 * as a favorite, delete it if it was user added, share it as plain text or hear it spoken. All
 * database access goes through MainActivity.dbManager, and the back-press counter that decides
 * when an interstitial ad shows lives in MainActivity as well. The TextToSpeech engine is made in
 * onCreate, shut down in onStop and made again in onRestart, and speak relies on that order.
 */
package com.beltero.dizionarioitaliano;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Shows one Word passed as a serialized extra. It reads MainActivity's static preferences and
 * dbManager.
 */
public class DetailActivity extends AppCompatActivity {
    static String EXTRA_DETAILS = "details";
    TextView txt_meaning, txt_word;
    boolean isFav;
    TextToSpeech tts;
    Word w;
    FloatingActionButton fav_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored straight into this screen, the process has not run MainActivity, which sets these.
        if (MainActivity.dbManager == null) {
            MainActivity.preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
            MainActivity.dbManager = new DBManager(getApplicationContext());
        }
        // The theme must be set before setContentView, or the layout inflates with the default
        // theme.
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        setTheme(theme);
        setContentView(R.layout.activity_detail);
        initTts();
        Intent dataReceiver = getIntent();
        w = (Word) dataReceiver.getSerializableExtra(EXTRA_DETAILS);
        // The favorite state comes from the database, not from the passed Word, and is then kept
        // in isFav for toggleFav to flip.
        isFav = MainActivity.dbManager.checkFav(w.getId());
        txt_meaning = findViewById(R.id.txt_meaning);
        txt_word = findViewById(R.id.txt_word);
        fav_btn = findViewById(R.id.fav_btn);
        txt_word.setText(w.getWord());
        txt_meaning.setText(w.getMeaning());
        if(isFav) {
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        // Only user-added words show the delete button.
        if(w.isUserAdded()) {
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        }
        // Each onCreate, including a recreation after rotation, inserts another history row for
        // this word, since addTo does not check for an existing one.
        MainActivity.dbManager.addTo(w.getId(), true);
    }

    public void toggleFav(View view) {
        if(isFav) {
            MainActivity.dbManager.removeFrom(w.getId(), false);
            fav_btn.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        } else {
            MainActivity.dbManager.addTo(w.getId(), false);
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        // The flag flips only after the database call and icon change, so it matches the icon just
        // set.
        isFav = !isFav;
    }

    public void removeWord(View view) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_word_title)
                .setMessage(R.string.delete_word_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the word together with its favorite and history rows, then
                        // leaves through onBackPressed, so this exit also counts toward the ad.
                        MainActivity.dbManager.removeWord(w.getId());
                        dialogInterface.cancel();
                        onBackPressed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    public void shareWord(View view) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // Word label and word, a blank line, then meaning label and meaning.
        String msg = getString(R.string.word) + "\n" + w.getWord() + "\n\n" + getString(R.string.meaning) + "\n" + w.getMeaning();
        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.setType("text/plain");
        startActivity(i);
    }

    private void initTts() {
        // Initialization finishes asynchronously; the listener then sets US English and shows a
        // toast if that voice data is missing or unsupported.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int res = tts.setLanguage(Locale.US);
                    if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), R.string.not_supported, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * The word is read in US English, then the locale switches for the meaning.
     * QUEUE_FLUSH cuts off any speech still playing, and QUEUE_ADD plays the meaning after the
     * word.
     */
    public void speak(View view) {
        tts.setLanguage(Locale.US);
        tts.speak(txt_word.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        tts.setLanguage(new Locale(getString(R.string.tts_locale)));
        tts.speak(txt_meaning.getText().toString(), TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onBackPressed() {
        // With ad_count starting at 0, presses one to four raise it to 4 and the fifth press shows
        // the ad. Resetting to 0 and then incrementing leaves 1, so after that every fourth press
        // shows one.
        if(MainActivity.ad_count == 4) {
            AdManager.ad.show();
            MainActivity.ad_count = 0;
        }
        MainActivity.ad_count++;
        super.onBackPressed();
    }

    /**
     * Releases the speech engine once this screen is no longer visible; onRestart makes a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        tts.stop();
        tts.shutdown();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initTts();
    }
}
