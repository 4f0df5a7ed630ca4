package com.beltero.peribahasalengkap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Random;

/**
 * Opens the database in the constructor; every query goes through adapter.db.
 */
public class DBManager
{

    //table_dictionary
    static final String TABLE_DICTONARY = "tblDictionary";//table name

    //col dictionary
    static final String COL_ID = "Id";//column name
    static final String COL_WORD = "Word";//column name
    static final String COL_MEANING = "Meaning";//column name
    static final String COL_IS_USER = "is_user_added";//this is to check if the word is added by the user

    //table fav
    static final String TABLE_FAVS = "tblFav";//table name for the word that are added to favorites
    //table history
    static final String TABLE_HISTORY = "tblHistory";//table name for the word that have been viewed

    //col history
    private static final String COL_WORD_ID = "word_id";

    /**
     * Page size for the "offset,count" limit clauses below.
     */
    static int LIMIT = 25; // number of words loaded per query


    private DBAdapter adapter;//DBAdapter instance

    public DBManager(Context context) {
        adapter = new DBAdapter(context);
        adapter.openDataBase();
    }

    ArrayList<Word> getWords(int start)
    {


        // The limit string reads as offset then count, so start 50 returns the 51st to 75th rows;
        // no order is given.
        Cursor cr = adapter.db.query(
                TABLE_DICTONARY, null,
                null, null, null, null, null, start + "," + LIMIT);

        return listFromCursor(cr);
    }

    //get word list from cursor
    ArrayList<Word> listFromCursor(Cursor cr)
    {
        // Closes the cursor it is given, so callers must not reuse it; an empty cursor yields an
        // empty list.
        ArrayList<Word> datas = new ArrayList<>();
        Word tmp;
        while (cr.moveToNext())
        {
            tmp = new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            // Only the stored value 1 counts as user added.
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER)) == 1);
            datas.add(tmp);
        }
        cr.close();
        return datas;
    }

    //get word list from the favorites or history table
    ArrayList<Word> getWords(boolean isHistory, int start)
    {

        // Favorites keep the dictionary id in Id, while history keeps it in word_id and uses its
        // own Id to list the newest views first.
        String col = COL_ID;//which column to select from the cursor
        String table = TABLE_FAVS;//table to get the data from
        Cursor cursor;
        String order = null;//order if it's not null

        if (isHistory)
        {
            col = COL_WORD_ID;
            table = TABLE_HISTORY;
            order = COL_ID + " desc";
        }

        cursor = adapter.db.query(table, null, null, null, null, null, order, start + "," + LIMIT);
        ArrayList<Word> words = new ArrayList<>();

        while (cursor.moveToNext())
        {
            //the id from the cursor will be passed to the query that get the word meaning
            words.add(getWordById(cursor.getInt(cursor.getColumnIndex(col))));
        }
        cursor.close();

        return words;
    }

    ArrayList<Word> getSearchResult(String title)
    {
        // Prefix match: "ab" becomes "ab%", and any % or _ typed by the user also acts as a
        // wildcard.
        String lang = "lower(" + DBManager.COL_WORD + ")";
        if (MainActivity.isSecond)
        {
            lang = COL_MEANING;
        }
        // No limit here, so every match is returned in one list.
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, lang + " like ?", new String[]{title + "%"}, null, null, null, null);
        return listFromCursor(cr);
    }

    //get word by it id
    Word getWordById(int id)
    {
        // Returns null when no row has this id.
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, COL_ID + "=?", new String[]{id + ""}, null, null, null);
        Word tmp = null;

        if (cr.moveToNext())
        {
            tmp = new Word();
            tmp.setId(cr.getInt(cr.getColumnIndex(COL_ID)));
            tmp.setWord(cr.getString(cr.getColumnIndex(COL_WORD)));
            tmp.setMeaning(cr.getString(cr.getColumnIndex(COL_MEANING)));
            tmp.setUserAdded(cr.getInt(cr.getColumnIndex(COL_IS_USER)) == 1);
        }
        cr.close();
        return tmp;
    }


    long addNewWord(Word word)
    {

        ContentValues cv = new ContentValues();//used for the insert/update/delete query
        cv.put(DBManager.COL_WORD, word.getWord());
        cv.put(DBManager.COL_MEANING, word.getMeaning());
        cv.put(DBManager.COL_IS_USER, 1);//marks the word as added by the user

        // Returns the new row id, or -1 when the insert fails.
        return adapter.db.insert(TABLE_DICTONARY, null, cv);
    }

    void removeWord(int id)
    {
        // History and favorites are cleared before the dictionary row, so neither list keeps an id
        // for the deleted word.
        removeFrom(id, true);//remove from history
        removeFrom(id, false);//remove from favorites
        adapter.db.delete(TABLE_DICTONARY, COL_ID + "=?", new String[]{id + ""});//remove from dictionary
    }

    //manaage to add to fav and history table
    void addTo(int id, boolean isHistory)
    {
        manageHistoryFavs(isHistory, true, id);
    }

    void removeFrom(int id, boolean isHistory)
    {
        manageHistoryFavs(isHistory, false, id);
    }

    //well the one that update the tables of history and favorites
    private void manageHistoryFavs(boolean isHistory, boolean isAdd, int id)
    {
        String table = TABLE_HISTORY;
        String col = COL_WORD_ID;

        if (!isHistory)
        {
            table = TABLE_FAVS;
            col = COL_ID;
        }

        if (isAdd)
        {
            ContentValues cv = new ContentValues();
            // No existence check is made before inserting.
            cv.put(col, id);
            adapter.db.insert(table, null, cv);
        } else
        {
            // Deletes every row holding this id at once.
            adapter.db.delete(table, col + "=?", new String[]{id + ""});
        }
    }

    //check if it is added to favorites
    boolean checkFav(int id)
    {

        Cursor cursor = adapter.db.query(TABLE_FAVS, null, COL_ID + "=?", new String[]{id + ""}, null, null, null);
        boolean isFav = cursor.moveToNext();
        cursor.close();
        return isFav;
    }

    //remove all data from the table
    void clearTable(boolean isHistory)
    {
        String table = TABLE_FAVS;
        if (isHistory)
            table = TABLE_HISTORY;

        // A null where clause deletes every row in the table.
        adapter.db.delete(table, null, null);
    }

    //generate random number
    int getRandomNumber(int bound)
    {
        Random r = new Random();
        // Result lies in 0 to bound - 1; a bound of zero, as with an empty dictionary, makes
        // nextInt throw.
        return r.nextInt(bound);
    }
   //get number of the words
    int getDictonarySize()
    {
        Cursor cursor = adapter.db.query(TABLE_DICTONARY, new String[]{DBManager.COL_ID}, null, null, null, null, null);
        int size = cursor.getCount();
        cursor.close();
        return size;
    }

    ArrayList getQuizQuestion()
    {
        ArrayList question = new ArrayList();

        // The random index, 0 to size - 1, is a row position, so it finds a row even where Ids
        // have gaps.
        int num = getRandomNumber(getDictonarySize());

        Word w = getWords(num).get(0);
        question.add(w);
        int tmpn = 0;
        for (int i = 0; i < 3; i++)
        {
            tmpn = getRandomNumber(getDictonarySize());
            if (tmpn == num)
                tmpn = getRandomNumber(getDictonarySize());

        }

        return question;
    }

    ArrayList<Word> getQuiz()
    {
        // Four distinct random rows, or fewer when the dictionary holds fewer than four.
        Cursor cr = adapter.db.query(TABLE_DICTONARY, null, null, null, null, null, "random()", "4");
        return listFromCursor(cr);
    }

}
