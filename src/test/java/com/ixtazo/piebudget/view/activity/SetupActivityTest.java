/*
 * Tests the first-run setup pager under Robolectric with a user that exists only locally. setUp
 * inserts a user row, stores its id, turns first-run off and launches MainActivity. The cast of
 * the result shows the launch is expected to land on SetupActivity. The tests cover keeping
 * startTime across recreation, keeping the chosen currency between launches, and walking all seven
 * pages to finish. Finishing must mark the user set up in both preferences and the provider, and
 * must queue a user event.
 */
package com.ixtazo.piebudget.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Button;

import com.ixtazo.piebudget.Host;
import com.ixtazo.piebudget.R;
import com.ixtazo.piebudget.contentprovider.PieBudgetContentProvider;
import com.ixtazo.piebudget.helper.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
    private SetupActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues user = new ContentValues();
        user.put("id", "local-user");
        // The row carries only an id. The last test expects finishing setup to set its is_set_up
        // column to 1.
        context.getContentResolver().insert(PieBudgetContentProvider.usersUri, user);
        AppPreferences.setUserId(context, "local-user");
        AppPreferences.setFirstRun(context, false);
        activity = (SetupActivity) Host.launch(MainActivity.class, null);
    }

    @After
    public void tearDown() {
        Host.closeAll();
    }

    @Test
    public void startTimeSurvivesRecreation() {
        // Built apart from the activity launched in setUp, so recreate acts only on this
        // controller, and startTime must survive in the saved state.
        ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
        controller.get().startTime = 42L;
        controller.recreate();
        assertEquals(42L, controller.get().startTime);
        // Drives this extra instance to destruction so it does not outlive the test next to the
        // one from setUp.
        controller.pause().stop().destroy();
    }

    @Test
    public void thePickedCurrencyShowsWhenSetupOpensAgain() throws Exception {
        android.widget.Spinner currency = activity.findViewById(R.id.fragment_setup_initial_spinner_currency);
        // Looks up the position of EUR in the currency values array, so the test does not depend
        // on a fixed index.
        int euro = java.util.Arrays.asList(activity.getResources().getStringArray(R.array.currency_values)).indexOf("EUR");
        currency.setSelection(euro);
        Host.step();
        assertEquals("EUR", AppPreferences.getCurrency(activity));
        // Relaunching after closing checks that the choice is read back from stored preferences,
        // not kept only in the old activity.
        Host.closeAll();
        SetupActivity again = (SetupActivity) Host.launch(MainActivity.class, null);
        assertEquals(euro, ((android.widget.Spinner) again.findViewById(R.id.fragment_setup_initial_spinner_currency)).getSelectedItemPosition());
    }

    @Test
    public void sevenPagesThenFinishMarksTheUserSetUp() throws Exception {
        Button left = activity.findViewById(R.id.activity_setup_button_left);
        Button right = activity.findViewById(R.id.activity_setup_button_right);
        assertEquals(activity.getString(R.string.button_start), right.getText().toString());
        // The start page is 0, so six right clicks reach pages 1 through 6, seven pages in all. On
        // the last page the right button reads Finish.
        for (int page = 1; page < 7; page++) {
            right.performClick();
            Host.step();
            assertEquals(page, activity.viewPager.getCurrentItem());
        }
        assertEquals(activity.getString(R.string.button_finish), right.getText().toString());
        // Back moves from page 6 to 5. Two right clicks then return to the last page and finish
        // setup.
        left.performClick();
        Host.step();
        assertEquals(5, activity.viewPager.getCurrentItem());
        right.performClick();
        Host.step();
        right.performClick();

        assertTrue(AppPreferences.isSetUp(activity));
        Cursor user = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.usersUri + "/local-user"),
                new String[]{"is_set_up"}, null, null, null);
        assertTrue(user.moveToFirst());
        assertEquals(1, user.getInt(0));
        user.close();
        Cursor events = activity.getContentResolver().query(Uri.parse(PieBudgetContentProvider.userEventsUri + "/local-user"),
                new String[]{"action", "type"}, null, null, null);
        // The last queued user event is expected to be the one added by finishing setup, with
        // action 3 and type 8.
        assertTrue(events.moveToLast());
        assertEquals(3, events.getInt(0));
        assertEquals(8, events.getInt(1));
        events.close();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
