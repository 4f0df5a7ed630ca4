/*
 * Hosts the bottom-navigation screen: each tab swaps a fresh fragment into fragment_layout, the
 * toolbar search pours DBManager results into the current word list, and the back key leads to an
 * exit or rating dialog. onCreate reads preferences and the theme before inflating the layout,
 * sets the ad test flag before the first banner request, and opens the database. search_count is
 * loaded from preferences in onCreate and written back in onStop, so the video-ad threshold
 * carries over between launches. Several public methods taking a View open store pages, share text
 * or switch the shown fragment.
 */
package com.beltero.peribahasalengkap;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
 * Owns the static preferences and dbManager that other screens read.
 */
public class MainActivity extends AppCompatActivity
{

    static SharedPreferences preferences;
    public static boolean isSecond = false;//whether the search runs on the meaning column instead of the word column
    /**
     * Counts back presses in DetailActivity, which shows the interstitial and resets it; being
     * static, the count carries over from one detail screen to the next.
     */
    static int ad_count = 0;
    /*
    search_count: to check how many times the user search, in order to show an ad after specific number of search
    d: the exit dialog shown on back press while the app is not rated yet
    *
    * */
    int search_count;

    /**
     * Replaced by a new instance on each onCreate here; DetailActivity builds one only while this
     * is still null.
     */
    static DBManager dbManager;
    BottomNavigationView bottomNavigationView;
    Dialog d;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Must come before setTheme, as the theme id is read from these preferences; a saved theme
        // id takes the place of R.style.AppTheme.
        preferences = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        int theme = preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        search_count = preferences.getInt(getString(R.string.search_count), 0);
        // setTheme comes before setContentView so the layout inflates with the chosen theme.
        setTheme(theme);

        setContentView(R.layout.activity_main);

