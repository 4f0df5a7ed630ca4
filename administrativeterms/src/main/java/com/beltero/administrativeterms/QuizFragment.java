/*
 * Runs a ten-question multiple-choice quiz: each round fetches words from MainActivity.dbManager
 * and shows the first word as the question, with its meaning among four shuffled options. A tap
 * colours the chosen and correct options and counts the answer. After a short delay it restores
 * the colours and loads the next round through setOptions. Once count reaches ten, setOptions
 * shows the summary with the score and elapsed time instead. The option views are found through
 * the ids array, and the correct one carries the tag "ans".
 */
package com.beltero.administrativeterms;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
    TypedArray array;
    int color, count = 0, correct_ans = 0;
    /**
     * Set by the first tap on a question and cleared when the next one shows, so each question
     * takes one answer and the summary takes none.
     */
    boolean answered;
    View root;
    ArrayList<Word> question;
    /**
     * Set when the fragment object is created, so the time in the summary runs from construction
     * until the tenth answer.
     */
    long startTime = System.currentTimeMillis();
    TextView txt_count, txt_q;
    int[] ids = {
            R.id.op_1, R.id.op_2, R.id.op_3, R.id.op_4
    };
    /**
     * A tapped option with a non-null tag is the correct one; otherwise the correct option is
     * found by its "ans" tag, turned green and the tapped one red.
     */
    View.OnClickListener ans_listener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (answered) {
                return;
            }
            answered = true;
            final TextView ansView = root.findViewWithTag("ans");
            if (view.getTag() != null) {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                correct_ans++;
            } else {
                int clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_green_light, null);
                animateChange(ansView, clrTo);
                clrTo = ResourcesCompat.getColor(getResources(), android.R.color.holo_red_dark, null);
                animateChange(view, clrTo);
                ((TextView) view).setTextColor(Color.WHITE);
                ansView.setTextColor(Color.WHITE);

            }
            // The 300 ms delay outlasts the 250 ms colour animation, so the reset to white comes
            // after the fade ends. count is already incremented when setOptions runs: the tenth
            // answer makes it 10, and that call shows the summary.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is left to update once the user has left the quiz.
                    if (!isAdded()) {
                        return;
                    }
                    view.setBackgroundColor(Color.WHITE);
                    ansView.setBackgroundColor(Color.WHITE);
                    ((TextView) view).setTextColor(color);
                    ansView.setTextColor(color);
                    setOptions();
                }
            }, 300);
            count++;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_quiz, container, false);
        initQuiz();
        return root;
    }

    void initQuiz() {
        int theme = MainActivity.preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
        // Reads colorPrimary from the saved theme style, falling back to black, and recycles the
        // array once read; this colour is the option text colour restored after each answer.
        array = getContext().obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        color = array.getColor(0, Color.BLACK);
        array.recycle();

        txt_q = root.findViewById(R.id.txt_question);
        txt_count = root.findViewById(R.id.count);
        for (int i = 0; i < 4; i++) {
            TextView textView = root.findViewById(ids[i]);
            textView.setOnClickListener(ans_listener);
        }
        setOptions();
    }

    void setOptions() {
        if (count >= 10) {
            showPointsDialog();
        } else {
            question = MainActivity.dbManager.getQuiz();
            // The question word is taken before the shuffle and found again by equals among the
            // shuffled options; the loop reads four entries, so getQuiz must return at least four
            // words.
            Word w = question.get(0);
            txt_q.setText(w.getWord());
            Collections.shuffle(question);
            for (int i = 0; i < 4; i++) {
                // Tags are cleared first because the same four views serve every question and
                // would otherwise keep the previous answer's tag.
                root.findViewById(ids[i]).setTag(null);
                if (question.get(i).equals(w)) {
                    root.findViewById(ids[i]).setTag("ans");
                }
                ((TextView) root.findViewById(ids[i])).setText(question.get(i).getMeaning());
            }
            // Shows the question number, one ahead of the answered count: with count 0 it reads "1
            // / 10".
            txt_count.setText(String.format("%d / %d", count + 1, 10));
            // Cleared only here, after the new options are in place, so taps during the 300 ms
            // delay are ignored.
            answered = false;
        }
    }

    private void animateChange(final View v, int clrTo) {
        ValueAnimator coloranim = ValueAnimator.ofObject(new ArgbEvaluator(),
                Color.WHITE,
                clrTo);
        coloranim.setDuration(250);

        coloranim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                v.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
            }
        });
        coloranim.start();
    }

    private void showPointsDialog() {
        // Whole seconds since startTime. Above 60 they are shown as whole minutes by integer
        // division, so 150 s reads as 2 minutes, while exactly 60 s stays 60 seconds.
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

    private void startAgain() {
        correct_ans = 0;
        count = 0;
        startTime = System.currentTimeMillis();
        root.findViewById(R.id.summary).setVisibility(View.GONE);
        initQuiz();
    }
}
