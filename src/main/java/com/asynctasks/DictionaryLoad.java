/*
 * Rebuilds the shared suggestion list in the background. It collects words from contacts, the user
 * dictionary and the given file, then on the main thread swaps them in and re-adds the backup
 * words. dictionaryisLoad becomes true only after the swap.
 */
package com.asynctasks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.UserDictionary;

import com.bratato.myphotokeyboard.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Loads a language's word file as the suggestion list. Like StartActivity.AddDictionaryWord, the
 * list is rebuilt: contact and user-dictionary words, then the file's words, then the user's
 * backed-up words (AppendDictionary).
 */
public class DictionaryLoad extends AsyncTask<File, Void, ArrayList<String>> {
    private Context context;

    public DictionaryLoad(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<String> doInBackground(File... files) {
        ArrayList<String> words = new ArrayList<String>();
        // A source whose query fails, for example without the contacts permission, adds nothing,
        // and loading continues with the next source.
        ContentResolver cr = context.getContentResolver();
        addWords(words, cr, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME);
        addWords(words, cr, UserDictionary.Words.CONTENT_URI, UserDictionary.Words.WORD);
        // File words are appended as they are, so a word already taken from contacts appears
        // twice.
        readWords(files[0], words);
        return words;
    }

    // One word a line; blank lines are skipped.
    static void readWords(File file, ArrayList<String> words) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is trimmed before it is stored, and lines that are only whitespace are
                // dropped.
                if (line.trim().length() > 0) words.add(line.trim());
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Each row's text split on spaces, words not yet in the list.
    private static void addWords(ArrayList<String> words, ContentResolver cr, Uri uri, String column) {
        try {
            Cursor cur = cr.query(uri, null, null, null, null);
            while (cur.moveToNext()) {
                // For example, "Anna Maria" adds "Anna" and "Maria". A null value throws, and the
                // catch ends that source early, keeping the words already added.
                for (String word : cur.getString(cur.getColumnIndex(column)).split(" ")) {
                    if (!words.contains(word)) words.add(word);
                }
            }
            cur.close();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(ArrayList<String> words) {
        // The list is cleared and refilled in one main-thread step, so readers never see a
        // half-built list.
        Utils.SuggestionWords.clear();
        Utils.SuggestionWords.addAll(words);
        // Backup words are re-added after the rebuild so the user's saved words survive a language
        // change.
        for (String word : Utils.backupWord) {
            if (!Utils.SuggestionWords.contains(word)) Utils.SuggestionWords.add(word);
        }
        Utils.dictionaryisLoad = true;
    }
}
