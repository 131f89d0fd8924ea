/*
 * Drives ReferCode after a simulated Google sign-in and checks where registration leads. A
 * successful registration finishes the activity, starts Home_Activity and saves the user in
 * "userdataa". A refusal leaves the activity open and reports through a field error, a toast or a
 * dialog. open builds the activity, with phone permissions granted or not, and waitForHome waits
 * for a success. Refer codes come from users registered directly with the stub services.
 */
package com.solrelix.multilevelearningapp;

import static com.solrelix.multilevelearningapp.TestSupport.context;
import static com.solrelix.multilevelearningapp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** ReferCode: registration with and without a refer code, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    String email;

    @Before
    public void setUp() {
        TestSupport.start();
        email = TestSupport.newEmail();
        signedInWithGoogle(email);
    }

    /** What MainActivity leaves for ReferCode after a Google sign-in. */
    static void signedInWithGoogle(String email) {
        // These keys are what ReferCode reads to fill in the new user's email, name and image url.
        context().getSharedPreferences("tempuserdata", Context.MODE_PRIVATE).edit().putString("email", email)
                .putString("name", "Meena").putString("imageurl", "http://img.example/meena.png").commit();
    }

    static ReferCode open(boolean phonePermission) {
        if (phonePermission) {
            // The grant happens before setup, so ReferCode finds the permissions already held when
            // it starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(ReferCode.class).setup().get();
    }

    static void waitForHome(ReferCode activity) {
        // Success is detected by the activity finishing, and then the activity it started is
        // checked.
        waitFor(() -> activity.isFinishing());
        assertEquals(Home_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registersWithoutReferCode() {
        ReferCode activity = open(true);
        activity.findViewById(R.id.withoutrefer).performClick();
        waitForHome(activity);

        SharedPreferences user = activity.getSharedPreferences("userdataa", Context.MODE_PRIVATE);
        assertEquals(email, user.getString("email", null));
        assertEquals("Meena", user.getString("name", null));
        assertEquals("http://img.example/meena.png", user.getString("imageurl", null));
        // Only the shape of the code is fixed: five or more digits.
        assertTrue(user.getString("refercode", "").matches("\\d{5,}"));
    }

    /** From Android 10 the IMEI and SIM serial are withheld from apps, phone permission or not. */
    @Test
    public void registersWhereTheDeviceIdsAreWithheld() {
        ReferCode activity = open(true);
        // The app keeps its permission, but the telephony shadow now refuses phone-state reads, so
        // registration must succeed without the device ids.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        activity.findViewById(R.id.withoutrefer).performClick();
        waitForHome(activity);
    }

    @Test
    public void registersUnderTheOwnerOfAReferCode() throws Exception {
        String parent = TestSupport.newEmail();
        String code = TestSupport.register(parent, "none", true);
        ReferCode activity = open(true);
        ((EditText) activity.findViewById(R.id.refercodeedittext)).setText(code);
        activity.findViewById(R.id.withrefer).performClick();
        waitForHome(activity);

        // The new user stands as the parent's (inactive) direct referral.
        String children = new JSONObject(TestSupport.post("first", "user_id", parent)).getJSONArray("server_response").toString();
        // The parent's referral list holds just the new user, whose entry is the email followed by
        // one space.
        assertEquals("[\"" + email + " \"]", children);
    }

    @Test
    public void refusesBadReferCodes() {
        ReferCode activity = open(true);
        EditText code = activity.findViewById(R.id.refercodeedittext);
        String[][] cases = {{"1234", "Invalid format"}, {"12ab5", "Only numbers Allowed"}, {"99999", "Invalid Refer Code"}};
        for (String[] c : cases) {
            // The error is cleared before each case, so the wait below sees only the error from
            // this click.
            code.setError(null);
            code.setText(c[0]);
            // Five seconds pass between clicks, so the click guard does not swallow a repeated
            // tap.
            TestSupport.advanceClock();
            activity.findViewById(R.id.withrefer).performClick();
            waitFor(() -> code.getError() != null);
            // c[0] is the assertion message, so a failure names the code that was tried.
            assertEquals(c[0], c[1], code.getError().toString());
        }
        // None of the three codes may lead to Home_Activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusesASecondUserOnTheSameDevice() {
        ReferCode first = open(true);
        first.findViewById(R.id.withoutrefer).performClick();
        waitForHome(first);

        // A different Google account is stored, but the device stays the same, so the second
        // registration should be refused.
        signedInWithGoogle(TestSupport.newEmail());
        ReferCode second = open(true);
        second.findViewById(R.id.withoutrefer).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Sorry !!, This device is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void refusedPhonePermissionIsAskedForAgain() {
        ReferCode activity = open(false);
        // open(false) leaves the permissions unheld, so ReferCode asks at start. That first
        // request is kept to compare against later.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        // The denial is delivered with request code 7, the code the re-request below is expected
        // to use.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});

        activity.findViewById(R.id.withoutrefer).performClick();
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(box);
        box.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the request made by the dialog's button is recorded before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheConnectionError() {
        ReferCode activity = open(true);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the check fails synchronously inside the click, so no waitFor is
        // needed.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.withoutrefer).performClick();
        assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
