package com.zalvetia.android.social.facebook;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvetia.android.social.helper.DialogManager;
import com.zalvetia.android.social.helper.Request;

/**
 * Shows a Facebook Like page in a dialog. When the dialog is closed, checks whether the user
 * likes the page and notifies the listener.
 */
public class FacebookLikeView {

    private Context context;
    private Facebook facebook;
    private WebView webview;
    private DialogManager dialogManager;
    private DialogInterface.OnCancelListener onCancelListener;
    private OnLikeListener onLikeListener;
    private String pageId;

    /**
     * The listener interface for receiving onLike and onFail events.
     * After the dialog is closed, onLike is called if the user likes the page, otherwise onFail.
     *
     * @see #load
     */
    public interface OnLikeListener {
        /**
         * Invoked when the page is liked.
         */
        void onLike();

        /**
         * Invoked when the page is not liked after the dialog is closed.
         */
        void onFail();
    }

    /**
     * Default constructor.
     *
     * @param context    application context
     * @param facebook   the {@link Facebook} session
     */
    public FacebookLikeView(Context context, Facebook facebook) {
        this.context = context;
        this.facebook = facebook;
        dialogManager = facebook.getDialogManager();
        onLikeListener = null;
        pageId = null;
        // Closing the dialog is the only trigger for the like check. It stops the page, then, if a
        // listener is set, asks Graph through the Facebook executor whether pageId is liked.
        onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (webview != null) {
                    webview.stopLoading();
                    webview.clearView();
                }

                if (onLikeListener != null) {
                    // querying own Likes
                    FacebookLikeView.this.facebook.execute(new Request<FacebookSession, FacebookEngine>() {
                        @Override
                        public void run(FacebookEngine engine, FacebookSession session) throws Exception {
                            // A malformed Graph reply makes userLikes return false, which leads to
                            // onFail. HTTP and I/O errors are thrown out of run() instead.
                            if(engine.userLikes(session, pageId)) {
                                onLikeListener.onLike();
                            } else {
                                onLikeListener.onFail();
                            }
                        }
                    });
                }
            }
        };
        webview = new WebView(context);
    }

    /**
     * Loads the Like page into the view.
     *
     * @param url the URL of the Like page
     * @param pageId the id of the page that is checked for a Like
     * @param listener the {@link OnLikeListener} implementing the interface to be alerted to events
     */
    public void load(String url, String pageId, final OnLikeListener listener) {
        // Each load replaces the listener and pageId. The cancel listener reads them only when the
        // dialog closes, so the last load wins.
        onLikeListener = listener;
        this.pageId = pageId;
        configureWebView(webview);
        webview.loadUrl(url);
    }

    private void configureWebView(WebView webView) {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.setWebViewClient(new WebViewClient() {
            private boolean pageFinished = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded back into this WebView, so links stay inside the
                // dialog.
                webview.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page opens the content dialog. load() itself never shows
                // a progress dialog; this merely hides any that is showing.
                if (!pageFinished) {
                    dialogManager.hideProgressDialog(null);
                    dialogManager.showContentDialog(view, onCancelListener);
                    pageFinished = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged. The like check still runs when the dialog is closed.
                Log.e(
                        "Webclient::onReceivedError(...)",
                        String.format("errorCode:%d\ndescription:%s\nURL:%s", errorCode, description, failingUrl)
                        );
            }

        });
    }

}
