/*
 * Starts several third-party ad and analytics SDKs (Chartboost, Lanviren, Tapjoy, Heyzap, Vungle,
 * AdColony) from the host activity and forwards that activity's lifecycle events to them. The
 * constructor must run first, since it stores the activity that the device-id, resource and
 * display calls later read; each SDK starts in its own try block, so one failing does not stop the
 * rest. The remaining methods wrap single SDK calls, and most of them print exceptions and return
 * false or an empty string instead of throwing. A visit counter shared by the constructor and
 * showChartboost throttles Chartboost display.
 */
package org.cocos2dx.sandbox;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.lanviren.sdk.Lanviren;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.renroto.thesandbox.android.R;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for initial initialization of used advertisement systems and life-cycle
 * management of this systems. Also defines methods for support of different
 * advert systems and wrapper over this methods.
 * */
public class AdvertManager {
	final private String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID"; // adcolony app id
	final private String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID"; // adcolony zone id
	final private static String tag = "AdvertManager";
	/**
	 * Obtained once when the object is built; the lifecycle methods and showVungleOffers all use
	 * this same instance.
	 */
	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Read from resources in the constructor; if those reads fail before it is set, it stays false
	 * and showChartboost never shows an interstitial.
	 */
	private boolean chartboostShouldBeShown;
	/**
	 * Counts down once per showChartboost call and is reloaded from the same integer resource when
	 * it reaches zero or below.
	 */
	private int chartboostDisplayCounter;
	/**
	 * Empty means not yet fetched; getGoogleAdsID caches the first successful lookup here.
	 */
	private String googleAdsID = "";
	private sandbox activity = null;
	private Thread chartboostThread = null;
	
    /**
     * Supplies the identifier that the constructor sets as the Tapjoy user id.
     */
    public static native String nativeGetGlobalDeviceIdentifier();

	public void checkPocketChangeNotification() {
	}

	public String getAdcolonyDeviceId() {
		return getDeviceId();
	}

