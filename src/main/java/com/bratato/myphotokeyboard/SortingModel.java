/*
 * Plain holder that pairs a word with an integer position.
 */
package com.bratato.myphotokeyboard;

public class SortingModel { 
    public String word;
    public int position;

    public SortingModel(String word, int position) {
        this.word = word;
        this.position = position;
    }
}
