/*
 * Gathers device functions: opening links, sharing an image, dialogs, a daily-mana day counter, a
 * network check, the storage permission, reminder resets, Leanplum calls and Facebook dialogs.
 * Work that shows UI or starts activities is posted as a Runnable to the handler, so the caller
 * returns at once and it runs later on the handler's thread; the counter, network, permission and
 * Leanplum methods run on the caller's thread. Results flow back through methods of the sandbox
 * activity it holds.
 */
package org.cocos2dx.sandbox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.leanplum.Leanplum;
import com.renroto.thesandbox.android.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.cocos2dx.sandbox.facebook.FacebookInviteFriendsDialogFragment;
import org.cocos2dx.sandbox.facebook.FacebookLikeDialogFragment;

public class NativeFunctionsManager {

    /**
     * Stores the local-midnight timestamp of the last checkDailyMana call in the activity's own
     * preferences.
     */
    private static final String CHECK_MANA_KEY = "__CHECK_MANA_KEY__";

    private static final String TAG_FACEBOOK_FRAGMENT = "facebook";

    private sandbox context;
    private Handler handler;

    public NativeFunctionsManager(Handler handler, sandbox context) {
        this.context = context;
        this.handler = handler;
    }
	
	public native static String nativeGetGlobalDeviceIdentifier();
	
	public void OpenBrowser(final String link)
	{
		handler.post(new Runnable() 
		{
			 @Override
             public void run() 
             {
				 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				 context.startActivity(browserIntent);
             }
         });
	}

    /**
     * Returns true as soon as the work is posted, so the result says nothing about whether sharing
     * happened; failures inside are only logged.
     */
    public boolean Share(final String pathToImage)
    {
		handler.post(new Runnable()
        {
            @Override
            public void run()
            {
				try 
				{
					File file = new File(pathToImage);
					// The MIME type comes from the text after the last dot, e.g. shot.png gives
					// png and image/png; a name with no dot uses the whole name, since lastIndexOf
					// returns -1.
					String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
					
					String title = "";
					String body_text = "";
					// The title lookup splits a dotted path such as LP.STRINGS.SHARE.TITLE.de into
					// its parts, tries the device language, then en, and otherwise keeps the empty
					// string; the body below follows the same order.
					String current_locale = Locale.getDefault().getLanguage();
					
					if(Leanplum.objectForKeyPath((("LP.STRINGS.SHARE.TITLE." + current_locale).split("[.]"))) != null)
						title = Leanplum.objectForKeyPath((("LP.STRINGS.SHARE.TITLE." + current_locale).split("[.]"))).toString();
					else if(Leanplum.objectForKeyPath("LP.STRINGS.SHARE.TITLE.en".split("[.]")) != null)
						title = Leanplum.objectForKeyPath("LP.STRINGS.SHARE.TITLE.en".split("[.]")).toString();
					
					if(Leanplum.objectForKeyPath((("LP.STRINGS.SHARE.BODY." + current_locale).split("[.]"))) != null)
						body_text = Leanplum.objectForKeyPath((("LP.STRINGS.SHARE.BODY." + current_locale).split("[.]"))).toString();
					else if(Leanplum.objectForKeyPath("LP.STRINGS.SHARE.BODY.en".split("[.]")) != null)
						body_text = Leanplum.objectForKeyPath("LP.STRINGS.SHARE.BODY.en".split("[.]")).toString();
					
					Intent share = new Intent(Intent.ACTION_SEND);
					
					share.setType(type);
					share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					share.putExtra(Intent.EXTRA_SUBJECT, title);
					share.putExtra(Intent.EXTRA_TEXT, body_text);
					
					context.startActivity(Intent.createChooser(share, "Share using"));
				} catch (Exception e) {
                        
					Log.e("XXX", "", e);
						
				}
					
            }
        });

        return true;
    }
	
	public void ShowNotification(final String title, final String text) 
    {
        handler.post(new Runnable() 
        {
			 @Override
			 public void run() 
			 {
				 AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 builder.setTitle(title);
				 builder.setMessage(text);
				 builder.setPositiveButton(android.R.string.ok, null);
				 builder.show();
			 }
		 });
    }

