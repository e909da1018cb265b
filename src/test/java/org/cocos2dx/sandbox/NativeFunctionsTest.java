/*
 * Covers the NativeFunctionsManager calls for the browser, dialogs, the rate request, daily mana,
 * quitting, connectivity and the gift-card store link. These calls queue their UI work on the main
 * looper, so helpers idle it before reading the started intent or latest dialog from the shadows.
 * Engine callbacks are checked in the "engine" log through SandboxTest.engineLog.
 */
package org.cocos2dx.sandbox;

import static android.content.DialogInterface.*;
import static org.cocos2dx.sandbox.SandboxTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import com.renroto.thesandbox.android.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class NativeFunctionsTest {

    private sandbox activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(sandbox.class).setup().get();
    }

    /**
     * Returns and consumes the next intent the activity started, or null when there is none, so a
     * second call shows whether anything else was started.
     */
    private Intent started() {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertText(int id, CharSequence text) {
        assertEquals(activity.getString(id), text.toString());
    }

    @Test
    public void openBrowser() {
        functions().OpenBrowser("https://example.com/news");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void showNotification() {
        functions().ShowNotification("Title", "Text");
        AlertDialog dialog = dialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        assertText(android.R.string.ok, dialog.getButton(BUTTON_POSITIVE).getText());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Title, message and all three buttons come from resources; the positive answer opens
     * rate_app_url and tells the engine rateLeaved.
     */
    @Test
    public void showRateRequest() {
        functions().ShowRateRequest();
        AlertDialog dialog = dialog();
        assertText(R.string.rate_request_title, shadowOf(dialog).getTitle());
        assertText(R.string.rate_request_message, shadowOf(dialog).getMessage());
        assertText(R.string.rate_request_answer_later, dialog.getButton(BUTTON_NEUTRAL).getText());
        assertText(R.string.rate_request_answer_no, dialog.getButton(BUTTON_NEGATIVE).getText());
        assertText(R.string.rate_request_answer_yes, dialog.getButton(BUTTON_POSITIVE).getText());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        assertText(R.string.rate_app_url, started().getDataString());
        assertTrue(engineLog().contains("rateLeaved"));
    }

    @Test
    public void laterAndNoOnlyDismissTheRateRequest() {
        // Neutral and negative each only close the dialog: no intent is started and rateLeaved is
        // never sent.
        for (int button : new int[] {BUTTON_NEUTRAL, BUTTON_NEGATIVE}) {
            functions().ShowRateRequest();
            AlertDialog dialog = dialog();
            dialog.getButton(button).performClick();
            assertNull(started());
            assertFalse(dialog.isShowing());
        }
        assertFalse(engineLog().contains("rateLeaved"));
    }

    /**
     * Worked sequence: the first two calls yield 0. A stored day three days before today's
     * midnight (3 × 86400000 ms) yields 3, and the next call 0. A stored day two days ahead yields
     * 0 and the stored value is kept unchanged.
     */
    @Test
    public void checkDailyMana() {
        assertEquals(0, functions().checkDailyMana());
        assertEquals(0, functions().checkDailyMana());
        long today = midnight().getTimeInMillis();
        String key = "__CHECK_MANA_KEY__";
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putLong(key, today - 3 * 86400000L).apply();
        assertEquals(3, functions().checkDailyMana());
        assertEquals(0, functions().checkDailyMana());
        long setBack = today + 2 * 86400000L;
        preferences.edit().putLong(key, setBack).apply();
        assertEquals(0, functions().checkDailyMana());
        assertEquals(setBack, preferences.getLong(key, 0));
    }

    @Test
    public void finishGame() {
        functions().finishGame();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void isOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (State state : State.values()) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, 1, 0, true, state));
            assertEquals(state == State.CONNECTED || state == State.CONNECTING, functions().isOnline());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(functions().isOnline());
    }

    @Test
    public void useGiftCardOpensTheStoreOnce() {
        // Three calls open store_url formatted with the global device id once; the following null
        // from started() shows the other two calls started nothing.
        for (int i = 0; i < 3; i++)
            functions().useGiftCard();
        assertEquals(activity.getString(R.string.store_url, NativeFunctionsManager.nativeGetGlobalDeviceIdentifier()),
                started().getDataString());
        assertNull(started());
    }
}
