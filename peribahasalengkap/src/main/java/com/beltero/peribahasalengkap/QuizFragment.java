/*
 * Runs a ten-question multiple-choice quiz. Each round asks dbManager for a set of words, shows
 * the first word as the question and their shuffled meanings on four option views, with the
 * correct one tagged "ans". A tap flashes the chosen option green or red, and the correct one
 * green, then counts the answer. After a short delay the colours are restored and the next round
 * loads, until the tenth answer switches to a summary of score and elapsed time.
 */
package com.beltero.peribahasalengkap;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import static com.beltero.peribahasalengkap.MainActivity.dbManager;
import static com.beltero.peribahasalengkap.MainActivity.preferences;
import static java.lang.System.currentTimeMillis;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class QuizFragment extends Fragment {

  View root;
  TextView txt_q, txt_count;
  TypedArray array;

  ArrayList<Word> question;
  int count = 0;
  int correct_ans = 0;
  /**
   * Set by the first tap on a question and cleared when the next one shows, so each question takes
   * one answer and the summary takes none.
   */
  boolean answered;
  /**
   * Set when the fragment object is built, so the reported time also covers the wait before the
   * first question appears.
   */
  long startTime = System.currentTimeMillis();
  int[] ids = new int[]{R.id.op_1, R.id.op_2, R.id.op_3, R.id.op_4};

  /**
   * Theme primary colour, used to restore option text after the highlight.
   */
  int color;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.activity_quiz, container, false);
    initQuiz();
    return root;
  }

  OnClickListener ans_listener = new OnClickListener() {
    @Override
    public void onClick(final View view) {
      if (answered) {
        return;
      }
      answered = true;

      final TextView ansView = root.findViewWithTag("ans");

      // Only the correct option carries a tag, so any non-null tag means a right answer.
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

      // The 300 ms delay lets the 250 ms colour animation finish before the options are reset and
      // refilled.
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

      // count grows at once, before the delayed refill, so after the tenth answer count is 10 and
      // setOptions shows the summary instead of a question.
      count++;
    }
  };

  void initQuiz() {

    int theme = preferences.getInt(getString(R.string.theme_pref), R.style.AppTheme);
    // Resolves colorPrimary from the saved theme style rather than the context's current theme;
    // black is the fallback when the attribute is missing.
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

    // Max 10 questions
    if (count >= 10) {
      showPointsDialog();
    } else {

      question = dbManager.getQuiz();
      // The correct word must be read before the shuffle, as it is taken to be the first element
      // of the returned list; filling four options needs at least four words.
      Word correctWord = question.get(0);

      txt_q.setText(correctWord.getWord());
      Collections.shuffle(question);

      for (int i = 0; i < 4; i++) {
        // Clear the tag left from the previous question.
        root.findViewById(ids[i]).setTag(null);

        // If the word matches with the correct word, update the tag.
        if (question.get(i).equals(correctWord))
          root.findViewById(ids[i]).setTag("ans");

        ((TextView) root.findViewById(ids[i])).setText(question.get(i).getMeaning());
      }

      // The shown count is one-based: before any answer it reads 1 / 10.
      txt_count.setText(String.format("%d / %d", count + 1, 10));
      answered = false;
    }
  }

  private void animateChange(final View target, int clrTo) {

    ValueAnimator coloranim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE, clrTo);

    coloranim.setDuration(250);
    coloranim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        target.setBackgroundColor((int) valueAnimator.getAnimatedValue());
      }
    });

    coloranim.start();
  }

  private void showPointsDialog() {
    // Elapsed whole seconds; above 60 they become whole minutes by integer division, so 150 s
    // shows as 2 minutes while exactly 60 stays 60 seconds.
    long time = MILLISECONDS.toSeconds(currentTimeMillis() - startTime);
    int unitRes = R.string.seconds;

    if (time > 60) {
      time /= 60;
      unitRes = R.string.minutes;
    }

    root.findViewById(R.id.summary)
        .setVisibility(View.VISIBLE);
    ((TextView) root.findViewById(R.id.game_correct_ans)).setText(
        String.format("%d / %d", correct_ans, 10)
    );
    ((TextView) root.findViewById(R.id.game_seconds)).setText(String.format(
        "%d %s", time, getString(unitRes)
    ));

  }

  /**
   * Resets score, count and clock and hides the summary; initQuiz then sets the listeners again
   * and loads a first question.
   */
  private void startAgain() {
    correct_ans = 0;
    count = 0;
    startTime = currentTimeMillis();
    root.findViewById(R.id.summary)
        .setVisibility(View.GONE);
    initQuiz();
  }
}