        // Set before setUpBanner so that, in a debuggable build, the first banner request already
        // uses the test device.
        AdManager.ENBALE_TEST = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AdManager.setUpBanner(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Opened here so dbManager is set before any fragment or the search listener reaches for
        // it.
        dbManager = new DBManager(this);
        bottomNavigationView = findViewById(R.id.bottom_menu);
        disableShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Any tab without its own fragment keeps the WordListFragment.
                int type = WordListFragment.TYPE_NONE;
                Fragment fragment = new WordListFragment();

                // The dictionary tab hides the banner and shows the search action; every other tab
                // shows the banner and hides search, so searching is only offered over the
                // dictionary list.
                if(item.getItemId() == R.id.nav_dictionary)
                {
                    findViewById(R.id.adView).setVisibility(View.GONE);
                    toolbar.setTitle(getString(R.string.nav_title).toUpperCase());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(true);

                }
                else
                {
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(item.getTitle());
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(false);
                }
                switch(item.getItemId())
                {
                    case R.id.nav_fav:
                        type = WordListFragment.TYPE_FAV;
                        break;
                    case R.id.nav_dictionary:
                        type = WordListFragment.TYPE_NONE;
                        break;
                    case R.id.nav_add_word:
                        fragment = new NewWordFragment();
                        break;
                    case R.id.nav_settings:
                        // The settings tab reuses NewWordFragment with isNewWord set to false
                        // instead of a fragment of its own.
                        NewWordFragment newWordFragment = new NewWordFragment();
                        newWordFragment.isNewWord = false;

                        fragment = newWordFragment;

                        break;
                    case R.id.nav_quiz:
                        fragment = new QuizFragment();

                        break;
                }

                // type is applied after the switch because fragment may have been swapped there;
                // e.g. nav_fav gives TYPE_FAV, while nav_dictionary and any unlisted tab keep
                // TYPE_NONE.
                if(fragment instanceof WordListFragment)
                    ((WordListFragment)fragment).type = type;

                // replace drops whatever fragment was there, so each selection, even of the
                // current tab, builds a fresh fragment.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment).commit();
                return true;
            }
        });
        // The navigation view no longer saves or restores its own selected item across recreation.
        bottomNavigationView.setSaveEnabled(false);

        AdManager.setUpInterstitialAd(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu,menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.nav_search).getActionView();

        // The widget's internal ids search_src_text and search_close_btn are used to turn the
        // text, hint and clear icon white.
        TextView txt = searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(Color.WHITE);
        txt.setTextColor(Color.WHITE);

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setColorFilter(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Once more than 10 clears are counted, the next text change shows the video ad,
                // resets the count and returns without searching, so that keystroke brings no
                // results.
                if(search_count > 10) {
                    AdManager.videoAd.show();
                    search_count = 0;
                    return false;
                }
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                if (f instanceof WordListFragment)
                {
                    WordListFragment fragment = ((WordListFragment) f);
                    if (newText.length() > 0)
                    {
                        // The first character picks the column: "abc" upper-cases to 'A' (65), not
                        // above 'z' (122), so the lowercased Word column is prefix-matched; a
                        // first character whose upper case lies above 'z' switches the search to
                        // the Meaning column.
                        isSecond = newText.toUpperCase().charAt(0) > 'z';

                        // The adapter's list is refilled in place with the prefix matches and the
                        // view scrolled back to the top.
                        fragment.adapter.data_list.clear();
                        fragment.adapter.data_list.addAll(dbManager.getSearchResult(newText));
                        fragment.adapter.notifyDataSetChanged();
                        fragment.word_view.scrollToPosition(0);
                    }
                    else
                    {
                        isSecond = false;
                        // Clearing the box returns to the full dictionary by clicking its tab, and
                        // counts one search towards the video-ad threshold.
                        findViewById(R.id.nav_dictionary).performClick();
                        search_count++;
                    }
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // Reflection on the private mShiftingMode field; any exception, such as the field
            // being absent, ends the loop and is swallowed, leaving items already adjusted as they
            // are.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());

                // resize the icons
                View icon = item.findViewById(R.id.icon);
                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // 30dp converted to pixels with the display metrics; the height copies the width
                // so the icons stay square.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, metrics);
                params.height = params.width;
                icon.setLayoutParams(params);

                // resize the labels
                TextView largeLabel = item.findViewById(R.id.largeLabel);
                largeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

                TextView smallLabel = item.findViewById(R.id.smallLabel);
                smallLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            }
        } catch (Exception e) {
            // ignore it
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Any options item first selects the dictionary tab before the default handling runs.
       findViewById(R.id.nav_dictionary).performClick();
        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared the dictionary tab is clicked, which rebuilds the word
        // list and shows the search action.
        findViewById(R.id.nav_dictionary).performClick();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saved here so the next onCreate reads the count back.
        preferences.edit().putInt(getString(R.string.search_count),search_count).apply();
    }

    @Override
    public void onBackPressed() {
        boolean isRated = preferences.getBoolean(getString(R.string.is_rated),false);
        // Users who already rated get a plain yes/no confirm; others get the exit_dialog layout
        // instead.
        if(isRated)
        {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // One listener serves both buttons: positive finishes this activity and those
                    // below it in the task, negative only closes the dialog.
                    if(i == DialogInterface.BUTTON_POSITIVE)
                        finishAffinity();
                    else
                        dialogInterface.cancel();
                }
            };
            new AlertDialog.Builder(this)
                    .setTitle(R.string.close_app)
                    .setMessage(R.string.close_msg)
                    .setPositiveButton(R.string.yes,listener)
                    .setNegativeButton(R.string.no,listener)
                    .show();
        }
        else
        {
            d = new Dialog(this);
            View v =getLayoutInflater().inflate(R.layout.exit_dialog,null,false);
            d.setContentView(v);
            d.show();
        }

    }

    public void moreApps(View view)
    {
        Intent store = new Intent(Intent.ACTION_VIEW);
        store.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+getString(R.string.MORE_APP_LINK)));
        startActivity(store);
    }

    public void rateApp(View view)
    {
        // Only rate_now marks the app rated, so later back presses show the plain confirm; any
        // other view routed here closes the app.
        if(view.getId() == R.id.rate_now)
        {
            preferences.edit().putBoolean(getString(R.string.is_rated),true).apply();
            Intent store = new Intent(Intent.ACTION_VIEW);
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
            startActivity(store);
        }
        else
        {
            finishAffinity();
        }
    }

    int dpToPx (int dp)
    {
        // Converts dp to pixels with the display density, e.g. 30 on a density of 2.0 gives 60.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void shareApp(View view)
    {
        // The store link is built from the package name and appended right after the message text.
        String msg = getString(R.string.share_app_msg)+"https://play.google.com/store/apps/details?id="+getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,msg);
        share.setType("text/plain");
        startActivity(share);
    }

    public void showHistory(View view)
    {
        WordListFragment fragment = new WordListFragment();
        // The type is set on the fresh list before the commit, and the toolbar is titled here
        // because no tab selection runs.
        fragment.type = WordListFragment.TYPE_HISTORY;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment).commit();
        toolbar.setTitle(R.string.settings_history);
    }

    public void playAgain(View view)
    {
        // Shows the interstitial, then clicks the quiz tab so a new QuizFragment replaces the
        // finished one.
        AdManager.ad.show();
        findViewById(R.id.nav_quiz).performClick();
    }

}
