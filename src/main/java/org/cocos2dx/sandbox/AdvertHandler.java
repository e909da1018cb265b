/*
 * Forwards calls by name to an AdvertManager, giving native code one flat set of instance methods
 * for ad, analytics and device-identifier requests. Every method except getCurrentTime and
 * sendMobileAppTrackerAction only delegates, so results and exceptions come straight from the
 * manager. No method is static, so JavaCallManager.RegisterObject would register all of them.
 */
package org.cocos2dx.sandbox;

/**
 * Java class for calling java native methods. calls from this class must have
 * the same names as java native methods in C++ class. Dummy empty methods may
 * be defined if there is no one in Java native interface.
 **/
public class AdvertHandler {
	/**
	 * Set only by the constructor and dereferenced by every delegating call, so it must be
	 * non-null.
	 */
	private AdvertManager adManager = null;

	public AdvertHandler(AdvertManager adManager){
		this.adManager = adManager;
	}
	
	public void checkPocketChangeNotification() {
		adManager.checkPocketChangeNotification();
	}

	public String getAdcolonyDeviceId() {
		return adManager.getAdcolonyDeviceId();
	}

	/**
	 * Answered here as wall-clock milliseconds since the epoch, without calling the manager.
	 */
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public String getDeviceId() {
		return adManager.getDeviceId();
	}
	
	public String getGoogleAdsID() {
		return adManager.getGoogleAdsID();
	}

	public int getPocketChangePurchasedMana() {
		return adManager.getPocketChangePurchasedMana();
	}

	public void sendLanvirenEndSession() {
		adManager.sendLanvirenEndSession();
	}

	public void sendLanvirenEvent(String event) {
		adManager.sendLanvirenEvent(event);
	}

	/**
	 * The price string is passed on unparsed; the manager splits it into amount and currency
	 * symbol.
	 */
	public void sendLanvirenEventForIAP(String productSKU, String productKey, String productName, String productPrice) {
	    adManager.sendLanvirenEventForIAP(productSKU, productKey, productName, productPrice);
	}
	
	public void sendLanvirenEventJSON(String event, String argsJSON) {
		adManager.sendLanvirenEventJSON(event, argsJSON);
	}

	public void sendLanvirenRestartSession() {
		adManager.sendLanvirenRestartSession();
	}
	
	/**
	 * Accepts the event and does nothing with it; the manager is not called.
	 */
	public void sendMobileAppTrackerAction(String event){
		
	}

	public void sendPocketChangeEvent(String event) {
		adManager.sendPocketChangeEvent(event);
	}

	public void sendTapjoyActionComplete(String id) {
		adManager.sendTapjoyActionComplete(id);
	}

	public void sendTapjoyDay4Reached() {
		adManager.sendTapjoyDay4Reached();
	}
	
	public void sendTapjoyFreemodeUnlocked() {
		adManager.sendTapjoyFreemodeUnlocked();
	}

	public boolean showAdcolonyAds() {
		return adManager.showAdcolonyAds();
	}

	public void showCBInterstitial(String location) {
		adManager.showCBInterstitial(location);
	}

	public void showChartboost() {
		adManager.showChartboost();
	}

	public boolean showFlurryOffers() {
		return adManager.showFlurryOffers();
	}

	public boolean showHeyzapAds(String location) {
		return adManager.showHeyzapAds(location);
	}

	public void showPocketChangeMenu() {
		adManager.showPocketChangeMenu();
	}

	public boolean showSponsorPayOffers() {
		return adManager.showSponsorPayOffers();
	}

	public void showTapjoyOffers() {
		adManager.showTapjoyOffers();
	}

	public boolean showVungleOffers() {
		return adManager.showVungleOffers();
	}
}
