/*
 * Drives the app end to end under Robolectric against the SiteServer program from stubs, launched
 * as a separate java process on the port from R.integer.server_port and fed a data file. start
 * waits until that port accepts before building MainActivity, whose SocketManager then logs in
 * over a real socket; waitFor polls a condition while draining the main looper, where the network
 * replies are delivered. Tests needing other data copy stubs/site.txt to a temp file with one line
 * changed, and stopStub ends the process after each test.
 */
package com.belsatia.smartcolu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belsatia.smartcolu.DataStruct.sFireServerInfo;
import com.belsatia.smartcolu.DataStruct.sFireblanketMonitorItem;
import com.belsatia.smartcolu.ListAdapter.FireblanketListAdapter;
import com.belsatia.smartcolu.Network.ResponseDataParsing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Each job run as a user runs it: the stand-in server of stubs/ started, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    static final String DATA = "stubs/site.txt";

    Process mStub;
    MainActivity mActivity;

    MainActivity start(String data) throws Exception {
        int port = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.server_port);
        // Runs the single-file source with the JVM running the tests, appending its output to
        // target/stub.log for reading after a failure.
        mStub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SiteServer.java", data, String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stub.log"))).start();
        // The server must compile and bind first, so the port is probed every 100 ms for up to 30
        // s, then the last connect error is rethrown.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(100);
            }
        }
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return mActivity;
    }

    @After
    public void stopStub() throws Exception {
        if (mStub != null) {
            mStub.destroy();
            mStub.waitFor();
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each pass; a pass sleeps 20 ms so the socket threads can
        // work, then runs pending main-looper tasks such as their handler messages and committed
        // fragment transactions. After 10 s the test fails.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    ListView waitForList(int id, ListView old, int count) throws InterruptedException {
        waitFor(() -> {
            ListView list = mActivity.findViewById(id);
            // list != old skips a list view that has since been replaced, so a rebuilt screen is
            // awaited rather than the one on show; count is the number of rows the data is
            // expected to give.
            return list != null && list != old && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return mActivity.findViewById(id);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row, int id) {
        // Compares the drawable resource id recorded by Robolectric's shadow rather than drawable
        // objects.
        return shadowOf(((ImageView) row.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    ListView openSensorMonitor(String data) throws Exception {
        start(data);
        return waitForList(R.id.listview, null, 4);
    }

    ListView openPhoneNumbers(String data) throws Exception {
        openSensorMonitor(data);
        mActivity.findViewById(R.id.btnsetphonenum).performClick();
        // The phone button is clicked only once the monitor list is up, after login and the device
        // reads; two merged numbers are expected.
        return waitForList(R.id.phonelistview, null, 2);
    }

    @Test
    public void siteLoginShowsEveryDeviceWithItsStatus() throws Exception {
        ListView list = openSensorMonitor(DATA);
        String[] places = {"Lobby", "Kitchen", "Hall", "Storage"};
        int[] icons = {R.drawable.sensormonitor_icon_normalcy, R.drawable.sensormonitor_icon_fire,
                R.drawable.sensormonitor_icon_battery, R.drawable.sensormonitor_icon_abnormal};
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(String.valueOf(i + 1), text(row, R.id.tvnum));
            assertEquals(places[i], text(row, R.id.tvplace));
            assertEquals(icons[i], background(row, R.id.ivstatus));
        }
    }

    @Test
    public void refusedSiteLoginShowsToast() throws Exception {
        Path data = Files.createTempFile("site", ".txt");
        // Only the password changes, so the server refuses SiteLogin and the app takes the error
        // branch.
        Files.writeString(data, Files.readString(Paths.get(DATA)).replace("site site01 pass01", "site site01 other"));
        start(data.toString());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mActivity.getString(R.string.sitelogin_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneNumbersOfAllServersAreMergedByNumber() throws Exception {
        ListView list = openPhoneNumbers(DATA);
        assertEquals(mActivity.getString(R.string.set_phonenum_info1_2, 2), text(mActivity.getWindow().getDecorView(), R.id.tvlistviewinfo));
        // Items read as number, then the SMS and Voice labels for the flags set, as in
        // sPhoneInfo.ConvertString.
        assertEquals("01066667777 SMS", list.getAdapter().getItem(0));
        assertEquals("01088889999 Voice", list.getAdapter().getItem(1));
    }

    @Test
    public void editedRowIsSavedToEveryServerThatHoldsIt() throws Exception {
        // The second server holds the number without its leading 0; it merges into the longer row.
        Path data = Files.createTempFile("site", ".txt");
        Files.writeString(data, Files.readString(Paths.get(DATA)).replace("Phone0 01066667777,1,0\nstate 2", "Phone0 1066667777,1,0\nstate 2"));
        ListView list = openPhoneNumbers(data.toString());
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("01066667777", ((TextView) dialog.findViewById(R.id.tvnumber)).getText().toString());
        dialog.findViewById(R.id.cbvoice).performClick();
        // Cancel discards the checkbox change, so the row text stays as it was.
        dialog.findViewById(R.id.btnphonedialogcancel).performClick();
        assertEquals("01066667777 SMS", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cbsms)).isChecked());
        dialog.findViewById(R.id.cbvoice).performClick();
        // btnlogin confirms: the dialog closes and the row gains Voice.
        dialog.findViewById(R.id.btnlogin).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("01066667777 SMS Voice", list.getAdapter().getItem(0));

        // After save, reopening the screen and waiting for a new list view shows the change was
        // kept; the loop then checks slot 0 on every server, the copy without the leading 0
        // included.
        mActivity.findViewById(R.id.btnsave).performClick();
        mActivity.findViewById(R.id.btnsetphonenum).performClick();
        list = waitForList(R.id.phonelistview, list, 2);
        assertEquals("01066667777 SMS Voice", list.getAdapter().getItem(0));
        for (sFireServerInfo info : ResponseDataParsing.mFireServerInfo) {
            assertTrue(info.mPhoneinfo.get(0).mVoiceflg);
        }
    }

    @Test
    public void saveWithNothingChangedShowsError() throws Exception {
        openPhoneNumbers(DATA);
        // Asserted without waiting, so the error toast must come at once when no row changed.
        mActivity.findViewById(R.id.btnsave).performClick();
        assertEquals(mActivity.getString(R.string.set_phonenum_save_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fireBlanketRowsAreCheckedAndTheirPlacesEdited() throws Exception {
        openSensorMonitor(DATA);
        mActivity.findViewById(R.id.btnfireblanket).performClick();
        // The sensor monitor uses the same R.id.listview, so the adapter type tells when the fire
        // blanket screen has replaced it.
        waitFor(() -> mActivity.findViewById(R.id.listview) != null
                && ((ListView) mActivity.findViewById(R.id.listview)).getAdapter() instanceof FireblanketListAdapter);
        ListView list = mActivity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(4, adapter.getCount());

        // Numbers start at 1, so position 1 shows 2, and its row starts with the fireblanket_ok
        // icon.
        View row = adapter.getView(1, null, list);
        assertEquals("2", text(row, R.id.tvnum));
        assertEquals("Kitchen", text(row, R.id.etplace));
        assertEquals(R.drawable.fireblanket_ok, background(row, R.id.ivok));
        // Clicking the OK icon changes only that item's status to the normalcy text and its icon
        // to fireblanket_check, while row 0 keeps xml_ok.
        row.findViewById(R.id.ivok).performClick();
        sFireblanketMonitorItem item = (sFireblanketMonitorItem) adapter.getItem(1);
        assertEquals(mActivity.getString(R.string.fireblanketfragment_normalcy), item.mOkStatus);
        assertEquals(R.drawable.fireblanket_check, background(adapter.getView(1, null, list), R.id.ivok));
        assertEquals(mActivity.getString(R.string.xml_ok), ((sFireblanketMonitorItem) adapter.getItem(0)).mOkStatus);
        adapter.getView(0, null, list).performClick();
        assertEquals(Color.GRAY, ((ColorDrawable) adapter.getView(0, null, list).getBackground()).getColor());

        EditText place = row.findViewById(R.id.etplace);
        place.setText("Pantry");
        // The Done action writes the edited place back to the item.
        place.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Pantry", item.mPlace);

        place = adapter.getView(3, null, list).findViewById(R.id.etplace);
        place.setText("Cellar");
        // A back key release before the input method commits the edit the same way.
        place.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Cellar", ((sFireblanketMonitorItem) adapter.getItem(3)).mPlace);
    }
}
