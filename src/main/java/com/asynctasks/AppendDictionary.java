/*
 * Reads one word file in the background and, on the main thread, appends its words to the shared
 * backup and suggestion lists, skipping any word a list already has.
 */
package com.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.bratato.myphotokeyboard.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds the user's backed-up words of a language (Utils.backupPath/<Name>.txt) to the suggestion
 * list and to Utils.backupWord, skipping words already there.
 */
public class AppendDictionary extends AsyncTask<File, Void, ArrayList<String>> {
    private Context context;

    public AppendDictionary(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<String> doInBackground(File... files) {
        ArrayList<String> words = new ArrayList<String>();
        // A missing or unreadable file is caught in readWords, so the result is an empty list and
        // nothing is added.
        DictionaryLoad.readWords(files[0], words);
        return words;
    }

    @Override
    protected void onPostExecute(ArrayList<String> words) {
        // This runs on the main thread, so the shared lists are changed there and not in the
        // background thread.
        for (String word : words) {
            if (!Utils.backupWord.contains(word)) Utils.backupWord.add(word);
            if (!Utils.SuggestionWords.contains(word)) Utils.SuggestionWords.add(word);
        }
    }
}
