package com.zalvetia.android.social.facebook;

import android.content.Context;
import android.util.Log;

import com.zalvetia.android.social.helper.DialogManager;
import com.zalvetia.android.social.helper.Request;

/**
 * Facebook for one screen: its dialogs, session and engine, and a way to run Graph requests off
 * the main thread.
 */
public class Facebook {

    private static final String TAG = "Facebook";

    private final DialogManager dialogManager;
    private final FacebookSession session;
    private final FacebookEngine engine;

    public Facebook(Context context) {
        dialogManager = new DialogManager(context);
        session = new FacebookSession(context);
        engine = new FacebookEngine();
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public FacebookSession getSession() {
        return session;
    }

    public FacebookEngine getEngine() {
        return engine;
    }

    /**
     * Runs the request on a new thread with this engine and session. What it throws is only
     * logged.
     */
    public void execute(final Request<FacebookSession, FacebookEngine> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    request.run(engine, session);
                } catch (Exception e) {
                    Log.e(TAG, "request failed", e);
                }
            }
        }).start();
    }
}
