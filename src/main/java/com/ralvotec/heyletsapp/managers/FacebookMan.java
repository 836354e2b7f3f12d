/*
 * Wraps the Facebook SDK for login, sign-up and sharing in one lazily created singleton.
 * initFacebook must run first: it creates the CallbackManager that both the login callback and
 * every share dialog register on, and the hosting activity must pass its results through
 * onActivityResult for them to fire. A successful login leads to fetchUserData, whose Graph JSON
 * goes to the FacebookManListener. signUpWithFacebookInfo takes that JSON through a location
 * lookup, a member POST and an optional profile-picture upload before handing it to
 * UserProfileMan. The token field is kept current by an AccessTokenTracker, which also broadcasts
 * every change locally.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.location.LocationListener;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Util;
import com.noveogroup.android.log.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMan {

    /**
     * Open Graph action types chosen in showShareDialog: the share action when the experience
     * belongs to the logged-in member, the discover action otherwise.
     */
    static final String FBPOST_CHECKOUT = "ralvotec:discover";
    static final String FBPOST_POSTED = "ralvotec:share";
    /**
     * Sent as og:type of the shared experience object and repeated in the analytics parameters.
     */
    static final String FBExperienceObjectTypeName = "ralvotec:experience";

    /**
     * Seeded from the SDK's cached token in initFacebook and then replaced by the tracker; null
     * means not linked, which is all isLinkedToFacebook tests.
     */
    private AccessToken accessToken;
    private AccessTokenTracker accessTokenTracker;
    /**
     * Created in initFacebook; login and share results reach their callbacks only when
     * onActivityResult forwards to it.
     */
    private CallbackManager callbackManager;
    /**
     * Both listener fields are null-checked before each call, because SDK results can arrive while
     * no screen has registered one.
     */
    private FacebookManListener facebookManListener;
    ShareDialog shareDialog;
    FacebookShareListener facebookShareListener;
    // Picasso holds its targets weakly, so the profile picture's target is kept here until it is
    // called.
    private Target pictureTarget;

    public interface FacebookManListener {
        void loggedInWithUserData(JSONObject userData);
        void loginFailedWithError(Throwable errorMessage);
        void loginCancelled();
    }

    public interface FacebookShareListener {
        void onShareSuccesfull();
        void onShareCancelled();
        void onShareFailed(Throwable errorMessage);
    }


    /**
     * Initialization-on-demand holder: the instance is built when FacebookManHolder is first
     * loaded, and JVM class initialisation ensures only one is made.
     */
    public static FacebookMan getInstance() {
        return FacebookManHolder.facebookMan;
    }

    private static class FacebookManHolder {

        public static FacebookMan facebookMan = new FacebookMan();
    }

    public boolean isLinkedToFacebook() {
        return accessToken != null;
    }

    /**
     * Clears only the local token; the server-side permissions are removed by revokeLogin.
     */
    public void onLoginRevoked() {
        accessToken = null;
    }

    /**
     * Must be called before loginWithFacebook, showShareDialog and deinitFacebook, since they use
     * the callback manager and tracker created here.
     */
    public void initFacebook(Context context) {
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Facebook login success");
                        // The profile is fetched only when no app user is logged in; otherwise a
                        // successful login ends here with no listener call.
                        if (!UserProfileMan.getInstance().isUserLoggedIn()) {
                            fetchUserData(loginResult.getAccessToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (facebookManListener != null) {
                            facebookManListener.loginCancelled();
                        }
                        // Cancel and error both close the waiting dialog, because neither leads on
                        // to fetchUserData.
                        MessageMan.getInstance().hideWaitingDialog();
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        if (facebookManListener != null) {
                            facebookManListener.loginFailedWithError(exception);
                        }
                        MessageMan.getInstance().hideWaitingDialog();
                    }
                });

        // The SDK tracker starts tracking when constructed, so accessToken follows every login,
        // refresh and logout from here on.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
                Intent intent = new Intent("FACEBOOK_AUTH_TOKEN_CHANGED");
                // On logout the broadcast carries no FACEBOOK_TOKEN extra, which is how receivers
                // can tell a cleared token from a new one.
                if (currentAccessToken != null) {
                    intent.putExtra("FACEBOOK_TOKEN", currentAccessToken);
                }
                LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intent);
            }
        };

        // Seeds the token from the cached session so isLinkedToFacebook is correct before the
        // tracker reports any change.
        accessToken = AccessToken.getCurrentAccessToken();
    }

    public void deinitFacebook() {
        // Assumes initFacebook ran, since the tracker is created there.
        accessTokenTracker.stopTracking();
    }

    /**
     * A DELETE on /me/permissions with the stored token removes the app's authorisation; the
     * caller's callback gets the Graph response, and the local token is cleared separately through
     * onLoginRevoked.
     */
    public void revokeLogin(GraphRequest.Callback callback) {

        GraphRequest request = GraphRequest.newDeleteObjectRequest(this.accessToken,
                "/me/permissions", callback);
        request.executeAsync();
    }

    /**
     * Builds an Open Graph share in three layers (object, then action holding it under
     * "experience", then content previewing that property) and shows it with result callbacks.
     */
    public void showShareDialog(final HLExperience experience) {

        final MainActivity activity = MainActivity.getInstance();
        shareDialog = new ShareDialog(activity);

        String fbPostType;
        // For example, when the experience's member id equals the logged-in member id the post
        // uses the share action; any other owner gives the discover action.
        if (experience.getMember().getMemberid().equals(UserProfileMan.getLoggedInMemberID())) {
            fbPostType = FBPOST_POSTED;
        } else {
            fbPostType = FBPOST_CHECKOUT;
        }

        // With no place or no place name, the title is the localized prefix followed by a single
        // trailing space.
        String placeName = "";
        if (experience.getPlace() != null && experience.getPlace().getName() != null) {
            placeName = experience.getPlace().getName();
        }

        final String ogTitle = activity.getString(R.string.share_fb_a_post_at) + " " + placeName;
        final String ogDescription = experience.getDescription();
        final String ogImageUrl = ImageMan.formatImageURLForId(experience.getImageId(), ImageMan.ImageSize.LARGE);

        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", FBExperienceObjectTypeName)
                .putString("og:title", ogTitle)
                .putString("og:url", Util.formatExperienceURLforId(experience.getId()))
                .putString("og:image", ogImageUrl)
                .putString("og:description",
                        ogDescription == null ? "" : ogDescription)
                .build();

        // Mirrors the Open Graph properties so every analytics event for this share carries the
        // same values that were posted.
        final Map<String, String> flurryMap = new HashMap<String, String>() {{
            put("og:type", FBExperienceObjectTypeName);
            put("og:title", ogTitle);
            put("og:url", Util.formatExperienceURLforId(experience.getId()));
            put("og:image", ogImageUrl);
            put("og:description", ogDescription == null ? "" : ogDescription);
        }};

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(fbPostType)
                .putObject("experience", object)
                .build();

        ShareOpenGraphContent shareContent = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("experience")
                .setAction(action)
                .build();

        // A new dialog and callback are registered on each call; the result arrives via
        // onActivityResult through the shared callback manager.
        shareDialog.registerCallback(callbackManager,new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (facebookShareListener != null) {facebookShareListener.onShareSuccesfull();}
                // A success without a post id is logged as a closed dialog, the same as a cancel;
                // only a real post id also fires the Mixpanel event.
                if (result.getPostId() == null) {
                    FlurryAgent.logEvent("Share_Dialog_Exed_Out", flurryMap);
                } else {
                    FlurryAgent.logEvent("Share_Dialog_Post", flurryMap);
                    Mixpanel.getInstance().track("Friend_Finder_Facebook_Share_Completed");
                }
            }

            @Override
            public void onCancel() {

                if (facebookShareListener != null) {facebookShareListener.onShareCancelled();}
                FlurryAgent.logEvent("Share_Dialog_Exed_Out", flurryMap);
            }

            @Override
            public void onError(FacebookException e) {

                // Errors reach only the share listener; no analytics event is logged for them.
                if (facebookShareListener != null) {facebookShareListener.onShareFailed(e);}
            }
        });

        // Show the share dialog
        if (ShareDialog.canShow(ShareOpenGraphContent.class)) {
            shareDialog.show(activity, shareContent);
        }
    }

    /**
     * Shares a fixed feedback link with a localized title and description; no callback is
     * registered, so the outcome reaches neither the share listener nor analytics.
     */
    public void shareFeedback() {

        Uri ralvoTecUrl = Uri.parse("http://short.example/feedback");

        final MainActivity activity = MainActivity.getInstance();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(ralvoTecUrl)
                .setContentTitle(activity.getString(R.string.feedback_share_facebook_title))
                .setImageUrl(Uri.parse("https://assets.app.example/images/facebook/appFbImageAndroid.png"))
                .setContentDescription(activity.getString(R.string.feedback_share_facebook_desc))
                .build();

        // Show the share dialog
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(MainActivity.getInstance());
            shareDialog.show(activity, content);
        }
    }

    /**
     * Shares the fixed expert sign-up link with caller-supplied title, image URL and description;
     * like shareFeedback it reports no result.
     */
    public void shareRankStatus(String fbTitle, String fbImgUrl, String fbDesc) {

        Uri ralvoTecShareUrl = Uri.parse("http://www.app.example/experts/sign-up");

        final MainActivity activity = MainActivity.getInstance();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(ralvoTecShareUrl)
                .setContentTitle(fbTitle)
                .setImageUrl(Uri.parse(fbImgUrl))
                .setContentDescription(fbDesc)
                .build();

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(MainActivity.getInstance());
            shareDialog.show(activity, content);
        }

    }

    /**
     * Requests the Graph "me" node asynchronously with the given token and passes the resulting
     * JSON to the login listener.
     */
    void fetchUserData(AccessToken token) {

        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // A failed request (a network error, an expired token) brings no object:
                        // the listener is told of the error and the waiting dialog is hidden.
                        if (object == null) {
                            if (facebookManListener != null) {
                                // The error is taken from the response, since a null object means
                                // the request failed.
                                facebookManListener.loginFailedWithError(response.getError().getException());
                            }
                            MessageMan.getInstance().hideWaitingDialog();
                            return;
                        }

                        Log.d(object.toString());

                        // With a listener present the waiting dialog is left open for the
                        // listener's flow to close; without one it is hidden here.
                        if (facebookManListener != null) {
                            facebookManListener.loggedInWithUserData(object);
                        } else {
                            MessageMan.getInstance().hideWaitingDialog();
                        }
                    }
                });

        // The picture field asked for here is what uploadFacebookImageToRalvotec reads back as
        // picture.data.
        Bundle parameters = new Bundle();
        // The 200x200 picture requested here is what uploadFacebookImageToRalvotec later reads from
        // picture.data.
        parameters.putString("fields",
                "first_name,last_name,email,gender,birthday,relationship_status,picture.width(200).height(200)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The hosting activity must call this from its own onActivityResult, or login and share dialog
     * callbacks never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the waiting dialog, waits for a location, then POSTs a member sign-up built from the
     * Graph profile; a valid result continues into the picture upload, and the failure paths hide
     * the dialog.
     */
    public void signUpWithFacebookInfo(final JSONObject userInfo) {

        MessageMan.getInstance().showWaitingDialog();
        LocationMan.getInstance().getLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<NameValuePair> paramsList = null;
                try {
                    // The list is filled in an anonymous subclass initializer, so a JSONException
                    // from any getString leaves the constructor and lands in the catch below.
                    paramsList = new ArrayList<NameValuePair>() {{
                        add(new BasicNameValuePair("newPeopleIndicator", "1"));
                        add(new BasicNameValuePair("maritalStatus", "SingleNotLooking"));
                        add(new BasicNameValuePair("enterprise", "0"));
                        if (userInfo.has("first_name")) {
                            add(new BasicNameValuePair("firstName", userInfo.getString("first_name")));
                        }
                        if (userInfo.has("last_name")) {
                            add(new BasicNameValuePair("surname", userInfo.getString("last_name")));
                        }
                        if (userInfo.has("email")) {
                            add(new BasicNameValuePair("email", userInfo.getString("email")));
                        }
                        // For example "03/14/1990" is reformatted as "1990-03-14"; a birthday that
                        // does not parse only drops birthDate, and sign-up continues.
                        if (userInfo.has("birthday")) {
                            try {
                                String birthDayInputString = userInfo.getString("birthday");
                                SimpleDateFormat dateInputFormat = new SimpleDateFormat("MM/dd/yyyy");
                                Date dateBirthday = dateInputFormat.parse(birthDayInputString);
                                SimpleDateFormat dateOutputFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String birthdayString = dateOutputFormat.format(dateBirthday);
                                add(new BasicNameValuePair("birthDate", birthdayString));
                            } catch (ParseException e) {
                                Log.e(e);
                            }
                        }

                        // Coordinates are read from LocationMan's getters, formatted by string
                        // concatenation.
                        add(new BasicNameValuePair("lat", ""+ LocationMan.getInstance().getLatitude()));
                        add(new BasicNameValuePair("lon", ""+LocationMan.getInstance().getLongitude()));
                        add(new BasicNameValuePair("buildNumber", "18"));

                        // "male" maps to "1"; any other gender value maps to "2".
                        if (userInfo.has("gender")) {
                            add(new BasicNameValuePair("gender", userInfo.getString("gender").equals("male")?"1":"2"));
                        }

                        if (userInfo.has("id")) {
                            add(new BasicNameValuePair("facebookId", userInfo.getString("id")));
                        }
                    }};
                } catch (JSONException exception) {
                    Log.e(exception);
                }
                // POST to the members endpoint; a JSON reply with status "Valid" schedules the
                // alert, tracks the sign-up and moves on to the picture upload.
                final Request signUpRequest = NetworkMan.getInstance().getRequest("members", paramsList, Request.Method.POST, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("status").equals("Valid")) {
                                LocalNotificationCoordinator.scheduleFindExpertsAlert();
                                AppsFlyerMan.getInstance().trackEvent("AFEventSignUp", "Facebook", "");
                                uploadFacebookImageToRalvotec(userInfo, jsonResponse);
                            } else {
                                // Any other status shows the server's own message text under the
                                // app name.
                                MessageMan.getInstance().hideWaitingDialog();
                                MessageMan.getInstance().showMessage(jsonResponse.getString("message"), MainApplication.getContext().getString(R.string.app_name));
                            }
                        } catch (Exception e) {
                            MessageMan.getInstance().hideWaitingDialog();
                            MessageMan.getInstance().showErrorMessage(R.string.sign_up_error);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessageMan.getInstance().hideWaitingDialog();
                        MessageMan.getInstance().showErrorMessage(R.string.sign_up_error);
                    }
                });
                NetworkMan.getInstance().executeRequest(signUpRequest);
            }
        });
    }

    /**
     * Uploads the Facebook profile picture against the new account when there is a real one; every
     * branch and callback here finishes by hiding the waiting dialog and logging the user in with
     * the Graph data.
     */
    private void uploadFacebookImageToRalvotec(final JSONObject fbDetails, final JSONObject ralvotecResponse) {
        try {

            JSONObject fbPicture = null;
            JSONObject pictureData = null;

            if (fbDetails.has("picture")) {
                fbPicture = fbDetails.getJSONObject("picture");
            }
            if (fbPicture != null && fbPicture.has("data")) {
                pictureData = fbPicture.getJSONObject("data");
            }
            // A missing or true is_silhouette marks a default avatar, so the download is skipped
            // and login completes at once.
            if (pictureData != null && pictureData.has("is_silhouette") && !pictureData.getBoolean("is_silhouette") && pictureData.has("url")) {
                final String url = pictureData.getString("url");

                // Assigning the target to the field keeps it strongly reachable until Picasso
                // calls back.
                Picasso.with(MainApplication.getContext()).load(url).into(pictureTarget = new Target() {

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                        // A reply without userToken leaves the token empty, and the upload is
                        // still sent with it.
                        String token = "";
                        try {
                            token = ralvotecResponse.getString("userToken");
                        } catch (JSONException e) {

                        }
                        final String finalToken = token;
                        List<NameValuePair> paramsList = new ArrayList<NameValuePair>(){{
                            add(new BasicNameValuePair("userToken", finalToken));
                        }};
                        byte[] imageData = Util.encodeImage(bitmap);
                        // POSTs the encoded bitmap to the images endpoint; success and error both
                        // go on to the same login call, so a failed upload does not block sign-up.
                        final Request postImageRequest =  NetworkMan.getInstance().getRequest("images", Request.Method.POST, paramsList, imageData, new Callback() {
                            @Override
                            public void onResponse(String response) {
                                MessageMan.getInstance().hideWaitingDialog();
                                UserProfileMan.getInstance().loggedInWithUserData(fbDetails);
                            }

                            @Override
                            public void onError(Throwable error) {
                                MessageMan.getInstance().hideWaitingDialog();
                                UserProfileMan.getInstance().loggedInWithUserData(fbDetails);
                            }
                        });
                        NetworkMan.getInstance().executeRequest(postImageRequest);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed download is treated like having no picture: login proceeds
                        // without it.
                        MessageMan.getInstance().hideWaitingDialog();
                        UserProfileMan.getInstance().loggedInWithUserData(fbDetails);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
            }
            else {
                MessageMan.getInstance().hideWaitingDialog();
                UserProfileMan.getInstance().loggedInWithUserData(fbDetails);
            }
        } catch (Exception e) {
            MessageMan.getInstance().hideWaitingDialog();
            UserProfileMan.getInstance().loggedInWithUserData(fbDetails);
            Log.e(e);
        }
    }

    /**
     * The result returns through onActivityResult to the callback registered in initFacebook.
     */
    public void loginWithFacebook(Activity activity) {

        LoginManager.getInstance().logInWithReadPermissions(activity, facebookLoginPermissions());
    }

    /**
     * The birthday and email permissions back the fields that fetchUserData requests and sign-up
     * sends.
     */
    private Collection<String> facebookLoginPermissions() {
        return new ArrayList<String>(){{
            add("public_profile");
            add("user_friends");
            add("user_birthday");
            add("email");
        }};
    }

    /**
     * A single listener is kept; each call replaces the one before, and passing null silences
     * login results.
     */
    public void setFacebookManListener(FacebookManListener listener) {
        facebookManListener = listener;
    }

    /**
     * Only the dialog from showShareDialog reports to this listener.
     */
    public void setFacebookShareListener(FacebookShareListener listener) { facebookShareListener = listener;}
}
