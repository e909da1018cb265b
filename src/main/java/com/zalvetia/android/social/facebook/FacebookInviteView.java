package com.zalvetia.android.social.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvetia.android.social.helper.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the Facebook AppRequest dialog, used to send requests to Facebook friends.
 */
public class FacebookInviteView {

    /**
     * The listener interface for receiving onInvite and onCancel events.
     * The onInvite method is called when the requests have been sent. Method onCancel is called when
     * the dialog is closed without sending.
     *
     * @see #load
     */
    public interface OnInviteListener {
        /**
         * Invoked when the dialog is loaded and "Send" button pressed.
         *
         * @param to        the recipients id list
         */
        void onInvite(List<String> to);

        /**
         * Invoked when dialog is closed.
         */
        void onCancel();
    }

    private Facebook facebook;
    private WebView webview;
    private DialogManager dialogManager;
    private DialogInterface.OnCancelListener onCancelListener;
    private OnInviteListener onInviteListener;
    private boolean closed;

    /**
     * Default constructor.
     *
     * @param context    application context
     * @param facebook   the {@link Facebook} session
     * @param listener   the {@link OnInviteListener} implementation
     */
    public FacebookInviteView(Context context, Facebook facebook, OnInviteListener listener) {
        this.facebook = facebook;
        dialogManager = facebook.getDialogManager();
        onInviteListener = listener;
        // Cancelling either the progress dialog or the content dialog goes through cancel(), which
        // closes the view and reports onCancel.
        onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        };
        webview = new WebView(context);
    }

    /**
     * load WebView with AppRequest dialog and shows it.
     */
    public void load(String message) {
        // This check only has effect when assertions are enabled.
        assert message != null;
        configureWebView(webview);
        // The dialog reports its outcome by redirecting to the session's callback URL, and the
        // client set up in configureWebView intercepts that redirect.
        Uri.Builder builder = Uri.parse("https://www.facebook.com/dialog/apprequests")
                .buildUpon();
        builder.appendQueryParameter("app_id",
                facebook.getSession().getApplicationId());
        builder.appendQueryParameter("message", message);
        builder.appendQueryParameter("redirect_uri",
                facebook.getSession().getCallbackUrl());
        webview.loadUrl(builder.toString());
        // The progress dialog stays up until the first page finishes. onPageFinished then swaps it
        // for the content dialog.
        dialogManager.showProgressDialog(onCancelListener);
    }

    /**
     * Shared by cancel() and complete(), so the dialog is hidden and loading stopped before the
     * listener is called. A page that finishes after this shows no dialog.
     */
    private void close() {
        closed = true;
        if (webview != null) {
            dialogManager.hideContentDialog(webview);
            webview.stopLoading();
            webview.clearView();
        }
    }

    private void cancel() {
        close();
        if (onInviteListener != null) {
            onInviteListener.onCancel();
        }
    }

    private void complete(String request, List<String> to) {
        close();
        if (onInviteListener != null) {
            onInviteListener.onInvite(to);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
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
            private boolean submitted = false;
            private boolean pageFinished = false;

            // Acts only on URLs that start with the callback URL. A "request" parameter means
            // requests were sent. Recipients are read from to[0], to[1] and onward, stopping at
            // the first missing index, so a gap ends the list. Without "request", the dialog
            // counts as cancelled. Returns true for any callback URL, whatever the outcome.
            private boolean process(String url) {
                boolean result = false;
                if (url.startsWith(facebook.getSession().getCallbackUrl())) {
                    Uri uri = Uri.parse(url);
                    String request = uri.getQueryParameter("request");
                    if (request != null) {
                        List<String> to = new ArrayList<String>();

                        int index = 0;
                        while (true) {
                            String key = "to[" + Integer.toString(index) + "]";
                            String id = uri.getQueryParameter(key);
                            if (id == null) {
                                break;
                            }
                            to.add(id);
                            ++index;
                        }
                        complete(request, to);
                    } else {
                        cancel();
                    }
                    result = true;
                }
                return result;
            }

            // The submitted flag lets the callback be handled once. onPageStarted calls this
            // method too, so the same URL could otherwise reach complete() or cancel() twice.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                if (!submitted && process(url)) {
                    submitted = true;
                    view.stopLoading();
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The callback is checked here as well, so loads that do not pass through
                // shouldOverrideUrlLoading are still caught.
                shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first finished page swaps the progress dialog for the content dialog,
                // unless the view was closed first. Later pages in the same WebView leave the
                // dialog as it is.
                if (!pageFinished && !closed) {
                    dialogManager.hideProgressDialog(onCancelListener);
                    dialogManager.showContentDialog(view, onCancelListener);
                    pageFinished = true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are only logged. Neither listener callback is called, and the dialogs
                // stay as they are.
                Log.e("Webclient::onReceivedError(...)",
                        String.format("errorCode:%d\ndescription:%s\nURL:%s", errorCode, description, failingUrl));
            }

        });
    }

}
