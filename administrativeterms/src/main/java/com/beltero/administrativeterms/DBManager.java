/*
 * Reads and writes the word dictionary and its history and favourite tables in SQLite, through the
 * adapter whose database the constructor opens. List queries are paged with an offset and LIMIT.
 * History and favourite rows hold only word ids, and getWords(boolean,int) turns each id back into
 * a word through getWordById. Adding to or removing from either table goes through
 * manageHistoryFavs, and removeWord clears both tables before it deletes the dictionary row. The
 * activities reach the instance held in a static field of MainActivity.
 */
package com.beltero.administrativeterms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

public class DBManager {
    //database constants
    static final String TABLE_DICTONARY = "tblDictionary",
            COL_ID = "Id", COL_MEANING = "Meaning", COL_WORD = "Word",
            COL_IS_USER = "is_user_added",
            TABLE_HISTORY = "tblHistory", TABLE_FAVS = "tblFav";
    private static final String COL_WORD_ID = "word_id";
    /**
     * Page size for both paged queries. The limit string "start,LIMIT" is SQLite's offset,count
     * form, so start 50 returns rows 50 to 74.
     */
    static int LIMIT = 25;
    private DBAdapter adapter;

    public DBManager(Context context) {
        //making the connection
        adapter = new DBAdapter(context);
        adapter.openDataBase();
    }

    /**
     * Returns one page of dictionary rows in table order. getQuizQuestion also uses it, taking the
     * first word at a random offset.
     */
    ArrayList<Word> getWords(int start){
        Cursor cr = adapter.db.query(TABLE_DICTONARY,null,null,null,null,null,null,start + "," + LIMIT);
        return listFromCursor(cr);
    }

    /**
     * Maps each remaining row to a Word, with is_user_added true only when it equals 1. The cursor
     * is closed before returning, so callers must not reuse it.
     */
    ArrayList<Word> listFromCursor(Cursor cr){
        ArrayList<Word> datas = new ArrayList<>();
        while (cr.moveToNext()){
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
     * History rows come back newest first by their own Id and point at the dictionary through
     * word_id. Favourite rows keep the word id in their Id column and are read unordered. If a
     * row's word no longer exists, getWordById returns null and that null is added to the list.
     */
    ArrayList<Word> getWords(boolean isHistory,int start){
        String col = COL_ID,table = TABLE_FAVS,order = null;

        if (isHistory){
            col = COL_WORD_ID;
            table = TABLE_HISTORY;
            order = COL_ID + " desc";
        }

        Cursor cursor = adapter.db.query(table,null,null, null,null,null,order,
                start + "," + LIMIT);
        ArrayList<Word> words = new ArrayList<>();

        while (cursor.moveToNext()){
            words.add(getWordById(cursor.getInt(cursor.getColumnIndex(col))));
        }
        cursor.close();

        return words;
    }


    /**
     * Prefix search. With isSecond false it matches the lower-cased word column, otherwise the
     * meaning column; a query "ab" becomes like 'ab%'.
     */
    ArrayList<Word> getSearchResult(String title){
        String lang = "lower(" + COL_WORD + ")";

        if (MainActivity.isSecond){
            lang = COL_MEANING;
        }

        return listFromCursor(adapter.db.query(TABLE_DICTONARY,null,lang + " like ?",
                new String[]{title + "%"}, null, null, null, null)
        );
    }

    /**
     * Returns null when no row has this id.
     */
    Word getWordById(int id){
        Cursor cr = adapter.db.query(TABLE_DICTONARY,null,COL_ID + "=?",
                new String[] {id + ""},null,null,null);
        Word tmp = null;

        if (cr.moveToNext()){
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
     * Always marks the word as user-added. Returns the new row id, or -1 if the insert fails.
     */
    long addNewWord(Word word){
        ContentValues cv = new ContentValues();

        cv.put(COL_WORD,word.getWord());
        cv.put(COL_MEANING,word.getMeaning());
        cv.put(COL_IS_USER,1);

        return adapter.db.insert(TABLE_DICTONARY,null,cv);
    }

    /**
     * History and favourite references are removed first, so none is left pointing at the deleted
     * word.
     */
    void removeWord(int id){
        removeFrom(id, true);
        removeFrom(id, false);
        adapter.db.delete(TABLE_DICTONARY,COL_ID + "=?",new String[]{id + ""});
    }

    void addTo(int id,boolean isHistory){
        manageHistoryFavs(isHistory, true, id);
    }

    void removeFrom(int id, boolean isHistory){
        manageHistoryFavs(isHistory, false, id);
    }

    /**
     * Choosing the table also chooses the column that holds the word id: word_id for history, Id
     * for favourites. Adding inserts one row per call; removing deletes every row matching that
     * id.
     */
    private void manageHistoryFavs(boolean isHistory,boolean isAdd,int id){
        String table = TABLE_HISTORY, col = COL_WORD_ID;

        if (!isHistory){
            table = TABLE_FAVS;
            col = COL_ID;
        }

        if (isAdd){
            ContentValues cv = new ContentValues();
            cv.put(col, id);
            adapter.db.insert(table,null,cv);
        }else {
            adapter.db.delete(table,col + "=?",new String[] {id + ""});
        }
    }

    /**
     * True if at least one favourite row holds this id.
     */
    boolean checkFav(int id){
        Cursor cursor = adapter.db.query(TABLE_FAVS,null,COL_ID + "=?",new String[]{id + ""},null,null,null);
        boolean isFav = cursor.moveToNext();
        cursor.close();
        return isFav;
    }

    void clearTable(boolean isHistory){
        String table = TABLE_FAVS;

        if (isHistory){
            table = TABLE_HISTORY;
        }

        adapter.db.delete(table,null,null);
    }

    /**
     * bound must be positive; nextInt throws for zero, which is what an empty dictionary gives.
     */
    int getRandomNumber(int bound){
        Random r = new Random();
        return r.nextInt(bound);
    }

    int getDictonarySize(){
        Cursor cursor = adapter.db.query(TABLE_DICTONARY,new String[]{COL_ID},null,null,null,null,null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    /**
     * Picks a random offset below the dictionary size and returns a list holding the word found
     * there.
     */
    ArrayList getQuizQuestion(){
        ArrayList question = new ArrayList();

        int num = getRandomNumber(getDictonarySize());
        Word w = getWords(num).get(0);

        question.add(w);

        for (int i = 0;  i < 3; i++){
            int tmpn = getRandomNumber(getDictonarySize());

            if (tmpn == num){
                getRandomNumber(getDictonarySize());
            }
        }

        return question;
    }

    /**
     * Returns four distinct random rows, or fewer if the dictionary holds fewer, by ordering on
     * random() with limit 4.
     */
    ArrayList<Word> getQuiz(){
        Cursor cr = adapter.db.query(TABLE_DICTONARY,null,null,null,null,null,"random()","4");
        return listFromCursor(cr);
    }
}
