/*
 * Drives the advert, analytics and sharing calls of the sandbox activity under Robolectric and
 * checks what each SDK layer wrote to the log. Each test builds and sets up a fresh activity, then
 * takes the AdvertHandler and NativeFunctionsManager that the engine registry holds under those
 * names, so setup must run before any call. Assertions read ShadowLog by tag, so the expectations
 * are the exact message strings logged, and several tests slice the log by position to skip what
 * startup wrote. The default locale is saved and restored around each test because the share tests
 * change it.
 */
package org.cocos2dx.sandbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.leanplum.Leanplum;
import com.renroto.thesandbox.android.R;

import engine.Engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

    /**
     * Captured when the test instance is built, before any test body changes the default, so
     * restoreLocale can put it back and later tests start from the same locale.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<sandbox> controller;
    private sandbox activity;
    private AdvertHandler ads;
    private NativeFunctionsManager functions;

    @Before
    public void start() {
        // setup() runs create, start and resume, and that is what makes the activity register its
        // handlers with Engine; registeredObject is read only after it.
        controller = Robolectric.buildActivity(sandbox.class).setup();
        activity = controller.get();
        ads = (AdvertHandler) Engine.registeredObject("AdvertHandler");
        functions = (NativeFunctionsManager) Engine.registeredObject("NativeFunctionsManager");
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Collects the message text of every entry under the tag, in logged order; a tag with no
     * entries gives an empty list.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /**
     * Passes when every expected message appears somewhere in the tag's log, whatever the order or
     * repeats; the failure message is the whole log, so a mismatch shows what was actually
     * written.
     */
    private static void logged(String tag, String... messages) {
        assertTrue(log(tag).toString(), log(tag).containsAll(Arrays.asList(messages)));
    }

    private String lanvirenName() {
        return activity.getString(R.string.lanviren_app_name);
    }

    /**
     * Relies on setup alone: each start call carries the ids read from resources, Tapjoy's user id
     * is the engine's global device identifier, and Chartboost caches the Default interstitial
     * right away.
     */
    @Test
    public void startsEverySdkWithTheResourceIds() {
        logged("Chartboost", "startWithAppId YOUR_CHARTBOOST_APP_ID YOUR_CHARTBOOST_APP_SIGNATURE",
                "cacheInterstitial Default");
        logged("Lanviren", "startSession " + lanvirenName() + " YOUR_LANVIREN_APP_KEY, session 1");
        logged("Tapjoy", "requestTapjoyConnect YOUR_TAPJOY_APP_ID YOUR_TAPJOY_APP_KEY {}",
                "setUserID " + AdvertManager.nativeGetGlobalDeviceIdentifier());
        logged("AdvertManager", "tapjoy requestTapjoyConnect success");
        logged("Heyzap", "start YOUR_HEYZAP_PUBLISHER_ID", "fetch");
        logged("Vungle", "init com.renroto.thesandbox.android");
        logged("AdColony", "configure version:1.0,store:google YOUR_ADCOLONY_APP_ID [YOUR_ADCOLONY_ZONE_ID]");
    }

    /**
     * The ANDROID_ID written to secure settings is what both device-id getters return.
     * getGoogleAdsID is called twice but getAdvertisingIdInfo is logged exactly once, so the id is
     * fetched once and then reused. getCurrentTime must fall between two wall-clock reads taken
     * around it, i.e. milliseconds since the epoch.
     */
    @Test
    public void idsAndTime() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", ads.getDeviceId());
        assertEquals("a1b2c3", ads.getAdcolonyDeviceId());
        String id = ads.getGoogleAdsID();
        assertEquals(id, ads.getGoogleAdsID());
        assertEquals(Arrays.asList("getAdvertisingIdInfo " + id), log("AdvertisingIdClient"));
        long before = System.currentTimeMillis();
        long now = ads.getCurrentTime();
        assertTrue(before <= now && now <= System.currentTimeMillis());
    }

    /**
     * subList(1, 6) skips the startSession line from setup. The session number moves from 1 to 2
     * only on restartSession. The IAP price "0,99 €" becomes currency EUR, quantity 1 and 0.99 for
     * both pp and r, so a comma decimal and a trailing symbol are both parsed.
     */
    @Test
    public void lanvirenEvents() {
        ads.sendLanvirenEvent("level");
        ads.sendLanvirenEventJSON("gift", "{\"gold\":5}");
        ads.sendLanvirenEndSession();
        ads.sendLanvirenRestartSession();
        ads.sendLanvirenEventForIAP("sku1", "key1", "Gold", "0,99 €");
        assertEquals(Arrays.asList(
                "event level {}, session 1",
                "event gift {\"gold\":5}, session 1",
                "endSession, session 1",
                "restartSession " + lanvirenName() + ", session 2",
                "event __iap__ {\"ps\":\"sku1\",\"pk\":\"key1\",\"pn\":\"Gold\",\"pc\":\"\",\"pcc\":\"EUR\","
                        + "\"pq\":1,\"pp\":0.99,\"r\":0.99}, session 2"),
                log("Lanviren").subList(1, 6));
    }

    /**
     * Malformed JSON and a price with no currency symbol both leave the Lanviren log at its single
     * startup entry, so neither call sends an event.
     */
    @Test
    public void badLanvirenInputSendsNothing() {
        ads.sendLanvirenEventJSON("gift", "{gold:");
        ads.sendLanvirenEventForIAP("sku1", "key1", "Gold", "0.99");
        assertEquals(1, log("Lanviren").size());
    }

    /**
     * Only the last four Tapjoy messages are compared, so the connect and setUserID lines from
     * startup don't matter; the day-4 and freemode calls send fixed action ids rather than an
     * argument.
     */
    @Test
    public void tapjoyActionsAndOffers() {
        ads.sendTapjoyActionComplete("a7");
        ads.sendTapjoyDay4Reached();
        ads.sendTapjoyFreemodeUnlocked();
        ads.showTapjoyOffers();
        List<String> tapjoy = log("Tapjoy");
        assertEquals(Arrays.asList("actionComplete a7", "actionComplete YOUR_TAPJOY_ACTION_DAY4_REACHED",
                "actionComplete YOUR_TAPJOY_ACTION_FREEMODE_UNLOCKED", "showOffers"),
                tapjoy.subList(tapjoy.size() - 4, tapjoy.size()));
        logged("AdvertManager", "tapjoy showOffers() response OK");
    }

    /**
     * The device id set here is the user the incentivized Vungle ad is played for. A second
     * showHeyzapAds for the same placement right after the first reports false.
     */
    @Test
    public void interstitialsAndVideos() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ads.showCBInterstitial("Shop");
        logged("Chartboost", "showInterstitial Default shown");
        assertTrue(ads.showHeyzapAds("menu"));
        assertFalse(ads.showHeyzapAds("menu"));
        assertTrue(ads.showAdcolonyAds());
        logged("AdvertManager", "Adcolony: reward == success 1 credits");
        assertTrue(ads.showVungleOffers());
        logged("Vungle", "playAd incentivized true user a1b2c3");
    }

    /**
     * Worked sequence: calls one and two show nothing and call three shows the interstitial cached
     * at startup; calls four to six reach the next third visit, but the interstitial is no longer
     * cached, so Chartboost logs not cached.
     */
    @Test
    public void chartboostShowsOnEveryThirdVisitWhileCached() {
        ads.showChartboost();
        ads.showChartboost();
        assertFalse(log("AdvertManager").contains("show chartboost interstitial"));
        ads.showChartboost();
        logged("Chartboost", "showInterstitial Default shown");
        for (int i = 0; i < 3; i++)
            ads.showChartboost();
        logged("Chartboost", "showInterstitial Default not cached");
    }

    /**
     * With an interstitial open, the first back press only closes it and the activity keeps
     * running; only the second press finishes the activity.
     */
    @Test
    public void backClosesTheInterstitialBeforeTheGame() {
        ads.showCBInterstitial("Default");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * Index 0 of the Chartboost log is the startWithAppId line; from index 1 the list must match
     * exactly, so each activity callback is forwarded once and in lifecycle order.
     */
    @Test
    public void lifecycleReachesEverySdk() {
        controller.pause().stop().destroy();
        List<String> chartboost = log("Chartboost");
        assertEquals(Arrays.asList("onCreate", "cacheInterstitial Default", "onStart", "onResume", "onPause",
                "onStop", "onDestroy"), chartboost.subList(1, chartboost.size()));
        logged("Tapjoy", "appResume", "appPause");
        logged("Vungle", "onResume", "onPause");
        logged("AdColony", "resume", "pause");
        logged("Lanviren", "unregisterLanvirenReceiver");
    }

    /**
     * subList(1, 5) skips the line startLeanplum writes. The dotted key LP.STRINGS.SHARE.TITLE.en
     * resolves through nested variables to the English share title, while a missing key or a path
     * continuing past a leaf gives null.
     */
    @Test
    public void leanplum() {
        functions.startLeanplum();
        functions.trackLeanplumEvent_Event("won");
        functions.trackLeanplumEvent_EventInfo("won", "fast");
        functions.trackLeanplumEvent_EventValue("won", 2.5);
        functions.trackLeanplumEvent_EventValueInfo("won", 2.5, "fast");
        assertEquals(Arrays.asList("track won", "track won info fast", "track won value 2.5",
                "track won value 2.5 info fast"), log("Leanplum").subList(1, 5));
        assertEquals("Look what I built!", functions.getLeanplumVariable("LP.STRINGS.SHARE.TITLE.en"));
        assertNull(Leanplum.objectForKeyPath("LP", "STRINGS", "NONE"));
        assertNull(Leanplum.objectForKeyPath("LP", "STRINGS", "SHARE", "TITLE", "en", "x"));
    }

    /**
     * Sets the default locale, writes a temporary PNG and shares it; idling the main looper runs
     * queued work so the chooser has been started. The chooser must wrap a SEND intent of type
     * image/png whose stream is the file URI, and that inner intent is returned for the text
     * checks.
     */
    private Intent share(Locale language) throws Exception {
        Locale.setDefault(language);
        File image = File.createTempFile("shot", ".png");
        image.deleteOnExit();
        functions.startLeanplum();
        assertTrue(functions.Share(image.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    /**
     * With the French locale both subject and body come in French.
     */
    @Test
    public void shareInTheDeviceLanguage() throws Exception {
        Intent send = share(Locale.FRENCH);
        assertEquals("Regarde ce que j'ai construit !", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Je l'ai fait dans mon propre petit monde. Viens construire le tien !",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * With the German locale the English subject and body are used.
     */
    @Test
    public void shareFallsBackToEnglish() throws Exception {
        Intent send = share(Locale.GERMAN);
        assertEquals("Look what I built!", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I made this in my own little world. Come and build yours!",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
