/*
 * Hosts the main screen: a bottom navigation bar swaps dictionary, favorites, quiz, new word and
 * settings fragments into fragment_layout, and a toolbar search filters the dictionary list in
 * place. onCreate sets the static preferences and dbManager that DetailActivity and the fragments
 * read, so in a normal launch it runs before they use them. Search text goes to
 * DBManager.getSearchResult, with isSecond choosing the column to match. A search counter kept in
 * preferences, the shared ad_count and AdManager decide when ads show, and the back button leads
 * to either a closing prompt or a rating dialog.
 */
package com.beltero.dizionarioitaliano;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * preferences, dbManager and ad_count are static and are read by other screens.
 */
public class MainActivity extends AppCompatActivity {
    static SharedPreferences preferences;
    public static boolean isSecond = false;
    static DBManager dbManager;
    static int ad_count = 0;
    BottomNavigationView bottomNavigationView;
    Dialog exitDialog;
    Toolbar toolbar;
    int search_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        // The stored theme is read first so it can be applied before setContentView inflates the
        // layout.
        int theme = preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        // search_count survives restarts: it is loaded here and written back in onStop.
        search_count = preferences.getInt(getString(R.string.search_count), 0);
        setTheme(theme);
        setContentView(R.layout.activity_main);
        // Set before setUpBanner, so in a debuggable build even the first banner request and every
        // later ad request carry the test device.
        AdManager.ENBALE_TEST = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AdManager.setUpBanner(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A new DBManager replaces any made earlier, such as the one DetailActivity creates when
        // the process was restored straight into that screen.
        dbManager = new DBManager(this);
        bottomNavigationView = findViewById(R.id.bottom_menu);
        disableShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Starts as a dictionary list of TYPE_NONE, so an item id not matched below also
                // shows the full dictionary.
                Fragment fragment = new WordListFragment();
                int type = WordListFragment.TYPE_NONE;
                // Only the dictionary tab hides the banner and shows the search action; every
                // other tab reverses both.
                if(item.getItemId() == R.id.nav_dictionary) {
                    findViewById(R.id.adView).setVisibility(View.GONE);
                    toolbar.setTitle(getString(R.string.nav_title).toUpperCase());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(true);
                } else {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(item.getTitle());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(false);
                }
                switch (item.getItemId()) {
                    case R.id.nav_dictionary:
                        type = WordListFragment.TYPE_NONE;
                        break;
                    case R.id.nav_fav:
                        type = WordListFragment.TYPE_FAV;
                        break;
                    case R.id.nav_quiz:
                        fragment = new QuizFragment();
                        break;
                    case R.id.nav_add_word:
                        fragment = new NewWordFragment();
                        break;
                    case R.id.nav_settings:
                        // Settings reuse NewWordFragment with isNewWord turned off.
                        fragment = new NewWordFragment();
                        ((NewWordFragment) fragment).isNewWord = false;
                        break;
                }
                // type is set on the fragment object before the commit, so it is in place when the
                // fragment is created.
                if(fragment instanceof WordListFragment) {
                    ((WordListFragment) fragment).type = type;
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
                return true;
            }
        });
        // The bar does not save its own state, so a recreated activity does not restore the last
        // selected tab from it.
        bottomNavigationView.setSaveEnabled(false);
        AdManager.setUpInterstitialAd(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.nav_search).getActionView();
        TextView txt = searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(Color.WHITE);
        txt.setTextColor(Color.WHITE);
        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setColorFilter(Color.WHITE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling; results
                // already follow each change of text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // search_count grows only when the box is cleared, so after eleven clears the next
                // text change shows the video ad, resets the count and skips that search.
                if (search_count > 10) {
                    AdManager.videoAd.show();
                    search_count = 0;
                    return false;
                } else {
                    // Only a WordListFragment is searched; on other tabs typing changes nothing.
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                    if (f instanceof WordListFragment) {
                        WordListFragment fragment = (WordListFragment) f;
                        if (newText.length() > 0) {
                            // Uppercasing first keeps Latin letters at or below 'Z', so only
                            // characters above 'z' switch the search to the meaning column. For
                            // example, "abc" gives 'A' (65) and searches words, while "è" gives
                            // 'È' (200) and searches meanings.
                            isSecond = newText.toUpperCase().charAt(0) > 'z';
                            // The adapter's list is refilled in place and the view scrolled to the
                            // top, so the first match shows first.
                            fragment.adapter.data_list.clear();
                            fragment.adapter.data_list.addAll(dbManager.getSearchResult(newText));
                            fragment.adapter.notifyDataSetChanged();
                            fragment.word_view.scrollToPosition(0);
                        } else {
                            isSecond = false;
                            // An empty box reloads the full list through the dictionary tab's
                            // click.
                            findViewById(R.id.nav_dictionary).performClick();
                            search_count++;
                        }
                    }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu); }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Reflection reaches a private field of the menu view; if the field is missing or
            // access fails, the catch below ignores it and the bar keeps its default shifting
            // look.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Re-applying the checked state lets each item view redraw with shifting turned
                // off.
                item.setChecked(item.getItemData().isChecked());
                View icon = item.findViewById(R.id.icon);
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // Icons become 30dp square, converted to pixels for this screen.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
                params.height = params.width;
                icon.setLayoutParams(params);
                TextView text = item.findViewById(R.id.largeLabel);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                text = item.findViewById(R.id.smallLabel);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item, search included, first switches to the dictionary tab so that results
        // land in its list.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each menu preparation, including the first one when the menu is built, selects the
        // dictionary tab, so the list appears without a tap.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // apply writes the preference in the background, so saving does not block the stop.
        preferences.edit().putInt(getString(R.string.search_count), search_count).apply();
    }

    @Override
    public void onBackPressed() {
        // After the user has rated the app, back shows a plain yes/no prompt; before that it shows
        // the exit_dialog layout.
        boolean isRated = preferences.getBoolean(getString(R.string.is_rated), false);
        if (isRated) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        // finishAffinity closes this activity and every one below it in the task.
                        finishAffinity();
                    } else {
                        dialogInterface.cancel();
                    }
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.close_app)
                    .setMessage(R.string.close_msg)
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no, listener)
                    .show();
        } else {
            exitDialog = new Dialog(this);
            View exitView = getLayoutInflater().inflate(R.layout.exit_dialog, null, false);
            exitDialog.setContentView(exitView);
            exitDialog.show();
        }
    }

    public void moreApps(View view) {
        Intent store = new Intent(Intent.ACTION_VIEW);
        store.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + getString(R.string.MORE_APP_LINK)));
        startActivity(store);
    }

    public void rateApp(View view) {
        // Only the rate_now view records the rating and opens the store page; any other view that
        // calls this closes the app.
        if(view.getId() == R.id.rate_now) {
            preferences.edit().putBoolean(getString(R.string.is_rated), true).apply();
            Intent store = new Intent(Intent.ACTION_VIEW);
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(store);
        } else
            finishAffinity();
    }

    int dpToPx(final int dp) {
        // Converts with the screen density, so 30dp at a density of 2.0 gives 60 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void shareApp(View view) {
        // The share text is the resource message followed by this app's store page.
        String msg = getString(R.string.share_app_msg) + "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("text/plain");
        startActivity(share);
    }

    public void showHistory(View view) {
        WordListFragment fragment = new WordListFragment();
        // The bottom navigation never opens history.
        fragment.type = WordListFragment.TYPE_HISTORY;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
        // The title is set here because no tab change runs the listener that normally sets it.
        toolbar.setTitle(R.string.settings_history);
    }

    public void playAgain(View view) {
        // Shows the interstitial, then reselects the quiz tab, whose listener builds a fresh
        // QuizFragment.
        AdManager.ad.show();
        findViewById(R.id.nav_quiz).performClick();
    }
}