	public String getDeviceId() {
		String res = "";
		try {
			// Any exception is printed and an empty string is returned instead.
			res = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public String getGoogleAdsID() {
		// A failed lookup leaves the cache empty, so the next call tries again; a successful one
		// is never refreshed.
		if(googleAdsID.isEmpty()) {
			try {
				googleAdsID = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
			} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
			}
		}
		return googleAdsID;
	}

	public int getPocketChangePurchasedMana() {
		return 0;
	}

	public AdvertManager(sandbox a) {
		Log.d(tag, "starting advert manager");
		activity = a;

		// Init Chartboost
		try {
			String chartboostAppId = a.getResources().getString(
					R.string.chartboost_app_id);
			String chartboostAppSignature = a.getResources().getString(
					R.string.chartboost_app_signature);
			// The display switch and visit count are read before the SDK starts, so a failure
			// during Chartboost startup still leaves them set.
			chartboostShouldBeShown = a.getResources().getBoolean(
					R.bool.chartboost_should_be_shown);
			chartboostDisplayCounter = a.getResources().getInteger(
					R.integer.chartboost_show_visit_times);
			Chartboost.startWithAppId(activity, chartboostAppId,
					chartboostAppSignature);
			Chartboost.onCreate(activity);
			Chartboost.cacheInterstitial("Default"); // сразу
														// кэшируем
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Lanviren
		try {
			String lanvirenId = a.getResources().getString(
					R.string.lanviren_app_name);
			String lanvirenKey = a.getResources().getString(
					R.string.lanviren_app_key);
			Lanviren.startSession(a, lanvirenId, lanvirenKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Tapjoy
		try {
			String tapjoyAppId = a.getResources().getString(
					R.string.tapjoy_app_id);
			String tapjoyAppKey = a.getResources().getString(
					R.string.tapjoy_app_key);

			// Logging is requested only when the tools_debug_mode resource is true; otherwise the
			// flags table is passed empty.
			Hashtable<String, String> connectFlags = new Hashtable<String, String>();
			boolean debugMode = a.getResources().getBoolean(
					R.bool.tools_debug_mode);
			if (debugMode)
				connectFlags.put("enable_logging", "true"); // если debug
			TapjoyConnect.requestTapjoyConnect(a, tapjoyAppId, tapjoyAppKey,
					connectFlags, new TapjoyConnectNotifier() {

						public void connectSuccess() {
							Log.d(tag, "tapjoy requestTapjoyConnect success");
						}

						public void connectFail() {
							Log.e(tag, "tapjoy requestTapjoyConnect failed");
						}
					});

			// The user id comes from native code and is set on the shared Tapjoy instance right
			// after the connect request; the value read back is only logged.
			String tapjoyUUID = nativeGetGlobalDeviceIdentifier();
			Log.d(tag, "tapjoy setUserID " + tapjoyUUID);
			TapjoyConnect.getTapjoyConnectInstance().setUserID(tapjoyUUID);
			Log.d(tag, "tapjoy getUserID: "
					+ TapjoyConnect.getTapjoyConnectInstance().getUserID());

			// Earned points are only logged; no balance is kept or passed on.
			TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
					new TapjoyEarnedPointsNotifier() {

						public void earnedTapPoints(int amount) {
							Log.d(tag, "tapjoy earned tap points: " + amount);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Heyzap
		try {
			HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", a);

			// Try to fetch the first interstitial
			try {
				Log.d(tag,
						"heyzap: Let's try to fetch the first interstitial");
				InterstitialAd.fetch();
			} catch (Exception e) {
				Log.d(tag,
						"heyzap: try to fetch the first interstitial failed");
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Vungle
		try {
			// Vungle is initialised with a fixed string equal to the app's package name.
			vunglePub.init(activity, "com.renroto.thesandbox.android");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Init Adcolony
		try {
			AdColony.configure(
					activity,
					"version:1.0,store:google",
					ADCOLONY_APP_ID,
					ADCOLONY_ZONE_ID);

			// The reward listener only logs successful rewards; nothing is granted here.
			AdColony.addV4VCListener(new AdColonyV4VCListener()
			{
				public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
				{
					if (reward.success())
					{
						Log.d(tag, "Adcolony: reward == " + reward.toString());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(tag, "advert manager started successfuly");
	}

	/**
	 * Returns true only when Chartboost reports that it handled the back press; on any exception
	 * the caller gets false.
	 */
	public boolean onBackPressed() {
		Log.d(tag, "advert manager onBackPressed()");
		boolean res = false;
		try {
			res = Chartboost.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void onDestroy(Activity a) {
		Log.d(tag, "advert manager onDestroy called");
		try {
			// If Chartboost throws here, the Lanviren receiver is not unregistered.
			Chartboost.onDestroy(a);
			Lanviren.unregisterLanvirenReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause(Activity a) {
		Log.d(tag, "advert manager onPause()");
		// All four SDKs share one try block, so an exception from an earlier call skips the later
		// ones; onResume uses the same order.
		try {
			TapjoyConnect.getTapjoyConnectInstance().appPause();
			vunglePub.onPause();
			AdColony.pause();
			Chartboost.onPause(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume(Activity a) {
		Log.d(tag, "advert manager onResume()");
		try {
			TapjoyConnect.getTapjoyConnectInstance().appResume();
			vunglePub.onResume();
			// AdColony resumes with the activity stored at construction, not the one passed in.
			AdColony.resume(activity);
			Chartboost.onResume(a);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public void onStart(Activity a) {
		Log.d(tag, "advert manager onStart()");
		try {
			Chartboost.onStart(a);
			Log.d(tag, "android id old value : "
					+ Settings.Secure.getString(activity.getContentResolver(),
							Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop(Activity a) {
		Log.d(tag, "advert manager onStop()");
		try {
			Chartboost.onStop(a);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendLanvirenEndSession() {
		try {
			Lanviren.endSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendLanvirenEvent(String event) {
		// This method and sendLanvirenRestartSession let SDK exceptions reach the caller, unlike
		// the other Lanviren wrappers.
		Lanviren.event(event);
	}

	public void sendLanvirenEventForIAP(String productSKU, String productKey,
			String productName, String productPrice) {
		try {
			// Expects an amount, whitespace, then a currency symbol, so "4,99 X" splits into 4,99
			// and X. A string with no second part throws at priceElements[1]; the outer catch
			// prints it and no event is sent.
			String[] priceElements = productPrice.split("\\s+");
			HashMap<Locale, Currency> availableCurrencies = new HashMap<Locale, Currency>();
			// Builds a locale-to-currency table; locales that Currency.getInstance rejects, such
			// as those without a country, are skipped.
			Locale[] availableLocales = Locale.getAvailableLocales();
			for (Locale locale : availableLocales) {
				try {
					Currency currency = Currency.getInstance(locale);
					availableCurrencies.put(locale, currency);
				} catch (Exception e) {
				}
			}

			// replace the currency symbol with its currency code
			Set<Locale> currenciesKeySet = availableCurrencies.keySet();
			// The first locale in the map's iteration order whose local symbol equals the second
			// price part replaces it with that currency's code; with no match the symbol is sent
			// unchanged.
			for (Locale locale : currenciesKeySet) {
				if (availableCurrencies.get(locale).getSymbol(locale)
						.equals(priceElements[1])) {
					priceElements[1] = availableCurrencies.get(locale)
							.toString();
					break;
				}
			}
			// A decimal comma becomes a point, so 4,99 parses to 4.99; an amount with grouping
			// separators such as 1.234,56 fails to parse and the event is dropped.
			double productPriceFormatted = Double.parseDouble(priceElements[0]
					.replace(',', '.'));
			String priceCurrencyCode = priceElements[1];
			int quantity = 1;
			// Quantity is fixed at one, so revenue equals the unit price, and the category is sent
			// empty.
			double revenue = productPriceFormatted;
			String productCategory = "";

			Log.d("sendLanvirenEventForIAP", "Send IAP event with name: "
					+ "__iap__" + "; " + "ps: " + productSKU
					+ "; pk: " + productKey + "; pn: " + productName
					+ "; pcc: " + priceCurrencyCode + "; pq: " + quantity
					+ "; pp: " + productPriceFormatted + "; r: " + revenue);
			Lanviren.event("__iap__", "ps", productSKU, "pk",
					productKey, "pn", productName, "pc", productCategory,
					"pcc", priceCurrencyCode, "pq", quantity, "pp",
					productPriceFormatted, "r", revenue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void sendLanvirenEventJSON(String event, String argsJSON) {
		try {
			// Malformed JSON is printed and no event is sent; exceptions of other types from the
			// SDK propagate.
			JSONObject json = new JSONObject(argsJSON);
			Lanviren.event(event, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendLanvirenRestartSession() {
		Lanviren.restartSession();
	}

	public void sendPocketChangeEvent(String event) {
	}

	public void sendTapjoyActionComplete(String id) {
		TapjoyConnect.getTapjoyConnectInstance().actionComplete(id);
		Log.d(tag, "tapjoy action with id " + id + " sent");
	}

	public void sendTapjoyDay4Reached() {
		// The action id comes from a string resource and goes through sendTapjoyActionComplete,
		// which also logs it.
		sendTapjoyActionComplete(activity.getResources().getString(
				R.string.tapjoy_action_day4_reached));
		Log.d(tag, "tapjoy action day4 unlocked sent");
	}
	
	public void sendTapjoyFreemodeUnlocked() {
		sendTapjoyActionComplete(activity.getResources().getString(
				R.string.tapjoy_action_freemode_unlocked));
		Log.d(tag, "tapjoy action Freemode unlocked sent");
	}

	public boolean showAdcolonyAds() {
		boolean adcolonyShowVideoSuccess = false;
		try {
			String zoneStatus = AdColony.statusForZone(ADCOLONY_ZONE_ID);
			Log.d(tag, "Adcolony: statusForZone returns " + zoneStatus);
			// The rewarded video is shown only when the zone reports active. The result is
			// AdColony's shown flag, so false covers inactive zones, ads not shown and any
			// exception, including a null status.
			if (zoneStatus.compareTo("active") == 0) {
				AdColonyV4VCAd ad = new AdColonyV4VCAd(ADCOLONY_ZONE_ID);
				ad.show();
				adcolonyShowVideoSuccess = ad.shown();
				Log.d(tag,"Adcolony: ad.shown() returns " + adcolonyShowVideoSuccess);
			}
		} catch (Exception e) {
			Log.d(tag, "Adcolony: try to show video failed");
			e.printStackTrace();
		}
		return adcolonyShowVideoSuccess;
	}

	public void showCBInterstitial(String name) {
		try {
			// A missing cached interstitial is only logged and showInterstitial is called anyway;
			// the name argument is not used, and the Default location is always shown.
			if(!Chartboost.hasInterstitial("Default")){
				Log.d(tag, "interstitial didn't cached yet");
			}
			Chartboost.showInterstitial("Default");
		} catch (Exception e) {
			Log.d(tag, "Chartboost ads: try to show interstitial failed");
			e.printStackTrace();
		}
	}

	public void showChartboost() {
		// Example: with a resource count of 3, calls leave 2, then 1, then 0; the third call
		// reloads 3 and shows the Default interstitial if display is enabled, giving one show per
		// three visits.
		chartboostDisplayCounter--;
		Log.d(tag, "chartboost will be shown after "
				+ chartboostDisplayCounter + " times MainMenu visited");
		try {
			if (chartboostDisplayCounter <= 0) {
				chartboostDisplayCounter = activity.getResources().getInteger(
						R.integer.chartboost_show_visit_times);
				if (chartboostShouldBeShown) {
					Log.d(tag, "show chartboost interstitial");
					if(!Chartboost.hasInterstitial("Default")){
						Log.d(tag, "interstitial didn't cached yet");
					}
					Chartboost.showInterstitial("Default");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean showFlurryOffers() {
		return false;
	}

	public boolean showHeyzapAds(String tag_str) {
		boolean success = true;

		try {
			Log.d(tag, "heyzap ads: Let's try to show interstitial");
			// Returns true only when an interstitial was available and displaying it did not
			// throw.
			if (InterstitialAd.isAvailable()) {
				InterstitialAd.display(activity, tag_str);
				Log.d(tag, "heyzap ads: ads has been displayed");

			} else {
				success = false;
				Log.d(tag, "heyzap ads: no ads available");
			}
		} catch (Exception e) {
			Log.d(tag, "heyzap ads: try to show interstitial failed");
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	public void showPocketChangeMenu() {
	}

	public boolean showSponsorPayOffers() {
		return false;
	}

	public void showTapjoyOffers() {
		try {

			// The notifier only logs whether the offer wall request succeeded or failed.
			final TapjoyOffersNotifier tapjoyOffersNotifier = new TapjoyOffersNotifier() {

				public void getOffersResponse() {
					Log.d(tag, "tapjoy showOffers() response OK");
				}

				public void getOffersResponseFailed(String error) {
					Log.e(tag, "tapjoy showOffers() response failed");
				}
			};

			TapjoyConnect.getTapjoyConnectInstance().showOffers(
					tapjoyOffersNotifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean showVungleOffers() {
		try {
			AdConfig config = new AdConfig();
			config.setIncentivized(true);
			// The ad is incentivised with the Android ID as user id. True means an ad was playable
			// and playAd was called; false covers no playable ad and any exception.
			config.setIncentivizedUserId(getDeviceId());

			if (vunglePub.isAdPlayable()) {
				vunglePub.playAd(config);
				return true;
			} else {
				Log.d(tag, "No available videos on Vungle");
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
