/*
 * Reads and writes the dictionary, favorites and history tables through the DBAdapter opened in
 * the constructor, and every method uses its db handle directly. Dictionary rows become Word
 * objects in listFromCursor and getWordById. The favorites and history tables hold only word ids,
 * which getWords(boolean, int) resolves one by one through getWordById. Paging uses SQLite's
 * "offset,count" limit with LIMIT rows per page, and removeWord clears a word's favorite and
 * history rows before deleting the word itself.
 */
package com.beltero.dizionarioitaliano;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

public class DBManager {
    static final String TABLE_FAVS = "tblFav";
    static final String TABLE_HISTORY = "tblHistory";
    static final String TABLE_DICTONARY = "tblDictionary";
    static final String COL_ID = "Id";
    static final String COL_IS_USER = "is_user_added";
    static final String COL_WORD = "Word";
    static final String COL_MEANING = "Meaning";
    private static final String COL_WORD_ID = "word_id";
    /**
     * Rows per page; it is not final, so changing it alters every paged query at once.
     */
    static int LIMIT = 25;
    private DBAdapter adapter;

    public DBManager(Context context) {
        adapter = new DBAdapter(context);
        adapter.openDataBase();
    }

    ArrayList<Word> getWords(int start) {
        // The limit string reads "offset,count", so start 50 returns rows 51 to 75; no order is
        // given, so rows come back in whatever order SQLite yields.
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, null, null, null, null, null, start + "," + LIMIT);
        return listFromCursor(cr);
    }

    /**
     * Consumes and closes the cursor, so callers must not use it afterwards; an empty cursor
     * yields an empty list.
     */
    ArrayList<Word> listFromCursor(Cursor cr) {
        ArrayList<Word> datas = new ArrayList<>();
        while(cr.moveToNext()) {
            Word tmp = new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER)) == 1);
            datas.add(tmp);
        }
        cr.close();
        return datas;
    }

    /**
     * Favorites keep the word id in Id and history keeps it in word_id; history is sorted by its
     * own Id descending, so the highest Id comes first.
     */
    ArrayList<Word> getWords(boolean isHistory, int start) {
        String col = COL_ID;
        String table = TABLE_FAVS;
        String order = null;

        if(isHistory) {
            col = COL_WORD_ID;
            table = TABLE_HISTORY;
            order = COL_ID + " desc";
        }

        Cursor cursor = adapter.db.query(table, null, null, null, null, null, order, start + "," + LIMIT);
        ArrayList<Word> words = new ArrayList<>();
        while(cursor.moveToNext()) {
            // getWordById returns null for an id with no dictionary row, and that null goes into
            // the list as is.
            words.add(getWordById(cursor.getInt(cursor.getColumnIndex(col))));
        }
        cursor.close();
        return words;
    }

    ArrayList<Word> getSearchResult(String title) {
        // The word column is compared in lowercase; when MainActivity.isSecond is set, the meaning
        // column is searched unchanged instead.
        String lang = "lower(" + COL_WORD + ")";
        if (MainActivity.isSecond) {
            lang = COL_MEANING;
        }
        // The typed text becomes a prefix pattern, so "ca" matches "ca%"; a % or _ inside it still
        // acts as a LIKE wildcard, and no row limit applies.
        return listFromCursor(adapter.db.query(TABLE_DICTONARY, null, lang + " like ?", new String[]{title + "%"}, null, null, null, null));
    }

    Word getWordById(int id) {
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, COL_ID + "=?", new String[]{id + ""}, null, null, null);
        Word tmp = null;
        if(cr.moveToNext()) {
            tmp = new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER)) == 1);
        }
        cr.close();
        return tmp;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
     */
    long addNewWord(Word word) {
        ContentValues cv = new ContentValues();
        cv.put(COL_WORD, word.getWord());
        cv.put(COL_MEANING, word.getMeaning());
        cv.put(COL_IS_USER, 1);
        return adapter.db.insert(TABLE_DICTONARY, null, cv);
    }

    /**
     * Favorite and history rows go first, so neither list is left pointing at the deleted word.
     */
    void removeWord(int id) {
        removeFrom(id, true);
        removeFrom(id, false);
        adapter.db.delete(TABLE_DICTONARY, COL_ID + "=?", new String[]{id + ""});
    }

    void addTo(int id, boolean isHistory) {
        manageHistoryFavs(isHistory, true, id);
    }

    void removeFrom(int id, boolean isHistory) {
        manageHistoryFavs(isHistory, false, id);
    }

    /**
     * An add inserts without checking for an existing row, so repeated adds create duplicates; a
     * remove deletes every row with that id.
     */
    private void manageHistoryFavs(boolean isHistory, boolean isAdd, int id) {
        String table = TABLE_HISTORY;
        String col = COL_WORD_ID;
        if(!isHistory) {
            table = TABLE_FAVS;
            col = COL_ID;
        }
        if(isAdd) {
            ContentValues cv = new ContentValues();
            cv.put(col, id);
            adapter.db.insert(table, null, cv);
        } else {
            adapter.db.delete(table, col + "=?", new String[]{"" + id});
        }
    }

    boolean checkFav(int id) {
        Cursor cursor = adapter.db.query(TABLE_FAVS, null, COL_ID + "=?", new String[]{id + ""}, null, null, null);
        boolean isFav = cursor.moveToNext();
        cursor.close();
        return isFav;
    }
    
    void clearTable(boolean isHistory) {
        String table = TABLE_FAVS;
        if(isHistory)
            table = TABLE_HISTORY;
        adapter.db.delete(table, null, null);
    }

    /**
     * nextInt throws when bound is zero or negative, which is the case when the dictionary is
     * empty.
     */
    int getRandomNumber(int bound) {
        Random r =  new Random();
        return r.nextInt(bound);
    }

    int getDictonarySize() {
        Cursor cursor = adapter.db.query(TABLE_DICTONARY, new String[]{COL_ID}, null, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    ArrayList getQuizQuestion() {
        ArrayList question = new ArrayList();
        int num = getRandomNumber(getDictonarySize());
        Word w = getWords(num).get(0);
        question.add(w);
        for(int i = 0; i < 3; i++) {
            int tmpn = getRandomNumber(getDictonarySize());
            if(tmpn == num) {
                getRandomNumber(getDictonarySize());
            }
        }
        return question;
    }

    ArrayList<Word> getQuiz() {
        // Up to four rows in random order; a dictionary with fewer rows returns fewer.
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, null, null, null, null, "random()", "4");
        return listFromCursor(cr);
    }
}
