package com.valdaza.file.manager.sqlite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * One column's values, one row per line. The tapped row is shared (SqliteTableViewer.selectedRow),
 * so every column page shows the same row when the user swipes.
 */
public class ColumnFragment extends Fragment {

    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(getActivity());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1,
                getArguments().getStringArray("values")));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SqliteTableViewer.selectedRow = position;
            }
        });
        SqliteTableViewer.tableFragments.put(getArguments().getString("name"), this);
        setSelectedRow(SqliteTableViewer.selectedRow);
        return list;
    }

    public void setSelectedRow(int row) {
        if (list != null && row < list.getCount()) {
            list.setItemChecked(row, true);
            list.setSelection(row);
        }
    }
}
