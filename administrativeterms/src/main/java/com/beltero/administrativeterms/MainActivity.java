/*
 * Hosts the app's screens: a bottom navigation bar swaps fragments into one container, and the
 * toolbar search filters the dictionary list in place. onCreate loads the theme and search counter
 * from shared preferences, sets up ads and creates the DBManager. Other screens reach that
 * DBManager through static fields, which also hold the ad counter and the search-column flag. The
 * dictionary list is shown by clicking its navigation item in code, and this is how clearing the
 * search, toolbar actions and menu preparation return to it. Back press opens an exit
 * confirmation, or a custom exit dialog until the user has chosen to rate; rateApp, moreApps,
 * shareApp, showHistory and playAgain are click handlers taking a View.
 */
package com.beltero.administrativeterms;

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

public class MainActivity extends AppCompatActivity {
    /**
     * When true, DBManager.getSearchResult matches the meaning column instead of the word column.
     * It is set from the first character of each search.
     */
    public static boolean isSecond = false;

    /**
     * Shared with DetailActivity and the fragments, and replaced each time this activity is
     * created.
     */
    static DBManager dbManager;
    /**
     * Counts back presses out of DetailActivity; DetailActivity shows the interstitial and resets
     * it.
     */
    static int ad_count = 0;
    static SharedPreferences preferences;
    BottomNavigationView bottomNavigationView;
    /**
     * Times the search box was cleared since the last video ad. It is loaded in onCreate and saved
     * in onStop, so it survives restarts.
     */
    int search_count;
    Toolbar toolbar;
    /**
     * Custom exit dialog, shown on back press until the user has rated.
     */
    Dialog d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //loading theme from shared preferences
        preferences = getSharedPreferences(getString(R.string.pref_name),MODE_PRIVATE);
        // The theme defaults to AppTheme until another is saved, and setTheme must come before
        // setContentView to take effect.
        int theme = preferences.getInt(getString(R.string.theme_pref),R.style.AppTheme);
        search_count = preferences.getInt(getString(R.string.search_count),0);

        setTheme(theme);

        setContentView(R.layout.activity_main);

        // Only a debuggable build asks for test ads.
        AdManager.ENBALE_TEST = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        //banner
        AdManager.setUpBanner(this);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //connecting to db
        dbManager = new DBManager(this);

        bottomNavigationView = findViewById(R.id.bottom_menu);
        // Keeps every bottom item at a fixed width with its label visible; see disableShiftMode.
        disableShiftMode(bottomNavigationView);

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The default is the dictionary list. Only nav_fav changes the type, to favourites.
                Fragment fragment = new WordListFragment();

                //hiding the ads banner on dictionary fragment
                if (item.getItemId() == R.id.nav_dictionary){
                    findViewById(R.id.adView).setVisibility(View.GONE);
                    toolbar.setTitle(getString(R.string.nav_title).toUpperCase());

                    //showing hidden search view
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(true);

                }else {
                    //showing ads banner on the other fragments
                    findViewById(R.id.adView).setVisibility(View.VISIBLE);
                    toolbar.setTitle(item.getTitle());
                    //hiding search icon
                    toolbar.getMenu().findItem(R.id.nav_search).setVisible(false);
                }

                int type = WordListFragment.TYPE_NONE;

                switch (item.getItemId()){
                    //return word list with favorite
                    case R.id.nav_fav:
                        type = WordListFragment.TYPE_FAV;
                        break;
                    //return fragment to write a new word
                    case R.id.nav_add_word:
                        fragment = new NewWordFragment();
                        break;
                    //return quiz fragment
                    case R.id.nav_quiz:
                        fragment = new QuizFragment();
                        break;
                    // Settings reuse NewWordFragment with isNewWord cleared, so one fragment class
                    // serves both screens.
                    case R.id.nav_settings:
                        fragment = new NewWordFragment();
                        ((NewWordFragment) fragment).isNewWord = false;
                        break;
                }

                // Only list fragments take a type, and TYPE_NONE is left for the dictionary item.
                if (fragment instanceof WordListFragment){
                    ((WordListFragment) fragment).type = type;
                }

                // replace discards the previous fragment, so every tap builds a fresh screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment)
                        .commit();

