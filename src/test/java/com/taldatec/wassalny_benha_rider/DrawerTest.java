/*
 * Drives each item of Home's navigation drawer through onNavigationItemSelected and checks what
 * follows: the activity started, the dialog shown, the values written to Paper or the database,
 * and the toast. Home is started on the first select call and reused for the rest of that test.
 * dialog() always returns Robolectric's most recent dialog, so each test reads it right after the
 * action that opened it. Intents are taken from the shadow activity, and each read consumes one.
 */
package com.taldatec.wassalny_benha_rider;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.paperdb.Paper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's items on Home; the trip history has TripsActivityTest. */
public class DrawerTest extends AppTest {
    /**
     * Null until the first select call, which starts Home for the seed's rider.
     */
    Home home;

    private void select(int item) {
        if (home == null) home = startHome();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly instead of opening the drawer and tapping. The idle
        // then lets posted work and database round trips finish before the test checks anything.
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle();
    }

    private String opened() {
        // getNextStartedActivity removes the intent it returns, so two selects in a row can be
        // checked one after the other.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void historyAndAboutUsOpenTheirScreens() {
        select(R.id.nav_history);
        assertEquals(TripsActivity.class.getName(), opened());
        select(R.id.nav_about_us);
        assertEquals(about_us.class.getName(), opened());
    }

    @Test
    public void theWalletShowsTheRidersBalance() {
        select(R.id.nav_wallet);
        Intent wallet = shadowOf(home).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        // The captured intent is replayed into a real WalletActivity, and idle lets its balance
        // read finish.
        WalletActivity screen = Robolectric.buildActivity(WalletActivity.class, wallet).setup().get();
        idle();
        // The seed's balance is expected to be shown with two decimals.
        assertTrue(((TextView) screen.findViewById(R.id.txt_wallet_balance)).getText().toString().contains("50.00"));
    }

    /** Opens the notification setting, sets the box and presses OK; returns the box as it was shown. */
    private boolean notificationSetting(boolean subscribe) {
        select(R.id.nav_notification);
        CheckBox box = dialog().findViewById(R.id.chk_new);
        // The box is read before the test changes it, so the return value shows what the dialog
        // loaded from the saved choice.
        boolean shown = box.isChecked();
        box.setChecked(subscribe);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    @Test
    public void theOffersNotificationIsSubscribedAndKept() {
        notificationSetting(true);
        assertTrue(FirebaseMessaging.getInstance().isSubscribedForStandIn("offers"));
        // The choice is stored in Paper as the string "true" or "false", not as a boolean.
        assertEquals("true", Paper.book().read("sub_new"));
        notificationSetting(false);
        assertFalse(FirebaseMessaging.getInstance().isSubscribedForStandIn("offers"));
        assertEquals("false", Paper.book().read("sub_new"));
        // Opening the dialog again after unsubscribing shows the box unchecked, which proves the
        // dialog reads back the stored choice.
        assertFalse(notificationSetting(false));
    }

    @Test
    public void shareOffersTheAppLinkThroughAChooser() {
        select(R.id.nav_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent is nested inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the http prefix of the shared text is checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    @Test
    public void signOutReturnsToTheStart() {
        // Signing in first means that a null user afterwards can only come from the sign-out item.
        FirebaseAuth.getInstance().signInWithPhoneNumberForStandIn(RIDER);
        select(R.id.nav_signout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent main = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the task, so going back from MainActivity cannot return
        // to Home, which is also finishing.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    /** Opens the profile dialog with the given names and presses update. */
    private void updateProfile(String first, String last) {
        select(R.id.nav_update);
        AlertDialog update = (AlertDialog) dialog();
        ((EditText) update.findViewById(R.id.FirstName)).setText(first);
        ((EditText) update.findViewById(R.id.LastName)).setText(last);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String headerName() {
        NavigationView nav = home.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.txtRiedrName)).getText().toString();
    }

    @Test
    public void theProfileNamesAreUpdated() {
        updateProfile("منى", "سالم");
        assertEquals("منى", FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/first_Name"));
        assertEquals("سالم", FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/last_Name"));
        // The drawer header shows the first and last names joined by one space, refreshed without
        // restarting Home.
        assertEquals("منى سالم", headerName());
        assertEquals(home.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankProfileNamesAreRefused() {
        // A first name made only of a space is refused, just like an empty field.
        updateProfile(" ", "سالم");
        assertEquals(home.getString(R.string.please_fill_data), ShadowToast.getTextOfLatestToast());
        // The seed's last name and the header are unchanged, so nothing is written when the check
        // fails.
        assertEquals("محمود", FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/last_Name"));
        assertEquals("سارة محمود", headerName());
    }

    @Test
    public void aChosenPhotoIsUploadedToTheProfile() throws Exception {
        // The bytes need not form a real image, because the test only compares them with the
        // stored copy.
        byte[] photo = "not really a png".getBytes(StandardCharsets.UTF_8);
        File picked = new File(app.getCacheDir(), "me.png");
        Files.write(picked.toPath(), photo);
        select(R.id.nav_update);
        dialog().findViewById(R.id.image_upload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Answers the chooser the way a picker would, with a file uri for the photo.
        shadowOf(home).receiveResult(chooser.intent, Home.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Polls until image_url differs from its seed value, which is the sign that the upload has
        // finished.
        await(() -> !"".equals(FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/image_url")));
        Uri stored = Uri.parse((String) FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/image_url"));
        // The stored url is a path under the app's files directory, and its bytes match the picked
        // file exactly.
        assertArrayEquals(photo, Files.readAllBytes(new File(stored.getPath()).toPath()));
        assertTrue(stored.getPath().startsWith(app.getFilesDir().getPath()));
        assertEquals(home.getString(R.string.image_upladed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoThatCannotBeReadEndsTheUploadWithItsError() {
        select(R.id.nav_update);
        dialog().findViewById(R.id.image_upload).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The uri names a file in the cache that was never created, so reading it fails.
        shadowOf(home).receiveResult(chooser.intent, Home.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        idle();
        // A failed read dismisses the dialog, shows a toast containing the file name and leaves
        // image_url at its seed value.
        assertFalse(dialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.png"));
        assertEquals("", FirebaseDatabase.readNow("RidersInformation/" + RIDER + "/image_url"));
    }
}
