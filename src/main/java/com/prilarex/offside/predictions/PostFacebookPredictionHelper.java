/*
 * Shares a match prediction on Facebook for its parent activity. publish makes sure an active
 * session exists and is opened, and buildFbDialog composes the post only when a session callback
 * reports it opened. The post uses the native share dialog when it can be presented, and a web
 * feed dialog otherwise. Native results come back through the shared UiLifecycleHelper, so the
 * parent must forward onActivityResult to it. Web results go to the parent itself, which must
 * implement WebDialog.OnCompleteListener.
 */
package com.prilarex.offside.predictions;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.prilarex.offside.R;
import com.prilarex.offside.model.Matches;

/**
 * Facebook post helper
 */
public class PostFacebookPredictionHelper {

    private Activity mParentActivity;
    private UiLifecycleHelper mUiHelper;

    /**
     * The helper should be the same one the parent activity drives through its lifecycle, so that
     * tracked dialog results reach it.
     */
    public PostFacebookPredictionHelper(Activity activity, UiLifecycleHelper helper) {
        mParentActivity = activity;
        mUiHelper = helper;
    }

    /**
     * Publishes a prediction on Facebook, opening
     * a session first if needed
     */
    public void publish(final Matches match, final String localScore,
                        final String awayScore) {

        // When there is no active session, a new one for the parent activity is created and made
        // active, so the checks below always have a session.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(mParentActivity);
            Session.setActiveSession(session);
        }

        // A session that is neither opened nor closed is opened for reading with the permissions
        // from resources. Any other state goes through openActiveSession with the login UI
        // allowed. On both paths the dialog appears only once the callback sees an opened session.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(mParentActivity)
                    .setPermissions(mParentActivity.getString(R.string.facebook_permissions))
                    .setCallback(new Session.StatusCallback() {
                        @Override
                        public void call(Session session,
                                         SessionState state,
                                         Exception exception) {
                            if (session.isOpened()) {
                                buildFbDialog(match, localScore, awayScore);
                            }
                        }
                    }));
        } else {
            Session.openActiveSession(mParentActivity, true,
                    new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state,
                                 Exception exception) {
                    if (session.isOpened()) {
                        buildFbDialog(match, localScore, awayScore);
                    }
                }
            });
        }
    }

    /* Show the facebook dialog to publish the prediction */
    private void buildFbDialog(final Matches match, final String localScore,
                               final String awayScore) {
        // Build a caption for Facebook posts
        final String captionFrmt = new StringBuilder(
                mParentActivity.getString(R.string.fb_share_caption))
                .append(" %s vs %s").toString();

        // Example: teams A and B with scores "2" and "1" give the caption "<caption text> A vs B"
        // and the description "A 2 B 1".
        String caption = String.format(captionFrmt, match.mLocalName, match.mVisitorName);
        String description = String.format("%s %s %s %s",
                match.mLocalName, localScore, match.mVisitorName, awayScore);

        if (useNativeFbDialog()) {
            FacebookDialog shareDialog = new FacebookDialog
                    .ShareDialogBuilder(mParentActivity)
                    .setLink(mParentActivity.getString(R.string.fb_share_link))
                    .setCaption(caption)
                    .setDescription(description)
                    .setPicture(mParentActivity.getString(R.string.fb_share_picture_link))
                    .build();
            // Tracking the pending call lets UiLifecycleHelper match the result that arrives in
            // the parent's onActivityResult.
            mUiHelper.trackPendingDialogCall(shareDialog.present());
        } else {
            Bundle bundle = buildFbShareStrings(caption, description);
            // The listener cast requires the parent activity to implement
            // WebDialog.OnCompleteListener.
            WebDialog feedDialog = new WebDialog.FeedDialogBuilder(mParentActivity,
                    Session.getActiveSession(), bundle)
                    .setOnCompleteListener((WebDialog.OnCompleteListener) mParentActivity)
                    .build();
            feedDialog.show();
        }

    }

    private boolean useNativeFbDialog() {
        return FacebookDialog.canPresentShareDialog(
                mParentActivity.getApplicationContext(),
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
    }

    /**
     * Feed dialog parameters: a fixed name, the computed caption and description, and the link and
     * picture from resources.
     */
    private Bundle buildFbShareStrings(String caption, String description) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "Offside Ecuador");
        bundle.putString("caption", caption);
        bundle.putString("description", description);
        bundle.putString("link",
                mParentActivity.getString(R.string.fb_share_link));
        bundle.putString("picture",
                mParentActivity.getString(R.string.fb_share_picture_link));
        return bundle;
    }

}
