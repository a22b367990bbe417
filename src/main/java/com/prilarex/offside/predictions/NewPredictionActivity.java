/*
 * Lets a signed-in user enter a score prediction for one match and posts it through
 * PostPrediction; the match is looked up by a key in the launching intent. savePrediction is the
 * entry point: it requires an auth token, validates both scores and the available points, then
 * asks whether to share on Facebook. Either answer ends in publishPrediction, but the yes path
 * gets there only after a Facebook dialog completes. publishPrediction shows a progress dialog
 * that stays until a request-complete local broadcast arrives. A prediction-posted broadcast then
 * closes the activity with a success toast, and the Facebook UiLifecycleHelper is driven from the
 * lifecycle callbacks and activity results.
 */
package com.prilarex.offside.predictions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.androidquery.AQuery;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.prilarex.offside.R;
import com.prilarex.offside.core.OffsideAPP;
import com.prilarex.offside.matches.MatchesFragment;
import com.prilarex.offside.model.DataUpdateBroadcastReceiver;
import com.prilarex.offside.model.Matches;
import com.prilarex.offside.model.Prediction;
import com.prilarex.offside.model.Stats;
import com.prilarex.offside.util.BaseActivity;
import com.prilarex.offside.util.Constants;
import com.prilarex.offside.util.LogHelper;

