/*
 * Hosts the navigation drawer and the content frame that every demo screen is swapped into, and
 * owns the single Printer that the fragments fetch in onActivityCreated. onCreate builds the
 * drawer menu from a string array, attaches DrawerItemClickListener and the drawer toggle, shows
 * ConnectionFragment first and creates the printer with keepOpen set. The toggle is synced in
 * onPostCreate and on configuration changes, and a connected printer is disconnected when the
 * activity is destroyed.
 */
package hk.alvanor.printerdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hk.alvanor.printer.Printer;

public class MainActivity extends AppCompatActivity {

    /**
     * These package-visible fields are read by DrawerItemClickListener and the fragments, and they
     * hold values only after onCreate has run.
     */
    ArrayAdapter<String> menuAdapter;
    DrawerLayout drawerLayout;
    ActionBar actionBar;
    SharedPreferences prefs;
    Printer printer;

    private ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);

        // DrawerItemClickListener also reads the action bar title from this adapter, so the order
        // of the menu array must match its position switch.
        menuAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu));

        // Set the list's click listener
        ListView menuView = (ListView) findViewById(R.id.menu);
        menuView.setAdapter(menuAdapter);
        menuView.setOnItemClickListener(new DrawerItemClickListener(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);

        // getSupportActionBar returns null when the theme has no action bar, and then the
        // home-as-up drawer button is not enabled.
        actionBar = getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Display connection fragment
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new ConnectionFragment())
                .commit();

        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

        // One printer is shared by all screens, and keepOpen is set before any fragment can
        // connect it.
        printer = new Printer(Printer.PrinterModel.PU808USE);
        printer.keepOpen = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the activity's state is restored so the drawer indicator matches
        // whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle the drawer when the home button is pressed
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Only a connected printer is disconnected, so leaving without ever connecting skips the
        // call.
        if (printer.isConnected()) {
            printer.disconnect();
        }
    }

}
