package com.zalvetia.android.social.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows the progress dialog and the content dialog (a dialog holding a view, such as a web
 * page). Cancelling either dialog runs the listener it was shown with.
 */
public class DialogManager {

    private final Context context;
    private ProgressDialog progressDialog;
    private DialogInterface.OnCancelListener progressListener;
    private Dialog contentDialog;
    private View contentView;

    public DialogManager(Context context) {
        this.context = context;
    }

    public void showProgressDialog(DialogInterface.OnCancelListener listener) {
        hideProgressDialog(null);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(listener);
        progressListener = listener;
        progressDialog.show();
    }

    /**
     * Hides the progress dialog shown with this listener; null hides whichever is showing.
     */
    public void hideProgressDialog(DialogInterface.OnCancelListener listener) {
        if (progressDialog != null && (listener == null || listener == progressListener)) {
            progressDialog.dismiss();
            progressDialog = null;
            progressListener = null;
        }
    }

    public void showContentDialog(View view, DialogInterface.OnCancelListener listener) {
        hideContentDialog(contentView);
        contentDialog = new Dialog(context);
        contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentDialog.setContentView(view);
        contentDialog.setCancelable(true);
        contentDialog.setOnCancelListener(listener);
        contentView = view;
        contentDialog.show();
        contentDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides the content dialog if it holds this view.
     */
    public void hideContentDialog(View view) {
        if (contentDialog != null && contentView == view) {
            contentDialog.dismiss();
            contentDialog = null;
            contentView = null;
        }
    }
}
