/*
 * Serves a RecyclerView in one of two modes chosen by the constructor: given a word list it shows
 * word rows that open DetailActivity, and without one it shows the twelve theme swatches as toggle
 * buttons. Creating, binding and counting rows each test data_list for null to pick the mode. In
 * theme mode a tap saves the chosen style to preferences and recreates the hosting activity, and
 * selected_theme tracks the checked swatch so the previous one can be unchecked.
 */
package com.beltero.peribahasalengkap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import static com.beltero.peribahasalengkap.MainActivity.isSecond;
import static com.beltero.peribahasalengkap.MainActivity.preferences;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

  private Context context;
  ArrayList<Word> data_list;

  /**
   * The checked swatch button, set while binding the saved theme or on a tap; null until either
   * happens.
   */
  ToggleButton selected_theme;
  private int[] theme_array;

  public RecyclerAdapter(Context context, ArrayList<Word> data_list) {
    this.context = context;
    this.data_list = data_list;
  }

  public RecyclerAdapter(Context context) {
    this.context = context;
    theme_array = new int[] {
        R.style.AppTheme, R.style.GreenTheme, R.style.RedTheme,
        R.style.PurpleTheme, R.style.TealTheme, R.style.GreenBlueTheme,
        R.style.BlueGrayTheme, R.style.PinkTheme, R.style.DarkBlueTheme,
        R.style.DarkYellowTheme, R.style.BrownTheme, R.style.DarkRedTheme
    };
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int id = R.layout.word_list_item;
    if (data_list == null) {
      id = R.layout.theme_chooser;
    }

    View itemView = LayoutInflater.from(context)
        .inflate(id, parent, false);
    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    if (data_list == null) {
      // A swatch is checked when its style id equals the saved theme preference, with AppTheme as
      // the default when none is saved.
      if (theme_array[position] == preferences.getInt(context.getString(R.string.theme_pref), R.style.AppTheme)) {
        holder.color_btn.setChecked(true);
        selected_theme = holder.color_btn;
      } else {
        // A reused button may still show the check of the swatch it showed before.
        holder.color_btn.setChecked(false);
      }

      TypedArray array = context.obtainStyledAttributes(theme_array[position], new int[] {R.attr.colorPrimary});
      Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.color_state, null)
          .mutate();
      int color = array.getColor(0, Color.WHITE);
      array.recycle();
      d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      // Wraps the tinted swatch so a check mark is drawn over it while the button is checked.
      d = getDrawable(color, d);
      holder.color_btn.setBackgroundDrawable(d);

    } else {
      final Word word = data_list.get(position);

      // isSecond switches each row to show the meaning in place of the word.
      if (isSecond) {
        holder.title.setText(word.getMeaning());
      } else {
        holder.title.setText(word.getWord());
      }

      if (word.isUserAdded()) {
        holder.itemView.findViewById(R.id.user_added)
            .setVisibility(View.VISIBLE);
      } else {
        holder.itemView.findViewById(R.id.user_added)
            .setVisibility(View.GONE);
      }

      ((View) holder.title.getParent()).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          context.startActivity(new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_DETAILS, word));
        }
      });

    }
  }

  @Override
  public int getItemCount() {
    return (data_list == null) ? theme_array.length : data_list.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    ToggleButton color_btn;

    public ViewHolder(View itemView) {
      super(itemView);

      // ViewHolder is an inner class, so it reads the adapter's data_list to pick its mode and
      // shares selected_theme across all holders.
      if (data_list != null) {
        title = itemView.findViewById(R.id.list_title);
      } else {
        color_btn = (ToggleButton) itemView;
        color_btn.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {

            // The toggle has already flipped when this runs, so only a tap that checks the swatch
            // changes the theme.
            if (color_btn.isChecked()) {
              if (selected_theme != null) {
                selected_theme.setChecked(false);
              }
              selected_theme = color_btn;
              preferences.edit()
                  .putInt(context.getString(R.string.theme_pref), theme_array[getAdapterPosition()])
                  .apply();
              ((Activity) context).recreate();
            }
          }
        });
      }

    }
  }

  Drawable getDrawable(int color, Drawable main_drawable) {
    Drawable d = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_black_24dp, null);

    StateListDrawable stateListDrawable = new StateListDrawable();
    LayerDrawable layerDrawable = new LayerDrawable(new Drawable[] {
        main_drawable, d
    });

    // StateListDrawable uses the first matching entry, so the checked state must come before the
    // empty state set, which matches every state.
    stateListDrawable.addState(new int[] {android.R.attr.state_checked}, layerDrawable);
    stateListDrawable.addState(new int[] {}, main_drawable);

    return stateListDrawable;
  }
}
