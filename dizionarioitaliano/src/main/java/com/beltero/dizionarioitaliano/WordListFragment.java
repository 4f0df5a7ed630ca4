/*
 * Shows a paged word list from MainActivity.dbManager through RecyclerAdapter in word mode, where
 * type chooses all words, history or favourites. populateList maps type to the matching getWords
 * call and serves both the first page and the pages appended while scrolling. A scroll-to-top
 * button appears once the list moves past its first item. For history and favourites, a clear
 * button empties the table after a confirmation dialog. Favourites are reloaded every time the
 * fragment starts.
 */
package com.beltero.dizionarioitaliano;

import android.content.DialogInterface;
import android.os.Bundle;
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

    static final int TYPE_NONE = 0;
    static final int TYPE_HISTORY = 1;
    static final int TYPE_FAV = 2;
    RecyclerAdapter adapter;
    RecyclerView word_view;
    LinearLayoutManager manager;
    FloatingActionButton scrollToTop;

    /**
     * Defaults to TYPE_NONE. It must be set before onCreateView, because the first page and the
     * clear button depend on it.
     */
    int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_word_list, container, false);
        scrollToTop = content.findViewById(R.id.scrollToTop);
        scrollToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.scrollToPosition(0);
            }
        });
        word_view = content.findViewById(R.id.word_list);
        // The layout manager comes from the layout file and must be a LinearLayoutManager for this
        // cast and for findFirstVisibleItemPosition.
        manager = (LinearLayoutManager)word_view.getLayoutManager();
        adapter = new RecyclerAdapter(getContext(), populateList(0));
        word_view.setAdapter(adapter);
        word_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When position 0 is the first visible item the button is hidden; from position 1
                // onward it is shown.
                if (manager.findFirstVisibleItemPosition() >= 1) {
                    toggleScroller(true);
                } else {
                    toggleScroller(false);
                }
                // The next page starts at the current item count, and paging happens only once the
                // list holds at least LIMIT items. With LIMIT items loaded, the next request
                // starts at offset LIMIT, and the rows it returned are reported inserted from there.
                int lastItem = manager.getItemCount();
                if (lastItem >= DBManager.LIMIT) {
                    // Runs on each scroll callback once the threshold is met, asking for rows from
                    // the current count onward. An empty page inserts a range of size zero.
                    ArrayList<Word> more = populateList(lastItem);
                    adapter.data_list.addAll(more);
                    adapter.notifyItemRangeInserted(lastItem, more.size());
                }
            }
        });
        final FloatingActionButton clearBtn = content.findViewById(R.id.clear_btn);
        // For TYPE_NONE the clear button gets no listener and toggleNoData is not called, so its
        // visibility stays as the layout sets it.
        if (type != TYPE_NONE) {
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearData(v);
                }
            });
            toggleNoData(content);
        }
        return content;
    }

    private void clearData(final View view) {
        // The leading space separates the table name from the clear label in the dialog title.
        String del_type = " "+ getString(type == TYPE_HISTORY ? R.string.settings_history : R.string.favourite);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.clear) + del_type)
                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // true clears history and false clears favourites, the same flag
                        // populateList passes to getWords.
                        MainActivity.dbManager.clearTable(type == TYPE_HISTORY);
                        adapter.data_list.clear();
                        adapter.notifyDataSetChanged();
                        // The view hidden here is the clear button itself, passed in from its
                        // click listener.
                        view.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                }).show();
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

    private void toggleScroller(boolean show) {
        if (show) {
            scrollToTop.setVisibility(View.VISIBLE);
        } else {
            scrollToTop.setVisibility(View.GONE);
        }
    }

    ArrayList<Word> populateList(int start) {
        // Stays null if type matches none of the three constants. The favourites case is last, so
        // it needs no break.
        ArrayList<Word> words = null;
        switch (type) {
            case TYPE_NONE:
                words = MainActivity.dbManager.getWords(start);
                break;
            case TYPE_HISTORY:
                words = MainActivity.dbManager.getWords(true, start);
                break;
            case TYPE_FAV:
                words = MainActivity.dbManager.getWords(false, start);
        }
        return words;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For favourites, the old list is cleared and then replaced, so the adapter now holds the
        // new list returned by populateList(0).
        if (type == TYPE_FAV) {
            adapter.data_list.clear();
            adapter.data_list = populateList(0);
            adapter.notifyDataSetChanged();
            // An empty list will produce no scroll event, so the scroll-to-top button is hidden
            // here instead.
            if (adapter.data_list.size() == 0) {
                toggleScroller(false);
            }
            // The empty message and the clear button follow the new list.
            toggleNoData(getView());
        }
    }

}
