package com.valdaza.file.manager.sqlite;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Makes the page of one table column. */
public class ColumnFragmentFactory {

    public static Fragment create(String columnName, String[] values, int position) {
        ColumnFragment fragment = new ColumnFragment();
        Bundle args = new Bundle();
        args.putString("name", columnName);
        args.putStringArray("values", values);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
