/*
 * Wraps FacebookInviteView in a fragment that shows no dialog of its own. onCreate builds the view
 * with a new Facebook for the activity and loads it with the message text. The view's callbacks
 * first dismiss the fragment, then tell the optional listener how the invite ended.
 */
package org.cocos2dx.sandbox.facebook;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.zalvetia.android.social.facebook.Facebook;
import com.zalvetia.android.social.facebook.FacebookInviteView;

import java.util.List;

/**
 * Shows the Facebook dialog for inviting friends. The invite view opens its own dialogs, so this
 * fragment shows none; when the invite dialog is done, the fragment reports how it ended and goes
 * away.
 */
public class FacebookInviteFriendsDialogFragment extends DialogFragment {

    /**
     * Holds a string resource id, which is turned into text only in onCreate.
     */
    private static final String ARG_MESSAGE = "messageRes";

    public interface OnInviteFriends {
        void onError();
        void onSuccess(int invitedFriendsCount);
    }

    private OnInviteFriends inviteFriendsListener;
    private FacebookInviteView inviteView;

    public static FacebookInviteFriendsDialogFragment newInstance(int messageRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE, messageRes);
        FacebookInviteFriendsDialogFragment fragment = new FacebookInviteFriendsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setInviteFriendsListener(OnInviteFriends listener) {
        inviteFriendsListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        // Each fragment gets its own Facebook, and with it its own DialogManager, session and
        // engine for the host activity.
        inviteView = new FacebookInviteView(getActivity(), new Facebook(getActivity()),
                new FacebookInviteView.OnInviteListener() {
                    @Override
                    public void onInvite(List<String> to) {
                        dismiss();
                        if (inviteFriendsListener != null) {
                            // The count is the number of recipients the view reports, for example
                            // 3 for three ids.
                            inviteFriendsListener.onSuccess(to.size());
                        }
                    }

                    @Override
                    public void onCancel() {
                        dismiss();
                        // A cancelled invite is reported through onError, since the listener has
                        // no separate cancel case.
                        if (inviteFriendsListener != null) {
                            inviteFriendsListener.onError();
                        }
                    }
                });
        inviteView.load(getString(getArguments().getInt(ARG_MESSAGE)));
    }
}
