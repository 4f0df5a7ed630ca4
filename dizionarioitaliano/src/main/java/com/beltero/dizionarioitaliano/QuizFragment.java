/*
 * Runs a ten-question multiple-choice quiz. For each question, MainActivity.dbManager.getQuiz()
 * supplies words whose first element is the one asked, and their meanings are shuffled onto four
 * option views. One shared listener scores a tap, colours the right and wrong options, and after
 * 300 ms restores the colours and calls setOptions for the next question. The fields count and
 * correct_ans carry progress between these calls. Once count reaches ten, setOptions shows the
 * summary with score and elapsed time instead of a new question.
 */
package com.beltero.dizionarioitaliano;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class QuizFragment extends Fragment {


    /**
     * Option view ids, kept in step with the shuffled question list. Every loop assumes four
     * entries and that getQuiz returns at least four words.
     */
    int[] ids = {R.id.op_1, R.id.op_2, R.id.op_3, R.id.op_4};
    /**
     * Questions answered so far. It is incremented right after the delayed refresh is posted, so
     * it is already updated when setOptions runs 300 ms later.
     */
    int count = 0;
    int correct_ans = 0;
    /**
     * Set by the first tap on a question and cleared when the next one shows, so each question
     * takes one answer and the summary takes none.
     */
    boolean answered;
    TypedArray array;
    /**
     * The theme's colorPrimary, used to restore option text after the answer colours.
     */
    int color;
    /**
     * Set when the fragment object is constructed, so the summary's time counts from then.
     */
    long startTime = System.currentTimeMillis();
    View.OnClickListener ans_listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (answered) {
                return;
            }
            answered = true;
            // setOptions tags only the correct option with "ans", so a non-null tag on the tapped
            // view means a right answer.
            final TextView ansView = root.findViewWithTag("ans");
            if (view.getTag() != null) {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(view, clrTo);
                ((TextView)view).setTextColor(Color.WHITE);
                correct_ans++;
            } else {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(ansView, clrTo);
                clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_red_dark, null);
                animateChange(view, clrTo);
                ((TextView)view).setTextColor(Color.WHITE);
                ansView.setTextColor(Color.WHITE);
            }
            // Handler() binds to the calling thread's looper, which is the main thread here
            // because click listeners run on it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is left to update once the user has left the quiz.
                    if (!isAdded()) {
                        return;
                    }
                    view.setBackgroundColor(Color.WHITE);
                    ansView.setBackgroundColor(Color.WHITE);
                    ((TextView)view).setTextColor(color);
                    ansView.setTextColor(color);
                    setOptions();
                }
            }, 300);
            count++;
        }
    };
    ArrayList<Word> question;
    View root;
    TextView txt_q;
    TextView txt_count;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_quiz, container, false);
        initQuiz();
        return root;
    }

    void initQuiz() {
        // The saved theme resource id, defaulting to AppTheme, decides whose colorPrimary is read.
        // Black is used if the attribute is missing.
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        array = getContext().obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        color = array.getColor(0, Color.BLACK);
        // The colour is copied out before the TypedArray is recycled, since the array must not be
        // read after recycle().
        array.recycle();
        txt_q = root.findViewById(R.id.txt_question);
        txt_count = root.findViewById(R.id.count);
        for (int i = 0; i < 4; i++) {
            TextView textView = root.findViewById(ids[i]);
            textView.setOnClickListener(ans_listener);
        }
        setOptions();
    }

    /* Set answers */
    void setOptions() {
        if (count >= 10) {
            showPointsDialog();
        } else {
            question = MainActivity.dbManager.getQuiz();
            // The correct word is captured before shuffling and found again afterwards with
            // equals, to learn which option it landed on.
            Word correctWord = question.get(0);
            txt_q.setText(correctWord.getWord());
            Collections.shuffle(question);
            for (int i = 0; i < 4; i++) {
                // The same views are reused for every question, so the tags are cleared first; a
                // leftover "ans" tag would mark a wrong option as correct.
                root.findViewById(ids[i]).setTag(null);
                if (question.get(i).equals(correctWord)) {
                    root.findViewById(ids[i]).setTag("ans");
                }
                ((TextView)root.findViewById(ids[i])).setText(question.get(i).getMeaning());
            }
            // Progress is shown 1-based. For example, count 3 displays "4 / 10".
            txt_count.setText(String.format("%d / %d", count + 1, 10));
            // Cleared only after the new options are on screen, so taps during the 300 ms pause
            // are ignored.
            answered = false;
        }
    }

    private void animateChange(final View v, int clrTo) {
        // Fades the background from white to the target over 250 ms. This is shorter than the 300
        // ms delay, so the fade ends before the colours are reset.
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, clrTo);
        colorAnim.setDuration(250);
        colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setBackgroundColor((int)valueAnimator.getAnimatedValue());
            }
        });
        colorAnim.start();
    }

    /** Shows the points summary */
    private void showPointsDialog() {
        // Elapsed seconds are truncated. Above 60 they turn into whole minutes, e.g. 150 s shows
        // as 2 minutes, while exactly 60 stays as 60 seconds.
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime);
        int unitRes = R.string.seconds;
        if (time > 60) {
            time = time / 60;
            unitRes = R.string.minutes;
        }
        root.findViewById(R.id.summary).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.game_correct_ans)).setText(String.format("%d / %d", correct_ans, 10));
        ((TextView) root.findViewById(R.id.game_seconds)).setText(String.format("%d %s", time, getString(unitRes)));
    }

    /**
     * Resets score, counter and timer, hides the summary, then runs initQuiz again. That re-reads
     * the theme colour and re-attaches the listeners before showing the first question.
     */
    private void startAgain() {
        correct_ans = 0;
        count = 0;
        startTime = System.currentTimeMillis();
        root.findViewById(R.id.summary).setVisibility(View.GONE);
        initQuiz();
    }
}
