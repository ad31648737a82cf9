/*
 * Binds a list of language names to rows with a check mark on Utils.CurrentLang. A tap writes the
 * choice into Utils' shared static fields and redraws so the check moves.
 */
package com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratato.myphotokeyboard.R;
import com.bratato.myphotokeyboard.Utils;

import java.util.ArrayList;

/**
 * Rows of LangActivity: the language name and a check on the selected one. A tap selects the
 * language: its entry "Name.N" (N = the row, the keyboard's CurrentLang) goes into
 * Utils.langueges and becomes selectedLang.
 */
public class LangAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<String> langs;

    public LangAdapter(Activity activity, ArrayList<String> langs) {
        this.activity = activity;
        this.langs = langs;
    }

    @Override
    public int getCount() {
        return langs.size();
    }

    @Override
    public Object getItem(int position) {
        return langs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.lang_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tvLangName)).setText(langs.get(position));
        // INVISIBLE rather than GONE keeps the check's space, so names line up whether or not they
        // are checked.
        convertView.findViewById(R.id.ivLangCheck)
                .setVisibility(position == Utils.CurrentLang ? View.VISIBLE : View.INVISIBLE);
        // Set on every bind because a recycled row still carries the listener for its old
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        return convertView;
    }

    void select(int position) {
        // For example, "English" at row 2 gives "English.2".
        String entry = langs.get(position) + "." + position;
        // A repeated tap on the same row finds the entry and does not add it again.
        if (!Utils.langueges.contains(entry)) {
            Utils.langueges.add(entry);
        }
        // selectedLang indexes Utils.langueges, not langs, so it can differ from position.
        Utils.selectedLang = Utils.langueges.indexOf(entry);
        Utils.CurrentLang = position;
        Utils.setLangAdapter(activity);
        // Redraws so the check moves from the previous row to this one.
        notifyDataSetChanged();
    }
}
