/*
 * Drives the app end to end under Robolectric: each test starts MainActivity, acts through views,
 * menus, key events and dialogs, then checks screens, database rows, preferences and ad counters.
 * The database is reached through MainActivity's static dbManager, so tests read and write the
 * same store the screens use. Time is moved by idling the main looper for chosen spans, which
 * decides when delayed posts run, such as the quiz's 300 ms reset. Helpers turn lists into titles
 * or ids, collect every page and find views by their text; the last tests check paging and history
 * rules on the database alone.
 */
package com.beltero.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs, each started from MainActivity as a user would, then the rules they rest on.
 * common/android.sh copies this file into each app's package.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Kept so a test can pause, stop and restart the same activity, or fetch the new instance
     * after recreate().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private DBManager db;

    /**
     * Runs before each test, so each one starts from a freshly set-up main screen with its
     * dictionary tab shown.
     */
    @Before
    public void startApp() {
        // These statics outlive an activity, and so a test.
        MainActivity.ad_count = 0;
        MainActivity.isSecond = false;
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Read after setup, so db refers to whatever the started activity left in the static
        // field.
        db = MainActivity.dbManager;
        // Lets work posted during setup, such as the list's first layout, run before any
        // assertion.
        idle(100);
    }

    @Test
    public void startsOnTheDictionaryTab() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(main.getString(R.string.nav_title).toUpperCase(), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.nav_search).isVisible());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // The suite fails at this point whenever AdManager.ENBALE_TEST is true.
        assertFalse(AdManager.ENBALE_TEST);
        assertEquals(words(db.getWords(0)), firstPage());
        // isSecond is false here, so the first row's title is the word, not its meaning.
        assertEquals(all().get(0).getWord(), rowTitle(0));
    }

    @Test
    public void scrollingLoadsEveryPageAndTheButtonGoesBackToTop() {
        WordListFragment list = list();
        assertEquals(View.GONE, list.scrollToTop.getVisibility());
        // A one-element array lets the anonymous observer below add to the count.
        final int[] rows = {list.adapter.getItemCount()};
        list.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only rows announced through notifyItemRangeInserted are counted, so the final
                // total proves every appended page was announced.
                rows[0] += itemCount;
            }
        });
        // Scrolls past the end fetch an empty page, which WordListFragment appends and announces
        // as zero rows, so the extra scrolls change no total.
        for (int i = 0; i < 3; i++) {
            list.word_view.scrollBy(0, 10000);
            idle(100);
        }
        assertEquals(words(all()), words(list.adapter.data_list));
        assertEquals(all().size(), rows[0]);
        assertEquals(all().size(), list.word_view.getAdapter().getItemCount());
        // After scrolling, the first visible position is at least 1, which shows the button.
        assertEquals(View.VISIBLE, list.scrollToTop.getVisibility());
        list.scrollToTop.performClick();
        idle(100);
        // The button scrolls the manager back to position 0.
        assertEquals(0, list.manager.findFirstVisibleItemPosition());
    }

    @Test
    public void typingFiltersByPrefixAndClearingShowsTheWholeList() {
        // The prefix is the second word's first two letters, lower-cased; the expected list keeps
        // database order and matches without regard to case.
        String prefix = all().get(1).getWord().substring(0, 2).toLowerCase();
        List<String> expected = new ArrayList<>();
        for (Word w : all()) {
            if (w.getWord().toLowerCase().startsWith(prefix)) {
                expected.add(w.getWord());
            }
        }
        // Typing the prefix in upper case checks that the search ignores case.
        type(prefix.toUpperCase());
        assertEquals(expected, words(list().adapter.data_list));
        assertEquals(expected.get(0), rowTitle(0));
        // An empty query brings back the plain first page.
        type("");
        assertEquals(words(db.getWords(0)), firstPage());
    }

    @Test
    public void aFirstLetterAboveZSearchesMeaningsAndShowsThemAsTitles() {
        Word accented = null;
        // Keeps the last word whose meaning starts with a character coded above 'z'.
        for (Word w : all()) {
            if (w.getMeaning().charAt(0) > 'z') {
                accented = w;
            }
        }
        // A first character above 'z' switches the search to meanings and sets isSecond.
        type(accented.getMeaning().substring(0, 1));
        assertTrue(MainActivity.isSecond);
        assertEquals(Arrays.asList(accented.getWord()), words(list().adapter.data_list));
        // With isSecond set, RecyclerAdapter titles rows with the meaning.
        assertEquals(accented.getMeaning(), rowTitle(0));
        // A first letter within the plain range switches back to searching words, and titles show
        // words again.
        type(accented.getWord().substring(0, 1));
        assertFalse(MainActivity.isSecond);
        assertEquals(list().adapter.data_list.get(0).getWord(), rowTitle(0));
    }

    @Test
    public void theKeystrokeAfterElevenClearsShowsTheRewardedVideo() {
        // Eleven rounds of typing one letter and clearing it leave the rewarded video unshown.
        for (int i = 0; i < 11; i++) {
            type("a");
            type("");
        }
        assertEquals(0, AdManager.videoAd.getShownCount());
        // The next keystroke shows it once; the one after does not show it again.
        type("b");
        assertEquals(1, AdManager.videoAd.getShownCount());
        type("c");
        assertEquals(1, AdManager.videoAd.getShownCount());
    }

    @Test
    public void theSearchCountSurvivesARestart() {
        // One typed-and-cleared search, then the screen is paused and stopped.
        type("a");
        type("");
        controller.pause().stop();
        // A new MainActivity reads the count back, so it is kept beyond the activity that made it.
        assertEquals(1, Robolectric.buildActivity(MainActivity.class).setup().get().search_count);
    }

    /**
     * Clicks the second row's title parent, the view RecyclerAdapter gives the click listener.
     */
    @Test
    public void tappingARowOpensTheWordAndAddsItToHistory() {
        ((View) list().word_view.getChildAt(1).findViewById(R.id.list_title).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The started DetailActivity is built from the captured intent, as the system would.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        Word word = all().get(1);
        assertEquals(word.getWord(), detail.txt_word.getText().toString());
        assertEquals(word.getMeaning(), detail.txt_meaning.getText().toString());
        // Opening the word screen is what records it in history.
        assertEquals(Arrays.asList(word.getWord()), words(db.getWords(true, 0)));
    }

    @Test
    public void theHeartAddsAndRemovesTheFavouriteAndShowsWhich() {
        Word word = all().get(0);
        DetailActivity detail = detail(word);
        // A word that is not a favourite shows the outlined heart.
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(detail.fav_btn.getDrawable()).getCreatedFromResId());
        detail.fav_btn.performClick();
        assertTrue(db.checkFav(word.getId()));
        assertEquals(R.drawable.ic_favorite_black_24dp, shadowOf(detail.fav_btn.getDrawable()).getCreatedFromResId());
        // A new screen for the same word also shows the filled heart, so the state comes from the
        // database rather than the old screen.
        assertEquals(R.drawable.ic_favorite_black_24dp,
                shadowOf(detail(word).fav_btn.getDrawable()).getCreatedFromResId());
        detail.fav_btn.performClick();
        assertFalse(db.checkFav(word.getId()));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, shadowOf(detail.fav_btn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deletingAUserWordRemovesItEverywhereAndLeavesTheScreen() {
        // A built-in word has no delete button.
        assertEquals(View.GONE, detail(all().get(0)).findViewById(R.id.btn_del).getVisibility());
        // History is emptied first, so the later check sees only what deletion left.
        db.clearTable(true);
        Word word = new Word();
        word.setWord("Zeta");
        word.setMeaning("the last");
        word.setUserAdded(true);
        // addNewWord returns a long row id, narrowed here to the int the Word keeps.
        word.setId((int) db.addNewWord(word));
        // false selects favourites, matching WordListFragment's use of getWords(false, start).
        db.addTo(word.getId(), false);
        // Opening the word's screen also adds it to history, so deletion has three places to
        // clear.
        DetailActivity detail = detail(word);
        View delete = detail.findViewById(R.id.btn_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deletion waits for the dialog's positive button.
        confirm();
        assertNull(db.getWordById(word.getId()));
        assertFalse(db.checkFav(word.getId()));
        // History is empty again, so deleting also dropped the history row the open screen added.
        assertTrue(db.getWords(true, 0).isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareSendsTheWordAndItsMeaningAsText() {
        Word word = all().get(0);
        DetailActivity detail = detail(word);
        detail.findViewById(R.id.btn_share).performClick();
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows it when the check fails; the word is followed by a
        // newline and the text ends with a newline and the meaning.
        assertTrue(text, text.contains(word.getWord() + "\n") && text.endsWith("\n" + word.getMeaning()));
    }

    @Test
    public void speakReadsTheWordThenTheMeaningInTheAppsLanguage() {
        // The meaning's language is the locale named by the tts_locale string.
        Locale meaningLocale = new Locale(main.getString(R.string.tts_locale));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(meaningLocale);
        Word word = all().get(0);
        DetailActivity detail = detail(word);
        // The init callback is fired by hand with SUCCESS, and after it the engine is set to US
        // English.
        shadowOf(detail.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, shadowOf(detail.tts).getCurrentLanguage());
        detail.findViewById(R.id.btn_speak).performClick();
        assertEquals(Arrays.asList(word.getWord(), word.getMeaning()), shadowOf(detail.tts).getSpokenTextList());
        // After one click the engine is left in the meaning's language.
        assertEquals(meaningLocale.getLanguage(), shadowOf(detail.tts).getCurrentLanguage().getLanguage());
        // Both languages are available, so no not-supported toast appears.
        assertNull(ShadowToast.getLatestToast());
        final List<Locale> languages = new ArrayList<>();
        // This subclass records the language in effect at each call of the three-argument speak.
        detail.tts = new TextToSpeech(detail, null) {
            @Override
            public int speak(String text, int queueMode, HashMap<String, String> params) {
                languages.add(shadowOf(this).getCurrentLanguage());
                return super.speak(text, queueMode, params);
            }
        };
        detail.findViewById(R.id.btn_speak).performClick();
        detail.findViewById(R.id.btn_speak).performClick();
        // Two clicks give US, meaning, US, meaning: each click sets US English again before
        // speaking the word.
        assertEquals(Arrays.asList(Locale.US, meaningLocale, Locale.US, meaningLocale), languages);
    }

    @Test
    public void speakStillWorksAfterLeavingTheWordAndComingBack() {
        Word word = all().get(0);
        ActivityController<DetailActivity> screen = detailScreen(word);
        // A full leave-and-return cycle of the word screen.
        screen.pause().stop().restart().start().resume();
        screen.get().findViewById(R.id.btn_speak).performClick();
        assertEquals(Arrays.asList(word.getWord(), word.getMeaning()), shadowOf(screen.get().tts).getSpokenTextList());
    }

    /**
     * Nulling the statics recreates a word screen opened without MainActivity having run first.
     */
    @Test
    public void aWordScreenRestoredBeforeTheMainScreenStillShowsTheWord() {
        Word word = all().get(0);
        MainActivity.dbManager = null;
        MainActivity.preferences = null;
        assertEquals(word.getWord(), detail(word).txt_word.getText().toString());
    }

    /**
     * No speech language is registered as available in this test, so init leads to the
     * not-supported toast.
     */
    @Test
    public void aMissingSpeechLanguageIsToldToTheUser() {
        DetailActivity detail = detail(all().get(0));
        shadowOf(detail.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(main.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFavouritesTabListsReloadsAndClears() {
        // Favourites start empty, so the empty message shows.
        click(R.id.nav_fav);
        TextView noData = main.findViewById(R.id.no_data);
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(main.getString(R.string.no_data_found), noData.getText().toString());
        Word word = all().get(2);
        detail(word).fav_btn.performClick();
        // Restarting the activity runs WordListFragment.onStart, which reloads favourites from
        // offset 0 and so picks up the heart tapped on the word screen.
        controller.pause().stop().restart().start().resume();
        idle(100);
        assertEquals(Arrays.asList(word.getWord()), words(list().adapter.data_list));
        assertEquals(View.GONE, noData.getVisibility());
        main.findViewById(R.id.clear_btn).performClick();
        // Clearing empties the table, the adapter, and hides the clear button since nothing is
        // left.
        confirm();
        assertTrue(db.getWords(false, 0).isEmpty());
        assertEquals(0, list().adapter.getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.clear_btn).getVisibility());
    }

    @Test
    public void historyListsViewedWordsNewestFirstAndClears() {
        List<Word> words = all();
        // Opening word 3 and then word 0 makes word 0 the newest history entry.
        detail(words.get(3));
        detail(words.get(0));
        click(R.id.nav_settings);
        // History is reached through the settings tab's history item.
        clickText(R.string.settings_history);
        assertEquals(main.getString(R.string.settings_history), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertEquals(Arrays.asList(words.get(0).getWord(), words.get(3).getWord()), words(list().adapter.data_list));
        main.findViewById(R.id.clear_btn).performClick();
        confirm();
        assertTrue(db.getWords(true, 0).isEmpty());
        assertEquals(0, list().adapter.getItemCount());
    }

    @Test
    public void addingAWordSavesItAsTheUsersAndEmptiesTheForm() {
        click(R.id.nav_add_word);
        TextView word = main.findViewById(R.id.word_input);
        TextView meaning = main.findViewById(R.id.meaning_input);
        CheckBox toFav = main.findViewById(R.id.to_fav);
        word.setText("Zeta");
        meaning.setText("the last");
        // Tapping the label toggles the checkbox.
        click(R.id.txt_fav);
        assertTrue(toFav.isChecked());
        click(R.id.btn_add);
        // A lower-case search finds "Zeta", so saved words are found regardless of case.
        Word saved = db.getSearchResult("zeta").get(0);
        assertEquals("the last", saved.getMeaning());
        assertTrue(saved.isUserAdded());
        assertTrue(db.checkFav(saved.getId()));
        assertTrue(findText(main.getWindow().getDecorView(), main.getString(R.string.word_added)) != null);
        // The joined text is empty only when both fields are empty.
        assertEquals("", word.getText().toString() + meaning.getText());
        assertFalse(toFav.isChecked());
    }

    /**
     * Only the word is filled; the meaning is left empty.
     */
    @Test
    public void anEmptyFieldShowsTheRedErrorAndKeepsWhatWasTyped() {
        click(R.id.nav_add_word);
        TextView word = main.findViewById(R.id.word_input);
        word.setText("Zeta");
        click(R.id.btn_add);
        View message = findText(main.getWindow().getDecorView(), main.getString(R.string.invalid_value));
        // Climbs from the message text to the first ancestor with a plain colour background, the
        // bar whose colour is checked.
        while (!(message.getBackground() instanceof ColorDrawable)) {
            message = (View) message.getParent();
        }
        assertEquals(Color.RED, ((ColorDrawable) message.getBackground()).getColor());
        assertEquals("Zeta", word.getText().toString());
        // Nothing was saved for the half-filled form.
        assertTrue(db.getSearchResult("zeta").isEmpty());
    }

    @Test
    public void theQuizAsksTenQuestionsThenShowsScoreAndTimeAndPlaysAgain() {
        click(R.id.nav_quiz);
        int green = main.getResources().getColor(android.R.color.holo_green_light);
        int red = main.getResources().getColor(android.R.color.holo_red_dark);
        // Rounds 1 to 3 pick a wrong option, so the score should be 10 minus 3, which is 7.
        for (int i = 1; i <= 10; i++) {
            assertEquals(i + " / 10", text(R.id.count));
            // setOptions tags exactly the right option "ans", so this finds it.
            TextView right = main.findViewById(R.id.fragment_layout).findViewWithTag("ans");
            TextView chosen = right;
            if (i <= 3) {
                // Takes op_2 when the answer is op_1, otherwise op_1, so the choice is always
                // wrong.
                chosen = main.findViewById(right.getId() == R.id.op_1 ? R.id.op_2 : R.id.op_1);
            }
            chosen.performClick();
            if (i == 5) {
                // A second tap in round 5 must be ignored by the answered flag; the score shows it
                // counted once.
                chosen.performClick();
            }
            // 270 ms is past the 250 ms colour animation but before the 300 ms reset, so the final
            // colours are still on screen.
            idle(270);
            assertEquals(green, ((ColorDrawable) right.getBackground()).getColor());
            if (chosen != right) {
                assertEquals(red, ((ColorDrawable) chosen.getBackground()).getColor());
            }
            // 270 plus 100 is 370 ms, past the 300 ms post, so the next question has loaded.
            idle(100);
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.summary).getVisibility());
        assertEquals("7 / 10", text(R.id.game_correct_ans));
        // The last question's tag stays after the summary shows; a tap there must not change the
        // score.
        main.findViewById(R.id.fragment_layout).findViewWithTag("ans").performClick();
        idle(400);
        assertEquals("7 / 10", text(R.id.game_correct_ans));
        // The seconds unit appears only while the elapsed time is at most 60 s.
        assertTrue(text(R.id.game_seconds).matches("\\d+ " + main.getString(R.string.seconds)));
        clickText(R.string.play_again);
        // Playing again shows the interstitial once and restarts at question 1 with the summary
        // hidden.
        assertEquals(1, AdManager.ad.getShownCount());
        assertEquals("1 / 10", text(R.id.count));
        assertEquals(View.GONE, main.findViewById(R.id.summary).getVisibility());
    }

    @Test
    public void leavingTheQuizRightAfterTheLastAnswerIsSafe() {
        click(R.id.nav_quiz);
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.fragment_layout).findViewWithTag("ans").performClick();
            // The tenth answer is not idled, so its 300 ms post is still pending when the tab
            // changes.
            idle(i < 9 ? 400 : 0);
        }
        click(R.id.nav_dictionary);
        // The pending post now runs with the quiz fragment gone; isAdded returns early and the
        // dictionary list remains.
        idle(400);
        assertEquals(WordListFragment.TYPE_NONE, list().type);
    }

    @Test
    public void aQuizQuestionFromARandomRowFindsTheWordWhereIdsHaveGaps() {
        List<Word> words = all();
        Word last = words.get(words.size() - 1);
        for (Word w : words.subList(0, words.size() - 1)) {
            // Removing every word but the last leaves one row whose id is far past the removed
            // ones.
            db.removeWord(w.getId());
        }
        // The question still finds that row, so a random pick does not assume ids without gaps.
        assertEquals(last.getId(), ((Word) db.getQuizQuestion().get(0)).getId());
    }

    @Test
    public void aQuizQuestionHasFourDistinctWords() {
        // Twenty draws make an accidental repeat of a word likely to show.
        for (int i = 0; i < 20; i++) {
            List<Word> question = db.getQuiz();
            HashSet<Integer> ids = new HashSet<>();
            for (Word w : question) {
                ids.add(w.getId());
            }
            // Four distinct ids per draw means four different words.
            assertEquals(4, ids.size());
        }
    }

    @Test
    public void pickingAThemeSavesItAndTheScreensUseIt() {
        click(R.id.nav_settings);
        RecyclerView colors = main.findViewById(R.id.colors);
        // All twelve swatches are laid out at once.
        assertEquals(12, colors.getChildCount());
        // With no saved theme, the first swatch, AppTheme, is checked.
        assertTrue(((ToggleButton) colors.getChildAt(0)).isChecked());
        // The third swatch is RedTheme in RecyclerAdapter's order.
        colors.getChildAt(2).performClick();
        idle(100);
        assertEquals(R.style.RedTheme, MainActivity.preferences.getInt(main.getString(R.string.theme_pref), 0));
        // recreate() gave the controller a new activity instance.
        assertNotSame(main, controller.get());
        main = controller.get();
        // Reading the style itself gives RedTheme's colorPrimary to compare with the applied
        // themes below.
        int red = colorPrimary(main.obtainStyledAttributes(R.style.RedTheme, new int[]{R.attr.colorPrimary}));
        assertEquals(red, colorPrimary(main.getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary})));
        assertEquals(red, colorPrimary(detail(all().get(0)).getTheme().obtainStyledAttributes(new int[]{R.attr.colorPrimary})));
        click(R.id.nav_quiz);
        // The quiz takes its option text colour from the saved theme too.
        assertEquals(red, ((QuizFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout)).color);
    }

    @Test
    public void backAsksToRateUntilRatedThenAsksYesOrNo() {
        // The first back shows the rating dialog instead of leaving.
        back(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_now).performClick();
        // Rating sets the is_rated preference and opens the app's store page for this package.
        assertTrue(MainActivity.preferences.getBoolean(main.getString(R.string.is_rated), false));
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(main.isFinishing());
        // Once rated, back asks for confirmation, and the positive button finishes the activity.
        back(main);
        confirm();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitInTheExitDialogClosesTheApp() {
        back(main);
        // The exit button in the first dialog finishes at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsSharesTheAppAndOpensTheMakersApps() {
        click(R.id.nav_settings);
        // Sharing sends the share_app_msg text followed by the app's store address.
        clickText(R.string.share_app);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_app_msg) + "https://play.google.com/store/apps/details?id="
                + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        // More apps opens the developer page named by MORE_APP_LINK.
        clickText(R.string.more_apps);
        assertEquals("https://play.google.com/store/apps/developer?id=" + main.getString(R.string.MORE_APP_LINK),
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerShowsOnEveryTabButTheDictionary() {
        for (int tab : new int[]{R.id.nav_fav, R.id.nav_add_word, R.id.nav_quiz, R.id.nav_settings}) {
            click(tab);
            assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        }
        click(R.id.nav_dictionary);
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theInterstitialShowsOnTheFifthBackFromAWordThenEveryFourth() {
        // The first interstitial comes on the fifth back from a word screen and the next on the
        // ninth; startApp zeroes ad_count, so counting starts fresh.
        int[] shown = {0, 0, 0, 0, 1, 1, 1, 1, 2};
        for (int expected : shown) {
            DetailActivity detail = detail(all().get(0));
            back(detail);
            assertTrue(detail.isFinishing());
            assertEquals(expected, AdManager.ad.getShownCount());
        }
    }

    @Test
    public void anOptionsItemReturnsToTheDictionary() {
        click(R.id.nav_fav);
        // From the favourites tab, the search menu item brings back the dictionary list and its
        // title.
        shadowOf(main).clickMenuItem(R.id.nav_search);
        idle(100);
        assertEquals(WordListFragment.TYPE_NONE, list().type);
        assertEquals(main.getString(R.string.nav_title).toUpperCase(),
                ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void pagesFollowOneAnotherWithoutGapOrOverlap() {
        int size = db.getDictonarySize();
        // The first page is full; the second holds the rest of the dictionary.
        List<Word> first = db.getWords(0);
        List<Word> second = db.getWords(DBManager.LIMIT);
        assertEquals(DBManager.LIMIT, first.size());
        assertEquals(size - DBManager.LIMIT, second.size());
        // Ids run on across the page boundary with no gap and no overlap.
        assertEquals(first.get(DBManager.LIMIT - 1).getId() + 1, second.get(0).getId());
        // An offset equal to the size returns an empty page, which ends all().
        assertTrue(db.getWords(size).isEmpty());
    }

    @Test
    public void historyKeepsEveryViewNewestFirstAndAFavouriteAddedTwiceGoesAtOnce() {
        db.addTo(1, true);
        db.addTo(2, true);
        db.addTo(2, true);
        // Every view is kept, newest first: adding 1, 2, 2 gives 2, 2, 1.
        assertEquals(Arrays.asList(2, 2, 1), ids(db.getWords(true, 0)));
        db.addTo(3, false);
        db.addTo(3, false);
        // A favourite added twice is stored twice, yet one removeFrom clears both rows.
        assertEquals(Arrays.asList(3, 3), ids(db.getWords(false, 0)));
        db.removeFrom(3, false);
        assertFalse(db.checkFav(3));
        assertTrue(db.getWords(false, 0).isEmpty());
    }

    private static void idle(long millis) {
        // Runs every main-looper post due within the span, such as the quiz's postDelayed of 300
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WordListFragment list() {
        // Looked up afresh each time, since tab changes and recreation replace the fragment.
        return (WordListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /**
     * The list's first DBManager.LIMIT titles. The list's first layout already loads the next
     * page, as RecyclerView then reports a scroll.
     */
    private List<String> firstPage() {
        return words(list().adapter.data_list).subList(0, DBManager.LIMIT);
    }

    private List<Word> all() {
        List<Word> words = new ArrayList<>();
        // Each next offset is the count collected so far; this relies on pages following without
        // gap, which pagesFollowOneAnotherWithoutGapOrOverlap checks.
        for (List<Word> page = db.getWords(0); !page.isEmpty(); page = db.getWords(words.size())) {
            words.addAll(page);
        }
        return words;
    }

    private static List<String> words(List<Word> list) {
        List<String> words = new ArrayList<>();
        for (Word w : list) {
            words.add(w.getWord());
        }
        return words;
    }

    private static List<Integer> ids(List<Word> list) {
        List<Integer> ids = new ArrayList<>();
        for (Word w : list) {
            ids.add(w.getId());
        }
        return ids;
    }

    private String rowTitle(int row) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is at its top.
        return ((TextView) list().word_view.getChildAt(row).findViewById(R.id.list_title)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static int colorPrimary(TypedArray attributes) {
        return attributes.getColor(0, 0);
    }

    private void click(int id) {
        // The idle lets fragment transactions and posted work from the click finish.
        main.findViewById(id).performClick();
        idle(100);
    }

    private void clickText(int text) {
        findText(main.getWindow().getDecorView(), main.getString(text)).performClick();
        idle(100);
    }

    private void type(String text) {
        ((TextView) main.findViewById(R.id.search_src_text)).setText(text);
        idle(100);
    }

    private DetailActivity detail(Word word) {
        return detailScreen(word).get();
    }

    private ActivityController<DetailActivity> detailScreen(Word word) {
        // The Word travels as a serializable extra, as RecyclerAdapter sends it; setup then opens
        // the screen fully, which also records the word in history.
        Intent intent = new Intent(main, DetailActivity.class).putExtra(DetailActivity.EXTRA_DETAILS, word);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    private static void back(Activity activity) {
        // Back acts on the key-up that follows a tracked key-down, so both events are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    /**
     * Presses the positive button of the dialog on screen.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog may be a framework or a support AlertDialog, which share no getButton type,
        // so each is cast on its own.
        View button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        button.performClick();
        idle(100);
    }

    /**
     * The visible view showing this text, or null.
     */
    private static View findText(View view, String text) {
        // A hidden view hides its whole subtree; the search is depth-first and returns the first
        // match in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
