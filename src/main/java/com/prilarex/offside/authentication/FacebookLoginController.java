package com.prilarex.offside.authentication;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.prilarex.offside.util.LogHelper;

/**
 * Status callback of the login screen's Facebook button. Once the session opens it asks Facebook
 * for the user and logs in to Offside with that identity.
 */
public class FacebookLoginController implements Session.StatusCallback {

    private static final String TAG = FacebookLoginController.class.getSimpleName();

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        if (exception != null) {
            LogHelper.e(TAG, exception.getMessage(), exception);
        }
        // Only the transition to OPENED logs in; a token refresh also reports an opened session.
        if (state == SessionState.OPENED) {
            Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    if (user != null) {
                        new OffsideFacebookLoginController(user.getId(), user.getFirstName(),
                                user.getLastName(), (String) user.getProperty("email")).execute();
                    } else {
                        LogHelper.e(TAG, String.valueOf(response.getError()));
                    }
                }
            }).executeAsync();
        }
    }
}
