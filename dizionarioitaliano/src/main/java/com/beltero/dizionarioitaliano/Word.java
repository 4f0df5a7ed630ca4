/*
 * Holds a dictionary entry's id, headword, meaning and user-added flag; DBManager fills it from
 * cursor rows and screens pass it along by serialization.
 */
package com.beltero.dizionarioitaliano;

import java.io.Serializable;

/**
 * One dictionary entry. It reaches DetailActivity as a serializable extra.
 */
public class Word implements Serializable {
    /**
     * Row id in tblDictionary, which favorites and history store to look the word up again.
     */
    private int id;
    private String word, meaning;
    /**
     * True only when the stored column value is 1; it decides whether the delete button is shown.
     */
    private boolean userAdded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public boolean isUserAdded() {
        return userAdded;
    }

    public void setUserAdded(boolean userAdded) {
        this.userAdded = userAdded;
    }
}
