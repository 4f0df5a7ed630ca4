/*
 * Shows a paged list of words from MainActivity.dbManager; type chooses between all words, history
 * and favourites. populateList fetches one page from a given offset, and the scroll listener
 * appends further pages and shows a scroll-to-top button once the first row is off screen. For
 * history and favourites, a clear button asks for confirmation, then empties the matching table
 * and the adapter. toggleNoData switches between the no-data message and the clear button.
 * Favourites are reloaded from the first page each time the fragment starts.
 */
package com.beltero.administrativeterms;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class WordListFragment extends Fragment {
    /**
     * Values of type; TYPE_NONE lists every word and leaves the clear button without a handler.
     */
    final static int TYPE_NONE = 0, TYPE_HISTORY = 1, TYPE_FAV = 2;
    RecyclerAdapter adapter;
    FloatingActionButton scrollToTop;
    int type;
    LinearLayoutManager manager;
    RecyclerView word_view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_word_list, container, false);
        scrollToTop = content.findViewById(R.id.scrollToTop);
        scrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manager.scrollToPosition(0);
            }
        });
        word_view = content.findViewById(R.id.word_list);
        // The cast requires the layout to give the RecyclerView a LinearLayoutManager.
        manager = (LinearLayoutManager) word_view.getLayoutManager();
        adapter = new RecyclerAdapter(getContext(), populateList(0));
        word_view.setAdapter(adapter);
        word_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Position 0 is the first row, so the button appears as soon as that row has
                // scrolled past the top.
                if (manager.findFirstVisibleItemPosition() >= 1) {
                    toggleScroller(true);
                } else
                    toggleScroller(false);
                // Once the loaded count reaches DBManager.LIMIT, the next fetch uses that count as
                // its offset: with 2×LIMIT rows loaded it asks for rows from offset 2×LIMIT. The
                // new rows are announced as inserted at the old end. This check runs on every
                // scroll callback.
                int lastItem = manager.getItemCount();
                if (lastItem >= DBManager.LIMIT) {
                    ArrayList<Word> more = populateList(lastItem);
                    adapter.data_list.addAll(more);
                    adapter.notifyItemRangeInserted(lastItem, more.size());
                }
            }
        });
        FloatingActionButton clearBtn = content.findViewById(R.id.clear_btn);
        if (type != TYPE_NONE) {
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearData(view);
                }
            });
            toggleNoData(content);
        }
        return content;
    }

    private void clearData(final View view) {
        // The title is the clear label followed by the history or favourites label; any type but
        // history is treated as favourites.
        String del_type = " " + getString(type == TYPE_HISTORY ? R.string.settings_history : R.string.favourite);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.clear) + del_type)
                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // true clears history and false clears favourites, matching the flags
                        // populateList passes to getWords.
                        MainActivity.dbManager.clearTable(type == TYPE_HISTORY);
                        adapter.data_list.clear();
                        adapter.notifyDataSetChanged();
                        // Hides the clear button that was tapped, since nothing is left to clear.
                        view.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * With no rows, shows the no-data message and hides the clear button; otherwise the reverse.
     */
    private void toggleNoData(View content) {
        boolean empty = adapter.getItemCount() == 0;
        TextView nodata = content.findViewById(R.id.no_data);
        nodata.setText(R.string.no_data_found);
        nodata.setVisibility(empty ? View.VISIBLE : View.GONE);
        content.findViewById(R.id.clear_btn).setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void toggleScroller(boolean b) {
        if (b) {
            scrollToTop.setVisibility(View.VISIBLE);
        } else
            scrollToTop.setVisibility(View.GONE);
    }

    ArrayList<Word> populateList(int start) {
        ArrayList<Word> words = null;
        // A type outside the three constants matches no case and returns null.
        switch (type) {
            case TYPE_NONE:
                words = MainActivity.dbManager.getWords(start);
                break;

            case TYPE_HISTORY:
                words = MainActivity.dbManager.getWords(true, start);
                break;

            case TYPE_FAV:
                words = MainActivity.dbManager.getWords(false, start);
                break;
        }
        return words;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads favourites from offset 0 on every start, so changes made on other screens show
        // up. The whole list is replaced, hence notifyDataSetChanged rather than a range notice;
        // getView is non-null here because onStart follows onCreateView.
        if (type == TYPE_FAV) {
            adapter.data_list.clear();
            adapter.data_list = populateList(0);
            adapter.notifyDataSetChanged();
            if (adapter.data_list.size() == 0)
                toggleScroller(false);
            // The empty message and the clear button follow the new list.
            toggleNoData(getView());
        }
    }
}
