/*
 * Shows one dictionary entry passed in the launching Intent, and lets the user favorite it, share
 * it, hear it read aloud or, for entries the user added, delete it. Every action goes through the
 * shared MainActivity.dbManager, which onCreate builds itself when the process was restored
 * straight into this screen. Each creation adds a history row for the word, the favorite icon
 * follows the isFav flag, and the text-to-speech engine lives from onCreate or onRestart until
 * onStop.
 */
package com.beltero.peribahasalengkap;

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

public class DetailActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller puts a serializable Word; onCreate casts it back and
     * calls w.getId() with no null check, so a launch without it fails there.
     */
    static String EXTRA_DETAILS = "details";

    Word w;
    TextView txt_meaning, txt_word;
    FloatingActionButton fav_btn;
    boolean isFav;
    TextToSpeech tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored straight into this screen, the process has not run MainActivity, which sets these.
        if (MainActivity.dbManager == null) {
            MainActivity.preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
            MainActivity.dbManager = new DBManager(getApplicationContext());
        }
        // The theme must be set before setContentView to take effect.
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        setTheme(theme);

        setContentView(R.layout.activity_detail);
        initTts();

        Intent dataReceiver = getIntent();
        w = (Word) dataReceiver.getSerializableExtra(EXTRA_DETAILS);
        isFav = MainActivity.dbManager.checkFav(w.getId());
        txt_meaning = findViewById(R.id.txt_meaning);
        txt_word = findViewById(R.id.txt_word);
        fav_btn = findViewById(R.id.fav_btn);

        txt_word.setText(w.getWord());
        txt_meaning.setText(w.getMeaning());

        if (isFav)
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);

        if (w.isUserAdded())
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);

        // Runs on every creation of the screen, so each one inserts a new history row; the history
        // list orders by row Id descending, putting the latest view first.
        MainActivity.dbManager.addTo(w.getId(), true);
    }

    public void toggleFav(View view)
    {
        if (isFav)
        {
            MainActivity.dbManager.removeFrom(w.getId(), false);
            fav_btn.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        } else
        {
            MainActivity.dbManager.addTo(w.getId(), false);
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }
        // The flag flips only after the database call, so it always describes the state just
        // written and the next tap takes the other branch.
        isFav = !isFav;
    }

    public void removeWord(View view)
    {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_word_title)
                .setMessage(R.string.delete_word_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // DBManager.removeWord deletes the word's history and favorite rows before
                        // its dictionary row; going back afterwards also counts towards the
                        // interstitial ad counter.
                        MainActivity.dbManager.removeWord(w.getId());
                        dialogInterface.cancel();
                        onBackPressed();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).show();
    }

    public void shareWord(View view)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        String msg = getString(R.string.word) + "\n" + w.getWord() + "\n\n" + getString(R.string.meaning) + "\n" + w.getMeaning();

        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.setType("text/plain");
        startActivity(i);
    }

    private void initTts()
    {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) {
                    // US English is tried first; if the engine lacks it, only a toast is shown and
                    // speak still calls the engine.
                    int res = tts.setLanguage(Locale.US);

                    if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), R.string.not_supported, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void speak(View view) {
        // The word is read in US English and flushes anything queued; the meaning is then queued
        // behind it in the locale named by the tts_locale string.
        tts.setLanguage(Locale.US);
        tts.speak(txt_word.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        tts.setLanguage(new Locale(getString(R.string.tts_locale)));
        tts.speak(txt_meaning.getText().toString(), TextToSpeech.QUEUE_ADD, null);

    }

    @Override
    public void onBackPressed()
    {
        // ad_count is shared with MainActivity and starts at 0: presses 1 to 4 raise it to 4, the
        // fifth shows the ad and resets it to 0 before the increment makes it 1, so later ads come
        // every fourth press.
        if (MainActivity.ad_count == 4) {
            AdManager.ad.show();
            MainActivity.ad_count = 0;
        }
        MainActivity.ad_count++;

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Shutting down releases the engine, and a shut-down instance can't be reused, which is
        // why onRestart builds a new one.
        tts.stop();
        tts.shutdown();
    }

    // The engine shut down in onStop is made anew when the screen comes back.
    @Override
    protected void onRestart() {
        super.onRestart();
        initTts();
    }
}
