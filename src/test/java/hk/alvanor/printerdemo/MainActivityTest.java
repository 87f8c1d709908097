/*
 * Robolectric tests for MainActivity's frame. They cover the first screen and its model list, the
 * menu drawer and the six screens it opens, and connection settings saved to preferences on pause
 * and restored in a new activity. The two helpers run the main looper, so fragment changes and
 * drawer slides have finished before each check.
 */
package hk.alvanor.printerdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import hk.alvanor.printer.Printer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idling the main looper commits pending fragment transactions, so the fragment found in the
     * content frame is the one just chosen.
     */
    static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Whether the menu drawer is open, once its slide has run. */
    static boolean menuOpen(MainActivity activity) {
        // Twenty 50 ms steps give the slide a second of looper time, and computeScroll moves the
        // drawer on after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            activity.drawerLayout.computeScroll();
        }
        return activity.drawerLayout.isDrawerOpen(activity.findViewById(R.id.menu));
    }

    @Test
    public void startsOnTheConnectionScreenWithMenuAndHomeButton() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof ConnectionFragment);
        Spinner models = activity.findViewById(R.id.connection_model);
        // Nine models, with PU808USE selected by default.
        assertEquals(9, models.getCount());
        assertEquals("PU808USE", models.getSelectedItem());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ListView menu = activity.findViewById(R.id.menu);
        // Six menu rows, from Connection to About.
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("Connection", menu.getAdapter().getItem(0));
        assertEquals("About", menu.getAdapter().getItem(5));
        assertFalse(menuOpen(activity));
    }

    @Test
    public void menuShowsEachScreenAndHomeAndOpenMenuOpenTheDrawer() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView menu = activity.findViewById(R.id.menu);
        // The home button toggles the drawer: the first press opens it and the second closes it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(menuOpen(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertFalse(menuOpen(activity));

        // The menu rows map in order to these fragment classes; each pick also sets the action bar
        // title to the row's text and closes the drawer.
        Class<?>[] screens = {ConnectionFragment.class, GeneralFragment.class, GraphicsFragment.class,
                ReceiptFragment.class, WebViewFragment.class, AboutFragment.class};
        for (int i = 0; i < screens.length; i++) {
            activity.drawerLayout.openDrawer(menu);
            assertTrue(menuOpen(activity));
            shadowOf(menu).performItemClick(i);
            assertEquals(screens[i], shown(activity).getClass());
            assertEquals(menu.getAdapter().getItem(i), activity.getSupportActionBar().getTitle());
            assertFalse(menuOpen(activity));
        }
        shadowOf(menu).performItemClick(0);
        shown(activity);
        // The Connection screen's open-menu button opens the drawer, and quit finishes the
        // activity.
        activity.findViewById(R.id.button_open_menu).performClick();
        assertTrue(menuOpen(activity));
        activity.findViewById(R.id.button_quit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsAreSavedOnPauseAndModelAndTypeComeBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shown(activity);
        Spinner models = activity.findViewById(R.id.connection_model);
        // Row 7 of the model spinner is PU58S, and the choice reaches the printer once the looper
        // runs.
        models.setSelection(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Printer.PrinterModel.PU58S, activity.printer.model);
        RadioButton bluetooth = activity.findViewById(R.id.connection_type_bluetooth);
        // Choosing Bluetooth changes the address hint and disables the port field.
        bluetooth.performClick();
        EditText address = activity.findViewById(R.id.connection_ip_address);
        assertEquals(activity.getString(R.string.connection_ip_address_hint_bluetooth), address.getHint());
        assertFalse(activity.findViewById(R.id.connection_port).isEnabled());
        address.setText("00:11:22:33:44:55");
        // Pausing writes the settings; the port keeps its 9100 default, since it was never edited.
        controller.pause().stop().destroy();

        assertEquals("PU58S", activity.prefs.getString("PRINTER_MODEL", ""));
        assertEquals("00:11:22:33:44:55", activity.prefs.getString("PRINTER_ADDRESS", ""));
        assertEquals("9100", activity.prefs.getString("PRINTER_PORT", ""));
        assertEquals("BLUETOOTH", activity.prefs.getString("PRINTER_CONNECTION", ""));

        // A new activity reads the same preferences back.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        shown(again);
        assertEquals("PU58S", ((Spinner) again.findViewById(R.id.connection_model)).getSelectedItem());
        assertTrue(((RadioButton) again.findViewById(R.id.connection_type_bluetooth)).isChecked());
        assertFalse(again.findViewById(R.id.connection_port).isEnabled());
        // with no live connection too, the saved address comes back
        assertEquals("00:11:22:33:44:55", ((EditText) again.findViewById(R.id.connection_ip_address)).getText().toString());
    }
}
