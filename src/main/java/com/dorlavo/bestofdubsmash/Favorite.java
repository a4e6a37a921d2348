package com.dorlavo.bestofdubsmash;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

/**
 * Lists the favorite videos saved in data.json, with the same rows and row actions as the main
 * list.
 */
public class Favorite extends ActionBarActivity {

    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        adapter = new ListAdapter(this, new Transform(this).toObject(), R.layout.main_list_element);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in ListFragment, the boxes follow data.json again on return from PlayScreen.
        adapter.updateList(new Transform(this).toObject());
    }
}
