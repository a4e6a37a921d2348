package com.dorlavo.bestofdubsmash;

import android.os.Bundle;

/**
 * The launcher: shows ListFragment for the group that R.string.group names, and the shared menu.
 */
public class MainActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A re-created activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ListFragment.newInstance(getString(R.string.group)))
                    .commit();
        }
    }
}
