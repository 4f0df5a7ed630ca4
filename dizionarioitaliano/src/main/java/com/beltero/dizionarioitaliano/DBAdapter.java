/*
 * Creates the dictionary database the first time it is opened by running the asset's statements,
 * and keeps the open handle in db for other classes.
 */
package com.beltero.dizionarioitaliano;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Gives the app its dictionary database. On first use it is created from assets/dictionary.sql,
 * which holds one SQL statement a line.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static final String DB_NAME = "dictionary.db", SQL_ASSET = "dictionary.sql";
    private Context context;
    SQLiteDatabase db;

    public DBAdapter(Context context) {
        // Version 1 with an empty onUpgrade means onCreate runs only when the database file does
        // not exist yet.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SQL_ASSET), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    // execSQL runs a single statement, so a statement split across lines fails.
                    db.execSQL(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            // Throwing aborts onCreate, so the next open tries creation again.
            throw new IllegalStateException("cannot read " + SQL_ASSET, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void openDataBase() {
        // The first call here is what triggers onCreate.
        db = getWritableDatabase();
    }
}
