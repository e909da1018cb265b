/*
 * Checks the Facebook like and invite flows that NativeFunctionsManager opens inside a fragment
 * tagged "facebook", driving each WebView's client by hand. A flow loads its page, a dialog
 * appears once onPageFinished is called, and the outcome reaches the engine as a message under the
 * "engine" tag, after which the fragment must be gone. The WebViews are taken from private fields
 * of the fragment by reflection, so renaming those fields breaks these tests.
 */
package org.cocos2dx.sandbox.facebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.GraphApi;
import com.renroto.thesandbox.android.R;
import com.zalvetia.android.social.facebook.Facebook;

import org.cocos2dx.sandbox.NativeFunctionsManager;
import org.cocos2dx.sandbox.sandbox;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class FacebookDialogsTest {

    private sandbox activity;
    private NativeFunctionsManager natives;

    @Before
    public void setUp() throws Exception {
        GraphApi.start();
        activity = Robolectric.buildActivity(sandbox.class).setup().get();
        natives = (NativeFunctionsManager) Engine.registeredObject("NativeFunctionsManager");
    }

    /**
     * Closing the like page before the configured page is liked reports facebookLikeFail; after
     * liking it through the Facebook engine directly, the same flow reports rewardFacebookLike, so
     * the result follows the page's liked state.
     */
    @Test
    public void likeIsRewardedOnceThePageIsLiked() throws Exception {
        like();
        assertHeard("facebookLikeFail");
        Facebook facebook = new Facebook(activity);
        assertTrue(facebook.getEngine().like(facebook.getSession(),
                activity.getString(R.string.facebook_page_id)));
        like();
        assertHeard("rewardFacebookLike");
    }

    @Test
    public void inviteCountsFriends() throws Exception {
        // The redirect holds a request id and two recipients, to%5B0%5D and to%5B1%5D (to[0] and
        // to[1]), so 2 is reported.
        WebView web = invite();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "fbconnect://success?request=9&to%5B0%5D=a&to%5B1%5D=b");
        assertHeard("facebookInviteSuccess 2");
    }

    @Test
    public void inviteWithoutRequestIsCanceled() throws Exception {
        // A success redirect with no request parameter counts as canceled.
        WebView web = invite();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?e=1");
        assertHeard("facebookInviteCanceled");
    }

    @Test
    public void inviteCanceledWhileLoadingShowsNoDialog() throws Exception {
        // Cancelling the dialog before the page finishes reports canceled, and a late
        // onPageFinished then opens no new dialog.
        natives.inviteFriendsOnFacebook();
        WebView web = webView("inviteView");
        Dialog progress = ShadowDialog.getLatestDialog();
        progress.cancel();
        assertHeard("facebookInviteCanceled");
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    /**
     * Loads the page URL, finishes it, and checks that the latest dialog's window hosts the
     * WebView before cancelling it.
     */
    private void like() throws Exception {
        natives.likeOnFacebook();
        WebView web = webView("likeView");
        String url = activity.getString(R.string.facebook_page_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(dialog.getWindow().getDecorView(), web.getRootView());
        dialog.cancel();
    }

    /**
     * The invite URL must carry the app id and message from resources and the fbconnect redirect
     * that the invite tests then feed back through shouldOverrideUrlLoading.
     */
    private WebView invite() throws Exception {
        natives.inviteFriendsOnFacebook();
        WebView web = webView("inviteView");
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.facebook_app_id), url.getQueryParameter("app_id"));
        assertEquals(activity.getString(R.string.invite_message), url.getQueryParameter("message"));
        assertEquals("fbconnect://success", url.getQueryParameter("redirect_uri"));
        shadowOf(web).getWebViewClient().onPageFinished(web, url.toString());
        return web;
    }

    /**
     * Idles so the fragment has been added, then reads the named private view field and that
     * view's private webview field.
     */
    private WebView webView(String view) throws Exception {
        shadowOf(getMainLooper()).idle();
        return (WebView) field(field(fragment(), view), "webview");
    }

    private static Object field(Object owner, String name) throws Exception {
        var field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Object fragment() {
        return activity.getSupportFragmentManager().findFragmentByTag("facebook");
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds, idling between polls so
     * main-looper posts run. One further idle after the message lets the fragment be removed,
     * which must leave none tagged facebook.
     */
    private void assertHeard(String message) throws InterruptedException {
        for (int i = 0; i < 500 && !heard(message); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(message, heard(message));
        shadowOf(getMainLooper()).idle();
        assertNull(fragment());
    }

    private static boolean heard(String message) {
        return ShadowLog.getLogsForTag("engine").stream().anyMatch(log -> log.msg.equals(message));
    }
}
