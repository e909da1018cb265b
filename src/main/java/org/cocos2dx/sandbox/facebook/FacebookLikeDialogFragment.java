package org.cocos2dx.sandbox.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.zalvetia.android.social.facebook.Facebook;
import com.zalvetia.android.social.facebook.FacebookLikeView;

/**
 * Shows the game's Facebook page for a Like. The Like view opens its own dialog, so this fragment
 * shows none; once that dialog is closed and Graph has said whether the page is liked, the
 * fragment reports it and goes away.
 */
public class FacebookLikeDialogFragment extends DialogFragment {

    private static final String ARG_PAGE_ID = "pageIdRes";
    private static final String ARG_PAGE_URL = "pageUrlRes";

    public interface OnLikeListener {
        void onSuccess();
        void onError();
    }

    private OnLikeListener likeListener;
    private FacebookLikeView likeView;

    public static FacebookLikeDialogFragment newInstance(int pageIdRes, int pageUrlRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_ID, pageIdRes);
        args.putInt(ARG_PAGE_URL, pageUrlRes);
        FacebookLikeDialogFragment fragment = new FacebookLikeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setLikeListener(OnLikeListener listener) {
        likeListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        likeView = new FacebookLikeView(getActivity(), new Facebook(getActivity()));
        likeView.load(getString(getArguments().getInt(ARG_PAGE_URL)),
                getString(getArguments().getInt(ARG_PAGE_ID)),
                new FacebookLikeView.OnLikeListener() {
                    @Override
                    public void onLike() {
                        finish(true);
                    }

                    @Override
                    public void onFail() {
                        finish(false);
                    }
                });
    }

    /**
     * The like check answers on its own thread; the answer is passed on from the main thread.
     */
    private void finish(final boolean liked) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
                if (likeListener != null) {
                    if (liked) {
                        likeListener.onSuccess();
                    } else {
                        likeListener.onError();
                    }
                }
            }
        });
    }
}