    /**
     * Yes opens the rating URL through OpenBrowser, which posts again so the browser starts on a
     * later handler pass, then calls rateLeaved; Later and No only dismiss.
     */
    public void ShowRateRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.rate_request_title));
                builder.setMessage(context.getResources().getString(R.string.rate_request_message));
                builder.setPositiveButton(R.string.rate_request_answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenBrowser(context.getResources().getString(R.string.rate_app_url));
                        context.rateLeaved();
                    }
                });
                builder.setNeutralButton(R.string.rate_request_answer_later, null);
                builder.setNegativeButton(R.string.rate_request_answer_no, null);
                builder.show();
            }
        });
    }

    /**
     * Counts whole days since the previous call and records today. On the first call nothing is
     * saved, the default equals today, and 0 is returned. Saved Monday midnight and called
     * Thursday: delta 259200000 ms gives 3.
     */
    public int checkDailyMana() {
        int days = 0;

        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance holds the current local time; zeroing these fields makes every call
        // on one day yield the same value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();

        SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
        long savedTime = preferences.getLong(CHECK_MANA_KEY, time);

        if(savedTime != time) {
            long delta = time - savedTime;

            // If the clock went back before the saved day, 0 is returned without saving, so the
            // later saved day stays and counting resumes once it is reached.
            if(delta < 0)
                return 0;

            // Divides by 24 hours and rounds, so a span containing a 23- or 25-hour day still
            // counts its whole days.
            days = (int)Math.round(delta / 86400000.0);
        }

        // Saved after counting, so a second call on the same day returns 0 and no day is counted
        // twice.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(CHECK_MANA_KEY, time);
        editor.apply();

        return days;
    }

    public void finishGame() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                context.finish();
            }
        });
    }

    /**
     * The dotted key a.b.c becomes the path a, b, c; the path must hold a value, as toString is
     * called on the result directly.
     */
    public String getLeanplumVariable(final String variableKey) {
        String[] keys = variableKey.split("[.]");
        return Leanplum.objectForKeyPath(keys).toString();
    }

    public void inviteFriendsOnFacebook() {
        handler.post(inviteFriendsRunnable);
    }

    /**
     * Counts a connection still being set up as online; with no active network it returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting())
            return true;
        return false;
    }

    public void likeOnFacebook() {
        handler.post(likePageRunnable);
    }

	/**
	 * Before Android 6.0 the permission is granted at install, so allowed is reported at once;
	 * from 6.0 on, a missing permission is requested with request code 1 and the answer goes to
	 * the activity's permission-result callback instead.
	 */
	public void requestWriteExternalStoragePermission()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			boolean hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
			if(!hasPermission)
			{
				context.shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// firstShowPermissionsSettings can only go from true to false: it copies the
				// rationale flag while still true and is never changed here again after that.
				if(context.firstShowPermissionsSettings)
					context.firstShowPermissionsSettings = context.shouldShowRequestPermission;
				ActivityCompat.requestPermissions(context, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			}
			else
			{
				sandbox.onWriteExternalStorageAllowed();
			}
		}
		else
		{
			sandbox.onWriteExternalStorageAllowed();
		}
	}

    public void resetNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlarmNotification.resetAlarm(context);
            }
        });
    }

    public void shareAchievementsOnFacebook(String achievementName, String achievementDescription) {
    }

    public void startLeanplum() {
        Leanplum.start(context);
    }

    /**
     * The four trackLeanplumEvent_ methods forward to the Leanplum.track overload taking the same
     * arguments.
     */
    public void trackLeanplumEvent_Event(String event) {
        Leanplum.track(event);
    }

    public void trackLeanplumEvent_EventInfo(String event, String info) {
        Leanplum.track(event, info);
    }

    public void trackLeanplumEvent_EventValue(String event, double value) {
        Leanplum.track(event, value);
    }

    public void trackLeanplumEvent_EventValueInfo(String event, double value, String info) {
        Leanplum.track(event, value, info);
    }

    public void useGiftCard() {
        handler.post(openStoreRunnable);
    }

    /**
     * removeCallbacks(this) drops copies of this Runnable still queued, so several quick
     * useGiftCard calls open the store once; the two Facebook runnables below do the same.
     */
    private final Runnable openStoreRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            // store_url is a format string; the native device identifier is filled in as its
            // argument.
            String url = context.getString(R.string.store_url, nativeGetGlobalDeviceIdentifier());
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            try {
                // When no app can open the URL, nothing happens.
                context.startActivity(i);
            } catch (ActivityNotFoundException ignored) {}
        }
    };

    /**
     * A like reports success through rewardFacebookLike and failure through facebookLikeFail.
     */
    private final Runnable likePageRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            FacebookLikeDialogFragment dialogFragment = FacebookLikeDialogFragment.newInstance(R.string.facebook_page_id, R.string.facebook_page_url);
            dialogFragment.setLikeListener(new FacebookLikeDialogFragment.OnLikeListener() {
                @Override
                public void onSuccess() {
                    context.rewardFacebookLike();
                }
                @Override
                public void onError() {
                    context.facebookLikeFail();
                }
            });
            dialogFragment.show(context.getSupportFragmentManager(), TAG_FACEBOOK_FRAGMENT);
        }
    };

    private final Runnable inviteFriendsRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            // An invite error calls facebookInviteCanceled; success passes the number of invited
            // friends to facebookInviteSuccess.
            FacebookInviteFriendsDialogFragment dialogFragment = FacebookInviteFriendsDialogFragment.newInstance(R.string.invite_message);
            dialogFragment.setInviteFriendsListener(new FacebookInviteFriendsDialogFragment.OnInviteFriends() {
                @Override
                public void onError() {
                    context.facebookInviteCanceled();
                }

                @Override
                public void onSuccess(int invitedFriendsCount) {
                    context.facebookInviteSuccess(invitedFriendsCount);
                }
            });
            dialogFragment.show(context.getSupportFragmentManager(), TAG_FACEBOOK_FRAGMENT);
        }
    };
}
