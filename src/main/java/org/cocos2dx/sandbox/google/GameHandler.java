/*
 * Forwards each call unchanged to the GameManager it was constructed with, giving callers one
 * object for sign-in and achievements; isGooglePlusSignedIn reports whatever
 * isGameServicesAvailable returns.
 */
package org.cocos2dx.sandbox.google;

public class GameHandler {

	private GameManager gameManager = null;

	public GameHandler(GameManager gameManager) {
		this.gameManager = gameManager;
	}
	
	public void displayGPAchievements(){
		gameManager.displayGPAchievements();
	}
	
	public boolean isAchievementUnlocked(String achievementId){
		return gameManager.isAchievementUnlocked(achievementId);
	}
	
	public boolean isGooglePlusSignedIn(){
		return gameManager.isGameServicesAvailable();
	}
		
	public void loadAchievements(){
		gameManager.loadAchievements();
	}
	
	public void signIn(){
		gameManager.signIn();
	}

	public void signOut(){
		gameManager.signOut();
	}
	
	public void unlockAchievement(String achievementId){
		gameManager.unlockAchievement(achievementId);
	}
	
}
