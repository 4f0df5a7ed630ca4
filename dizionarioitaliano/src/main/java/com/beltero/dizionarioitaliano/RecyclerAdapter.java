/*
 * Serves two kinds of list from one adapter, chosen by whether data_list is null. In word mode
 * each row shows a word or its meaning and opens DetailActivity; in theme mode it shows a grid of
 * theme swatches built from theme_array. Each swatch is a ToggleButton whose background is tinted
 * with the theme's colorPrimary and gains a check mark when checked. selected_theme remembers the
 * checked toggle so a new choice can uncheck it. A choice saves the theme id in
 * MainActivity.preferences and recreates the activity.
 */
package com.beltero.dizionarioitaliano;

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
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Null in theme mode. Callers such as WordListFragment add to, clear or replace this list
     * directly and then notify the adapter.
     */
    ArrayList<Word> data_list;
    /**
     * The toggle currently shown as checked, so that selecting another can uncheck it. It is
     * updated both on bind and on click.
     */
    ToggleButton selected_theme;
    private Context context;
    /**
     * Set only by the theme constructor. In word mode it stays null and is never read, because
     * every path tests data_list first.
     */
    private int[] theme_array;

    public RecyclerAdapter(Context context, ArrayList<Word> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    public RecyclerAdapter(Context context) {
        this.context = context;
        theme_array = new int[] {
                R.style.AppTheme, R.style.GreenTheme,
                R.style.RedTheme, R.style.PurpleTheme,
                R.style.TealTheme, R.style.GreenBlueTheme,
                R.style.BlueGrayTheme, R.style.PinkTheme,
                R.style.DarkBlueTheme, R.style.DarkYellowTheme,
                R.style.BrownTheme, R.style.DarkRedTheme
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int id = R.layout.word_list_item;
        if (data_list == null) {
            id = R.layout.theme_chooser;
        }
        View v = LayoutInflater.from(context).inflate(id, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (data_list == null) {
            // Checks the swatch whose theme id matches the saved preference (default AppTheme) and
            // records it as the selected one.
            if (theme_array[position] == MainActivity.preferences
                    .getInt(context.getString(R.string.theme_pref), R.style.AppTheme)) {
                holder.color_btn.setChecked(true);
                selected_theme = holder.color_btn;
            } else {
                // A reused toggle may still show the check of the theme it showed before.
                holder.color_btn.setChecked(false);
            }
            TypedArray array = context.obtainStyledAttributes(theme_array[position],
                    new int[]{R.attr.colorPrimary});
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(),
                    R.drawable.color_state, null).mutate();
            // White is the fallback if the theme defines no colorPrimary.
            int color = array.getColor(0, Color.WHITE);
            array.recycle();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable = getDrawable(color, drawable);
            holder.color_btn.setBackgroundDrawable(drawable);
        } else {
            final Word word = data_list.get(position);
            // MainActivity.isSecond decides which side of the entry becomes the row title.
            if (MainActivity.isSecond) {
                holder.title.setText(word.getMeaning());
            } else {
                holder.title.setText(word.getWord());
            }
            // Visibility is set in both branches because a recycled row keeps the previous word's
            // state.
            if (word.isUserAdded()) {
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.GONE);
            }
            ((View)holder.title.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, DetailActivity.class)
                    .putExtra(DetailActivity.EXTRA_DETAILS, word));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // In theme mode the count is fixed at the twelve styles in theme_array.
        return data_list == null ? theme_array.length : data_list.size();
    }

    /**
     * Returns a StateListDrawable: the tinted swatch with the check icon layered on top when
     * checked, and the plain swatch otherwise. The checked state is added first because the first
     * matching state wins and the empty state set matches everything.
     */
    Drawable getDrawable(int color, Drawable main_drawable) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_black_24dp, null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{main_drawable, drawable});
        stateListDrawable.addState(new int[] { android.R.attr.state_checked }, layerDrawable);
        stateListDrawable.addState(new int[] {}, main_drawable);
        return stateListDrawable;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ToggleButton color_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            if (data_list != null) {
                title = itemView.findViewById(R.id.list_title);
            } else {
                // In theme mode the inflated root itself is the ToggleButton, so theme_chooser's
                // root must be one for this cast.
                color_btn = (ToggleButton)itemView;
                color_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a change to checked does anything. Tapping the checked toggle
                        // unchecks it and leaves the saved theme unchanged.
                        if (color_btn.isChecked()) {
                            if (selected_theme != null) {
                                selected_theme.setChecked(false);
                            }
                            selected_theme = color_btn;
                            // getAdapterPosition indexes theme_array for the holder's current row.
                            // recreate() rebuilds the activity so the saved theme applies, and the
                            // cast needs the adapter to have been built with an Activity context.
                            MainActivity.preferences.edit()
                                    .putInt(context.getString(R.string.theme_pref),
                                            theme_array[getAdapterPosition()])
                                    .apply();
                            ((Activity)context).recreate();
                        }
                    }
                });
            }
        }

    }

}