                return true;
            }
        });

        // The bar does not save its selected item, so a recreated activity does not restore the
        // selection.
        bottomNavigationView.setSaveEnabled(false);

        //loading interstitial ads
        AdManager.setUpInterstitialAd(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_menu,menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.nav_search).getActionView();

        // The SearchView's inner text field and close button are found by the support library's
        // ids and coloured white for the toolbar.
        TextView txt = searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(Color.WHITE);
        txt.setTextColor(Color.WHITE);

        ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setColorFilter(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; results already update on every
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Once the box has been cleared more than 10 times, the next change shows the
                // video ad instead of searching and resets the counter. For that keystroke the
                // list stays as it was.
                if (search_count > 10){
                    AdManager.videoAd.show();
                    search_count = 0;
                    return false;
                }else {
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
                    // Search acts only while a word list fills the container; with any other
                    // fragment the text is ignored.
                    if (f instanceof WordListFragment) {
                        WordListFragment fragment = (WordListFragment) f;

                        if (newText.length() > 0) {
                            // Compares the upper-cased first character by code value. Anything
                            // that sorts after 'z', such as letters beyond basic ASCII, switches
                            // the search to the meaning column.
                            isSecond = newText.toUpperCase().charAt(0) > 'z';
                            // Replaces the adapter's data in place and scrolls to the top so the
                            // first match is visible.
                            fragment.adapter.data_list.clear();
                            fragment.adapter.data_list.addAll(dbManager.getSearchResult(newText));
                            fragment.adapter.notifyDataSetChanged();
                            fragment.word_view.scrollToPosition(0);

                        } else {
                            isSecond = false;
                            // An empty box reloads the full dictionary through the navigation item
                            // and counts toward the video ad.
                            findViewById(R.id.nav_dictionary).performClick();
                            search_count++;
                        }
                    }
                }
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    public void disableShiftMode(BottomNavigationView view) {
        // The navigation view's first child is its menu view, whose private field mShiftingMode is
        // switched off by reflection.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);

        // Any failure, such as a library without this field, is swallowed and leaves the bar in
        // its default layout.
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Each item then gets shifting turned off, a 30dp square icon and fixed label sizes of
            // 10sp and 8sp.
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView)menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());

                View icon = item.findViewById(R.id.icon);

                ViewGroup.LayoutParams params = icon.getLayoutParams();
                // Example: 30dp at density 2.0 gives 60px, which is used for both width and
                // height.
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30f,metrics);
                params.height = params.width;

                icon.setLayoutParams(params);

                ((TextView) item.findViewById(R.id.largeLabel)).setTextSize(TypedValue.COMPLEX_UNIT_SP,10f);
                ((TextView) item.findViewById(R.id.smallLabel)).setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);

            }

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar action returns to the dictionary list before the default handling runs.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs whenever the menu is prepared, including the first time after creation. onCreate
        // commits no fragment itself, so this click is what first puts the dictionary list into
        // the container.
        findViewById(R.id.nav_dictionary).performClick();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        // Persists the clear counter so the video-ad cadence carries across launches.
        super.onStop();

        //updating shared pref
        preferences.edit().putInt(getString(R.string.search_count),search_count).apply();
    }

    @Override
    public void onBackPressed() {
        //getting is_rated pref
        boolean isRated = preferences.getBoolean(getString(R.string.is_rated),false);

        // Users who have rated get a yes/no dialog whose positive button closes every activity in
        // the task; others get the custom exit dialog.
        if(isRated) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == Dialog.BUTTON_POSITIVE){
                        finishAffinity();
                    }else {
                        dialogInterface.cancel();
                    }
                }
            };

            new AlertDialog.Builder(this).setTitle(R.string.close_app)
                    .setMessage(R.string.close_msg).setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.no,listener).show();
        }else {
            d = new Dialog(this);

            View v = getLayoutInflater().inflate(R.layout.exit_dialog,null,false);

            d.setContentView(v);
            d.show();
        }
    }

    public void moreApps(View view){
        Intent store = new Intent(Intent.ACTION_VIEW);
        // The developer id for the store page comes from a string resource.
        store.setData(Uri.parse("https://play.google.com/store/apps/developer?id="
                +getString(R.string.MORE_APP_LINK)));
        startActivity(store);
    }

    public void rateApp(View view){
        // Only the rate_now view records the rating and opens the store listing; any other view
        // closes the app.
        if (view.getId() == R.id.rate_now){
            preferences.edit().putBoolean(getString(R.string.is_rated),true).apply();

            Intent store = new Intent(Intent.ACTION_VIEW);
            store.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                    +getPackageName()));
            startActivity(store);
        }else {
            finishAffinity();
        }
    }

    /**
     * Converts density-independent pixels to pixels, truncating the result; 10dp at density 1.5
     * gives 15px.
     */
    int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());
    }

    public void shareApp(View view){
        // The store listing address is built from this build's package name.
        String msg = getString(R.string.share_app_msg) + "https://play.google.com/store/apps/details?id="
                + getPackageName();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,msg);
        share.setType("text/plain");
        startActivity(share);
    }

    public void showHistory(View view){
        WordListFragment fragment = new WordListFragment();
        // The history list is reached only through this handler, not from the bottom bar.
        fragment.type = WordListFragment.TYPE_HISTORY;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,fragment).commit();
        toolbar.setTitle(R.string.settings_history);
    }

    public void playAgain(View view){
        // Shows the interstitial, then clicks the quiz item again, which builds a new
        // QuizFragment.
        AdManager.ad.show();
        findViewById(R.id.nav_quiz).performClick();
    }

}
