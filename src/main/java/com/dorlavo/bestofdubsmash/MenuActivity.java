package com.dorlavo.bestofdubsmash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The options menu that the main screen and PlayScreen share: Favorites and Info.
 */
public class MenuActivity extends ActionBarActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()){
            case R.id.favorite:
                Intent intent = new Intent();
                intent.setClass(MenuActivity.this, Favorite.class);
                startActivity(intent);
                break;

            case R.id.info:
                AlertDialog alertDialog = new AlertDialog.Builder(MenuActivity.this).create();
                alertDialog.setTitle("App Information");
                alertDialog.setMessage("Get and watch the most popular Karaoke videos");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                alertDialog.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
