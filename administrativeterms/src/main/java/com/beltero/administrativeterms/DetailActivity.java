/*
 * Shows one word passed in the intent and records it in history. The user can favourite it, share
 * it, hear it spoken or, for user-added words, delete it. All database work goes through the
 * DBManager held statically by MainActivity, created here when the process is restored straight
 * into this screen. A TextToSpeech engine is built in onCreate and onRestart and shut down in
 * onStop, so speak has a live engine only while the screen is visible. Leaving by back or after a
 * delete advances the shared ad counter.
 */
package com.beltero.administrativeterms;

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
     * Intent extra key under which the caller puts a serialized Word.
     */
    static String EXTRA_DETAILS = "details";
    TextView txt_meaning,txt_word;
    FloatingActionButton fav_btn;
    Word w;
    TextToSpeech tts;
    /**
     * Mirrors whether the word has a favourite row. toggleFav flips it after each database change,
     * so the icon and the table stay in step.
     */
    boolean isFav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored straight into this screen, the process has not run MainActivity, which sets these.
        if (MainActivity.dbManager == null) {
            MainActivity.preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
            MainActivity.dbManager = new DBManager(getApplicationContext());
        }

        //theme adjustment
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref),R.style.AppTheme);
        // Must run before setContentView so the layout is inflated with the saved theme.
        setTheme(theme);

        setContentView(R.layout.activity_detail);

        //initialize text to speech
        initTts();

        //getting word object from intent
        Intent dataReceiver = getIntent();
        w = (Word) dataReceiver.getSerializableExtra(EXTRA_DETAILS);
        // The favourite check needs the word's id, so it runs only after the extra is read.
        isFav = MainActivity.dbManager.checkFav(w.getId());

        //views
        txt_meaning = findViewById(R.id.txt_meaning);
        txt_word = findViewById(R.id.txt_word);
        fav_btn = findViewById(R.id.fav_btn);

        //setting values
        txt_word.setText(w.getWord());
        txt_meaning.setText(w.getMeaning());

        if (isFav){
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        // Only words the user added may be deleted, so the delete button stays hidden otherwise.
        if (w.isUserAdded()){
            findViewById(R.id.btn_del).setVisibility(View.VISIBLE);
        }

        // Runs on every onCreate, including a recreation after a configuration change, so each one
        // adds the word to history again.
        MainActivity.dbManager.addTo(w.getId(),true);

    }


    /**
     * Removes or adds the favourite row, then swaps the icon to match the new state.
     */
    public void toggleFav(View view){
        if (isFav){
            MainActivity.dbManager.removeFrom(w.getId(),false);
            fav_btn.setImageResource(R.drawable.ic_favorite_border_black_24dp);
        }else {
            MainActivity.dbManager.addTo(w.getId(),false);
            fav_btn.setImageResource(R.drawable.ic_favorite_black_24dp);
        }

        isFav = !isFav;
    }

    public void removeWord(View view){
        new AlertDialog.Builder(this).setTitle(R.string.delete_word_title).setMessage(R.string.delete_word_msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // removeWord also clears this word's history and favourite rows. Leaving
                        // through onBackPressed counts toward the ad like any back press.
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

    public void shareWord(View view){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Example text: the word label, the word, a blank line, then the meaning label and the
        // meaning.
        String msg = getString(R.string.word) + "\n" + w.getWord() + "\n\n" +
                getString(R.string.meaning) + "\n" + w.getMeaning();
        intent.putExtra(Intent.EXTRA_TEXT,msg);
        intent.setType("text/plain");
        startActivity(intent);
    }

    private void initTts(){
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                // Runs once the engine reports its status. A missing or unsupported US English
                // voice only shows a toast; speak still tries later.
                if (i == TextToSpeech.SUCCESS){
                    int result = tts.setLanguage(Locale.US);

                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED){
                        Toast.makeText(getApplicationContext(),R.string.not_supported,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void speak(View view){
        // QUEUE_FLUSH drops anything still speaking. The meaning is then appended with QUEUE_ADD
        // so it follows the word. The word is spoken in US English, also after an earlier meaning.
        tts.setLanguage(Locale.US);
        tts.speak(txt_word.getText().toString(),TextToSpeech.QUEUE_FLUSH,
                null);

        tts.setLanguage(new Locale(getString(R.string.tts_locale)));

        tts.speak(txt_meaning.getText().toString(),TextToSpeech.QUEUE_ADD,null);
    }

    @Override
    public void onBackPressed() {
        // Counter shared across screens. Starting from 0, the fifth back press finds 4, shows the
        // interstitial and resets; the increment below leaves it at 1, so later ads come on every
        // fourth press.
        if (MainActivity.ad_count == 4){
            AdManager.ad.show();
            MainActivity.ad_count = 0;
        }

        MainActivity.ad_count++;

        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Releases the speech engine once the screen is no longer visible; onRestart makes a new one.
        tts.stop();
        tts.shutdown();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop shut the old engine down, so a fresh one is needed when the screen comes back.
        initTts();
    }
}
