/*
 * Serves two kinds of lists, depending on which constructor built it: a word list when given Word
 * objects, or a set of theme swatches when given only a Context. Each method branches on whether
 * data_list is null, and that choice sets the item layout, binding, item count and view holder
 * setup. In swatch mode, selected_theme tracks the checked button. Choosing another swatch
 * unchecks it, saves the chosen style in MainActivity.preferences and recreates the activity to
 * apply it. In word mode, each row shows a word or its meaning and opens DetailActivity on tap.
 */
package com.beltero.administrativeterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    ArrayList<Word> data_list;
    /**
     * Used only in swatch mode; points at whichever bound or tapped swatch is currently checked.
     */
    ToggleButton selected_theme;
    /**
     * Styles offered as swatches, in display order; an adapter position indexes straight into it.
     * Null in word mode.
     */
    private int[] theme_array;
    private Context context;

    public RecyclerAdapter(Context context, ArrayList<Word> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    public RecyclerAdapter(Context context) {
        this.context = context;
        theme_array = new int[]{
                R.style.AppTheme,
                R.style.GreenTheme,
                R.style.RedTheme,
                R.style.PurpleTheme,
                R.style.TealTheme,
                R.style.GreenBlueTheme,
                R.style.BlueGrayTheme,
                R.style.PinkTheme,
                R.style.DarkBlueTheme,
                R.style.DarkYellowTheme,
                R.style.BrownTheme,
                R.style.DarkRedTheme
        };
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int id = R.layout.word_list_item;
        if (data_list == null) {
            id = R.layout.theme_chooser;
        }
        View v = LayoutInflater.from(context).inflate(id, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        if (data_list == null) {
            // A swatch is checked when its style equals the saved theme, with AppTheme as the
            // default when nothing is saved.
            if (theme_array[position] == MainActivity.preferences.getInt(context.getString(R.string.theme_pref), R.style.AppTheme)) {
                holder.color_btn.setChecked(true);
                selected_theme = holder.color_btn;
            } else {
                // A reused swatch may still show the check of the one it showed before.
                holder.color_btn.setChecked(false);
            }
            TypedArray array = context.obtainStyledAttributes(theme_array[position], new int[]{R.attr.colorPrimary});
            // mutate gives this drawable its own state, so tinting it does not change other
            // swatches loaded from the same resource.
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.color_state, null).mutate();
            // Each swatch shows its style's colorPrimary, or white if the style lacks it.
            int color = array.getColor(0, Color.WHITE);
            array.recycle();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable = getDrawable(color, drawable);
            holder.color_btn.setBackgroundDrawable(drawable);
        } else {
            final Word tmp = data_list.get(position);
            // MainActivity.isSecond picks which side of the word the row shows: the meaning when
            // set, otherwise the word.
            if (MainActivity.isSecond) {
                holder.title.setText(tmp.getMeaning());
            } else {
                holder.title.setText(tmp.getWord());
            }
            // The badge visibility is set both ways because a reused row may carry the previous
            // word's state.
            if (tmp.isUserAdded()) {
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.VISIBLE);
            } else {
                holder.itemView.findViewById(R.id.user_added).setVisibility(View.GONE);
            }
            ((View) holder.title.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Word bound to this row travels as the extra that DetailActivity reads
                    // under EXTRA_DETAILS.
                    context.startActivity(new Intent(context, DetailActivity.class).putExtra(DetailActivity.EXTRA_DETAILS, tmp));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Twelve swatches in theme mode, otherwise one row per word.
        return data_list == null ? theme_array.length : data_list.size();
    }

    /**
     * Returns a drawable that shows the tinted swatch with the check icon on top when checked, and
     * the plain swatch otherwise. The checked state is added first because a StateListDrawable
     * uses the first matching state set, and the empty set matches everything.
     */
    Drawable getDrawable(int color, Drawable main_drawable) {
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_check_black_24dp, null);
        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable[] layers = new Drawable[]{main_drawable, drawable};
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
        stateListDrawable.addState(new int[]{}, main_drawable);
        return stateListDrawable;
    }

    /**
     * Non-static, so it can read the adapter's mode, selected_theme and theme_array.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ToggleButton color_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            if (data_list != null) {
                title = itemView.findViewById(R.id.list_title);
            } else {
                color_btn = (ToggleButton) itemView;
                color_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ToggleButton has already flipped when this runs, so tapping the
                        // checked swatch leaves it unchecked and saves nothing. Tapping another
                        // swatch unchecks the previous one, saves the style at this position and
                        // recreates the context, which must be an Activity, to apply the new
                        // theme.
                        if (color_btn.isChecked()) {
                            if (selected_theme != null) {
                                selected_theme.setChecked(false);
                            }
                            selected_theme = color_btn;
                            MainActivity.preferences.edit().putInt(context.getString(R.string.theme_pref), theme_array[getAdapterPosition()]).apply();
                            ((Activity) context).recreate();
                        }
                    }
                });
            }
        }
    }
}
