package hk.alvanor.printerdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hk.alvanor.printer.Printer;

public class MainActivity extends android.support.v7.app.n {

    ArrayAdapter<String> menuAdapter;
    DrawerLayout drawerLayout;
    android.support.v7.app.a actionBar;
    SharedPreferences prefs;
    Printer printer;

    private android.support.v7.app.b drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);

        menuAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.menu));

        // Set the list's click listener
        ListView menuView = (ListView) findViewById(R.id.menu);
        menuView.setAdapter(menuAdapter);
        menuView.setOnItemClickListener(new DrawerItemClickListener(this));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new android.support.v7.app.b(this, drawerLayout);
        drawerToggle.d();
        drawerLayout.setDrawerListener(drawerToggle);

        actionBar = d().a();
        if (actionBar != null) {
            actionBar.a(true);
        }

        // Display connection fragment
        b_()
                .a()
                .a(new ConnectionFragment())
                .a();

        prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);

        printer = new Printer(Printer.PrinterModel.PU808USE);
        printer.keepOpen = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.c();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!drawerToggle.d) {
            drawerToggle.b = drawerToggle.e();
        }
        drawerToggle.c();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Toggle the drawer when the home button is pressed
        if (item != null && item.getItemId() == android.R.id.home && drawerToggle.c_3) {
            int lockMode = drawerToggle.a.a(8388611);
            View drawerView = drawerToggle.a.b(8388611);
            if ((drawerView != null ? DrawerLayout.f(drawerView) : false) && lockMode != 2) {
                DrawerLayout layout = drawerToggle.a;
                View startDrawer = layout.b(8388611);
                if (startDrawer == null) {
                    throw new IllegalArgumentException("No drawer view found with gravity "
                            + DrawerLayout.c(8388611));
                }
                layout.e(startDrawer);
            } else if (lockMode != 1) {
                drawerToggle.a.a();
            }
            handled = true;
        } else {
            handled = false;
        }
        if (handled) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (printer.isConnected()) {
            printer.disconnect();
        }
    }

}