public class NewPredictionActivity extends BaseActivity
        implements DataUpdateBroadcastReceiver.DataUpdateUI,
        WebDialog.OnCompleteListener {

    /**
     * Id of the match being predicted. It is the key into the user's existing predictions and into
     * the match collection when sharing.
     */
    long mMatchId;
    AQuery mAq;
    EditText mLocalScore;
    EditText mAwayScore;
    EditText mPoints;
    View mSaveView;
    View mCancelView;
    TextView mAvailablePoints;

    /**
     * Indeterminate dialog shown while the prediction is posted; dataUpdateUI dismisses it.
     */
    ProgressDialog mProgress;

    /**
     * Event category used for every analytics event this screen sends.
     */
    public static final String TRACKING_CATEGORY = "Pronostico";
    public final static String TAG = NewPredictionActivity.class.getSimpleName();

    private IabHelper mPaymentsHelper;
    /**
     * Becomes true only if the asynchronous billing setup reports success.
     */
    private boolean readyToPay;

    /**
     * Points value sent with every prediction posted from this screen.
     */
    private static final String DEFAULT_PREDICTION_POINTS = "1";

    PostFacebookPredictionHelper mFacebookPredictionHelper;
    /** Facebook dialog */
    private UiLifecycleHelper uiLifecycleHelper;

    @Override
    public void onPause() {
        super.onPause();


        // Forwarded so the Facebook helper follows the activity's pause state.
        uiLifecycleHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter requestComplete = new IntentFilter(
                Constants.REQUEST_COMPLETE_BROADCAST);

        IntentFilter successPost = new IntentFilter(
                Constants.PREDICTION_POST_SUCCESS_BROADCAST);

        // One receiver handles both actions, and dataUpdateUI tells them apart by the intent
        // action.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDataUpdateReceiver, successPost);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mDataUpdateReceiver, requestComplete);

        uiLifecycleHelper.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newprediction_activity_layout);

        // Makes this activity the receiver's callback target before onResume registers the
        // receiver for any broadcast.
        mDataUpdateReceiver.setUpdateInterface(this);

        mAq = new AQuery(this);

        setupActionBar();
        // attachViews must run before setMatchContent, which writes into the score fields and the
        // points label that attachViews looks up.
        attachViews();
        setMatchContent();

        // Created even when setMatchContent has already called finish, because onDestroy calls
        // into it unconditionally. This callback ignores session changes; session outcomes are
        // handled by the callbacks that PostFacebookPredictionHelper.publish passes.
        uiLifecycleHelper = new UiLifecycleHelper(this,
                new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state,
                                     Exception exception) {
                    }
                });
        uiLifecycleHelper.onCreate(savedInstanceState);

        mFacebookPredictionHelper =
                new PostFacebookPredictionHelper(this, uiLifecycleHelper);

        setupPayments();
    }

    private void setupPayments() {
        // Deal with payments

        // Create the helper, passing it our context and the public key to verify signatures with
        String base64PubKey = new String();

        mPaymentsHelper = new IabHelper(this, base64PubKey);

        // Setup finishes asynchronously, so readyToPay stays false until the listener reports
        // success.
        mPaymentsHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                readyToPay = result.isSuccess();
            }
        });
    }

    private void setMatchContent() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The long extra is used as the key into the match collection, and the match's own id
            // then becomes mMatchId.
            long pos = extras.getLong(Constants.MATCH_INTENT_POSITION);
            /* Get the match from the list */
            Matches match = sApp.mMatches.get(pos);
            mMatchId = match.id;

            mAq.id(R.id.newprediction_activity_stadium).text(match.mStadium);
            mAq.id(R.id.newprediction_activity_local_name).text(match.mLocalName);
            mAq.id(R.id.newprediction_activity_away_name).text(match.mVisitorName);
            mAq.id(R.id.newprediction_activity_local_logo).image(match.mLocalImgInt);
            mAq.id(R.id.newprediction_activity_away_logo).image(match.mVisitorImgInt);
            mAq.id(R.id.newprediction_activity_date).text(match.getLongDate());

            /* Get user's points */
            Stats stats = sApp.mStats;

            /* Set the scores if there is a prediction */
            if (predictionExists()) {
                // Prefills the score fields with the earlier prediction so the user edits it.
                // predictionExists has already checked stats and its map for null, so this lookup
                // finds an entry.
                Prediction prediction = stats.mMapPredictions.get(mMatchId);
                mLocalScore.setText(String.valueOf(prediction.mLocalScore));
                mAwayScore.setText(String.valueOf(prediction.mAwayScore));
            }

            if (stats != null) {
                // Shows the free prediction count. validInput later parses this label, so it has
                // to hold a plain integer.
                mAvailablePoints.setText(String.valueOf(stats.mFreePredictions));
            }
        } else {
            // Without extras there is no match to predict, so the screen closes and a toast
            // explains why.
            finish();
            Toast.makeText(this, getString(R.string.newprediction_activity_error_match_not_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void attachViews() {
        mLocalScore = mAq.id(R.id.newprediction_activity_local_score).getEditText();
        mAwayScore = mAq.id(R.id.newprediction_activity_away_score).getEditText();
        mAvailablePoints = mAq.id(R.id.newprediction_activity_points_count).getTextView();
    }

    /**
     * Replaces the action bar's home icon and title with a custom layout that fills its full width
     * and height and holds the cancel and save views.
     */
    private void setupActionBar() {
        View actionBarView = getLayoutInflater().inflate(
                R.layout.newprediction_activity_actionbar_layout, null);

        /* Add cancel and save to the actionbar view */
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarView, layoutParams);

        /* Find the cancel button */
        mCancelView = actionBarView.findViewById(R.id.newprediction_activity_actionbar_cancel);


        /* Find the save button */
        mSaveView = actionBarView.findViewById(R.id.newprediction_activity_actionbar_save);
    }

    /**
     * The checks run in order. A missing auth token shows a dialog offering account creation.
     * Otherwise validInput must pass, and it marks its own errors. Only then is the user asked
     * about sharing on Facebook.
     */
    public void savePrediction(View view) {

        /* Users are ONLY allowed to make predictions if they are registered */
        if (OffsideAPP.sAppContext.offsideAPI.getAuthToken() == null) {
            /* Track the event */
            EasyTracker easyTracker = EasyTracker.getInstance(this);
            easyTracker.send(MapBuilder
                    .createEvent(TRACKING_CATEGORY,
                            "CrearPronostico",
                            "PronosticoSinCuentaRegistrada",
                            null)
                    .build()
            );

            /* User is not logged in, inform and prompt for creating an account */
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.newprediction_activity_creating_prediction_no_login_title);

            builder.setMessage(R.string.newprediction_activity_creating_prediction_no_login_body);

            builder.setPositiveButton(R.string.create_account_create,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            /* Respond to parent activity */
                            setResult(MatchesFragment.RESULT_MATCH_CREATE_ACCOUNT);
                            finish();
                        }
                    });

            /* Cancel the dialog */
            builder.setNegativeButton(android.R.string.cancel, null);

            builder.create().show();
        } else if (validInput()) {


            // Scores are captured as final strings because the dialog callbacks read them later,
            // after savePrediction has returned.
            final String localScore = mLocalScore.getText().toString();
            final String awayScore = mAwayScore.getText().toString();

            if (!hasEnoughCredit()) {
                buyCredit();
            }

            /* First, ask for facebook share */
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.fb_share_dialog_title))
                    .setMessage(getString(R.string.fb_share_dialog_message))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // TRACK THE EVENT
                            EasyTracker easyTracker = EasyTracker.getInstance(NewPredictionActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent(TRACKING_CATEGORY,
                                                    "CrearPronostico",
                                                    "PronosticoConFacebook",
                                                    null)
                                            .build()
                            );

                            // Nothing is posted here. onComplete or onActivityResult calls
                            // publishPrediction once the Facebook dialog finishes.
                            mFacebookPredictionHelper.publish(sApp.mMatches.get(mMatchId),
                                    localScore, awayScore);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // TRACK THE EVENT
                            EasyTracker easyTracker = EasyTracker.getInstance(NewPredictionActivity.this);
                            easyTracker.send(MapBuilder
                                            .createEvent(TRACKING_CATEGORY,
                                                    "CrearPronostico",
                                                    "PronosticoSinFacebook",
                                                    null)
                                            .build()
                            );

                            // Declining to share posts the prediction right away.
                            publishPrediction();
                        }
                    })
                    .show();
        }
    }

    /**
     * True only when stats are loaded, hold a predictions map, and that map has an entry for
     * mMatchId.
     */
    private boolean predictionExists() {
        Stats stats = sApp.mStats;
        return (stats != null && stats.mMapPredictions != null
                && stats.mMapPredictions.containsKey(mMatchId));
    }

    private void buyCredit() {

    }

    private boolean hasEnoughCredit() {
        return true;
    }

    /**
     * Completion callback of the Facebook feed web dialog; the prediction is posted whether or not
     * error is set.
     */
    @Override
    public void onComplete(Bundle values, FacebookException error) {
        publishPrediction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding lets the helper deliver the native share dialog's result. Completion posts
        // the prediction, while an error leaves it unposted.
        uiLifecycleHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
                publishPrediction();
            }
        });
    }

    /**
     * Posts the current field values together with DEFAULT_PREDICTION_POINTS. The progress dialog
     * stays until dataUpdateUI sees the request-complete broadcast.
     */
    private void publishPrediction() {
        final String localScore = mLocalScore.getText().toString();
        final String awayScore = mAwayScore.getText().toString();

        /* Post the prediction */
        PostPrediction postPrediction = new PostPrediction(
                mMatchId, localScore, awayScore, DEFAULT_PREDICTION_POINTS);
        postPrediction.execute();

        /* Show a progress dialog */
        mProgress = ProgressDialog.show(NewPredictionActivity.this, null,
                getString(R.string.newprediction_activity_creating_prediction), true);
    }

    public void cancel(View view) {
        finish();
    }

    private boolean validInput() {
        // Each rule is checked instead of stopping at the first failure, so both empty score
        // fields get their error marks in one pass.
        boolean result = true;
        String localScore = mLocalScore.getText().toString();
        if (localScore == null || localScore.length() == 0) {
            mLocalScore.setError(
                    getString(R.string.newprediction_activity_error_empty_score));
            result = false;
        }
        String awayScore = mAwayScore.getText().toString();
        if (awayScore == null || awayScore.length() == 0) {
            mAwayScore.setError(
                    getString(R.string.newprediction_activity_error_empty_score));
            result = false;
        }

        /* Check points */
        String avalPoints = mAvailablePoints.getText().toString();
        // The label holds stats.mFreePredictions as text, or whatever the layout set if stats were
        // missing.
        if (avalPoints != null) {
            try {
                // Example: a label of "0" with no earlier prediction for this match opens the
                // request-more-points dialog and fails validation. The same "0" passes when the
                // user edits an existing prediction.
                int points = Integer.parseInt(avalPoints);
                /* Confirm points are there or user can direct message
                * to give more points to user */
                if (points <= 0 && !predictionExists()) {

                    // TRACK THE EVENT
                    EasyTracker easyTracker = EasyTracker.getInstance(this);
                    easyTracker.send(MapBuilder
                                    .createEvent(TRACKING_CATEGORY,
                                            "CrearPronostico",
                                            "PronosticoSinPuntosSuficientes",
                                            null)
                                    .build()
                    );

                    // User does not have enough points, send email to admin
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(null);
                    builder.setMessage(R.string.newprediction_activity_error_more_points);

                    builder.setNegativeButton(R.string.newprediction_activity_error_more_points_negative_button,
                            null);

                    builder.setPositiveButton(R.string.newprediction_activity_error_more_points_positive_button,
                            new DialogInterface.OnClickListener() {
                                // Opens an email chooser addressed to a fixed contact. The saved
                                // username is formatted into the body text, or an empty string is
                                // used when none is stored.
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    /* Send the email */
                                    String username = PreferenceManager.getDefaultSharedPreferences(sApp)
                                            .getString(Constants.USER_PREFERENCES_KEY,
                                                    "");

                                    String emailBody = getString(
                                            R.string.newprediction_activity_error_more_points_email_message);


                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_EMAIL,
                                            new String[]{"contact@sample-company.example"});
                                    i.putExtra(Intent.EXTRA_SUBJECT, "Sorteo de Puntos");
                                    i.putExtra(Intent.EXTRA_TEXT, String.format(emailBody, username));
                                    i.setType("message/rfc822");
                                    startActivity(Intent.createChooser(i, "Elije tu email: "));
                                }
                            });

                    builder.create().show();

                    // Validation fails whether or not the user chooses to send the email.
                    result = false;
                }

            } catch (NumberFormatException e) {
                // A label that isn't an integer rejects the save outright, whatever the score
                // checks found.
                LogHelper.e(TAG, String.format("Aval points is not an int %s", avalPoints));
                return false;
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        uiLifecycleHelper.onDestroy();

        // The helper is disposed and the field is nulled, so a later call skips it.
        if (mPaymentsHelper != null) mPaymentsHelper.dispose();
        mPaymentsHelper = null;
    }

    @Override
    public void dataUpdateUI(Intent intent) {
        // The two actions are handled independently. Request-complete dismisses the progress
        // dialog only if one was shown. Post-success closes the screen and shows the success
        // toast.
        if (intent != null) {
            String intentActionString = intent.getAction();
            if (intentActionString.equals(Constants.REQUEST_COMPLETE_BROADCAST)
                    && mProgress != null) {
                mProgress.dismiss();
            }

            if (intentActionString.equals(Constants.PREDICTION_POST_SUCCESS_BROADCAST)) {
                finish();
                Toast.makeText(NewPredictionActivity.this,
                        getString(R.string.newprediction_activity_success_text), Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

}
