/*
 * Shows a paged list of words from dbManager for one of three sources chosen by type: all words,
 * history or favourites. The first page loads in onCreateView, and later pages are appended while
 * scrolling. For history and favourites a clear button empties the matching table after
 * confirmation. type is read in onCreateView, populateList, clearData and onStart, so it must be
 * set before the view is created.
 */
package com.beltero.peribahasalengkap;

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

import static com.beltero.peribahasalengkap.DBManager.LIMIT;
import static com.beltero.peribahasalengkap.MainActivity.dbManager;

public class WordListFragment extends Fragment {

  final static int TYPE_NONE = 0, TYPE_HISTORY = 1, TYPE_FAV = 2;

  RecyclerView word_view;
  RecyclerAdapter adapter;
  LinearLayoutManager manager;
  FloatingActionButton scrollToTop;
  /**
   * One of the TYPE_ constants; its default 0 selects all words.
   */
  int type;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View content = inflater.inflate(R.layout.fragment_word_list, container, false);

    scrollToTop = content.findViewById(R.id.scrollToTop);
    scrollToTop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        manager.scrollToPosition(0);
      }
    });

    word_view = content.findViewById(R.id.word_list);
    // The cast requires the layout to give word_list a LinearLayoutManager.
    manager =(LinearLayoutManager) word_view.getLayoutManager();

    adapter = new RecyclerAdapter(getContext(), populateList(0));
    word_view.setAdapter(adapter);

    word_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The scroll-to-top button shows once the first row has scrolled out of view.
        if (manager.findFirstVisibleItemPosition()>=1) {
          toggleScroller(true);
        } else {
          toggleScroller(false);
        }


        int lastItem = manager.getItemCount();
        // When the adapter holds at least LIMIT rows, the next rows are fetched from offset
        // lastItem and inserted at that position, so existing rows keep their places.
        if (lastItem >= LIMIT) {
          ArrayList<Word> more = populateList(lastItem);
          adapter.data_list.addAll(more);
          adapter.notifyItemRangeInserted(lastItem, more.size());
        }
      }
    });

    final FloatingActionButton clearBtn = content.findViewById(R.id.clear_btn);

    if (type != TYPE_NONE) {

      clearBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          clearData(clearBtn);
        }
      });
      toggleNoData(content);

    }
    return content;
  }

  private void clearData(final View view) {

    // Joins the clear label and the type label with a space to form the dialog title.
    String del_type = " "+getString(type == TYPE_HISTORY ? R.string.settings_history : R.string.favourite);

    new AlertDialog.Builder(getContext())
        .setTitle(getString(R.string.clear) + del_type)
        .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

            // true clears the history table, false the favourites; the adapter list is emptied to
            // match and the clear button is hidden.
            dbManager.clearTable(type == TYPE_HISTORY);
            adapter.data_list.clear();
            adapter.notifyDataSetChanged();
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

  private void toggleScroller(boolean visible) {
    if (visible) {
      scrollToTop.setVisibility(View.VISIBLE);
    } else {
      scrollToTop.setVisibility(View.GONE);
    }
  }

  ArrayList<Word> populateList(int last_pos) {
    // Stays null if type matches none of the three constants.
    ArrayList<Word> data = null;

    switch (type) {

      case TYPE_FAV:
        // getWords takes last_pos as an offset, so repeated calls page through the table; the
        // boolean picks history (true) or favourites (false), and the one-argument form reads all
        // words.
        data = dbManager.getWords(false, last_pos);
        break;

      case TYPE_HISTORY:
        data = dbManager.getWords(true, last_pos);
        break;

      case TYPE_NONE:
        data = dbManager.getWords(last_pos);
        break;
    }
    return data;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Favourites are reloaded each time the fragment starts, replacing the list built in
    // onCreateView; the scroll-to-top button is hidden when none remain.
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
