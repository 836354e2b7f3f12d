/*
 * Manages the signed-in member's session. It authenticates with the server either by email and
 * password or by a Facebook id, and caches the returned token, member id and login type in a
 * private SharedPreferences file. It then loads the member from the local database and from the
 * server. The login flows share fetchingState, which blocks new attempts while a request is in
 * flight and is set back to idle when that request ends; state records whether a session is
 * active. A valid auth response goes through processLoggedUserInfoAndMeta, which stores
 * credentials, sets the token header and calls fetchRemoteLoggedInUser; refreshUserAccount resumes
 * a cached session and logs in again with cached credentials when the token check fails.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.UserLoggedIn;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.noveogroup.android.log.Log;
import com.urbanairship.UAirship;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also acts as the FacebookMan listener, so results from the Facebook login come
 * back into this class through loggedInWithUserData, loginFailedWithError and loginCancelled.
 */
public class UserProfileMan implements FacebookMan.FacebookManListener
{
    /**
     * Lazy holder idiom: the JVM initialises this nested class on the first getInstance call, so
     * the shared instance is built then, once, under the class-initialisation lock.
     */
    private static class UserProfileManHolder
    {
        public static UserProfileMan userProfileMan = new UserProfileMan();
    }

    public static UserProfileMan getInstance()
    {
        return UserProfileManHolder.userProfileMan;
    }

    /**
     * Names the auth or logout request that is in flight. The login methods check it before
     * starting, and processAuthRequestResult uses it to choose the error text and whether password
     * metadata is passed on.
     */
    enum UPM_LOGGIN_STATE
    {
        ULS_IDLE,
        ULS_LOGGING_WITH_FBID,
        ULS_LOGGING_WITH_USER_PW,
        ULS_LOGGIN_GETTING_LIKES,
        ULS_LOGGING_OUT
    }

    /**
     * Set to US_LOGGED when a valid token is processed or a cached session is resumed, and back to
     * US_UNLOGGED by logout.
     */
    enum UPM_STATE
    {
        US_UNLOGGED,
        US_LOGGED
    }

    /**
     * Keys inside the UserPreferences file. cacheClear removes only the token, login type and
     * member id entries; the user name, password and Facebook id entries stay.
     */
    final String UD_TOKEN_KEY = "UD_TOKEN_KEY";
    final String UD_LOGIN_TYPE_KEY = "UD_LOGIN_TYPE";
    final String UD_USER_NAME_KEY = "UD_USER_NAME_KEY";
    final String UD_ID_KEY = "UD_ID_KEY";
    final String UD_PW_KEY = "UD_PW_KEY";
    final String UD_FB_ID = "UD_FB_ID";
    final String UD_DUI = "UD_USER_INFO_DICTIONARY";
    final String kUserPreferencesName = "UserPreferences";
    /**
     * Values stored under UD_LOGIN_TYPE_KEY. Reads use -1 as the default when nothing is cached,
     * which matches neither value.
     */
    final static int UD_LOGIN_TYPE_VAL_FB = 0;
    final static int UD_LOGIN_TYPE_VAL_UN_PW = 1;
    /**
     * Relative path that forgotPassword passes to NetworkMan.getRequestToPathWithParams.
     */
    static final String FORGOT_PASSWORD_ENDPOINT = "EN/100/SYD/utilities/fp";

    UPM_LOGGIN_STATE fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;

    UPM_STATE state = UPM_STATE.US_UNLOGGED;

    /**
     * In-memory token, null until a login or token check sets it and again after logout;
     * getUserToken then falls back to the cached copy.
     */
    private String authToken;

    private String mTemplateImgURLBase;

    private HLMember loggedInUser;

    /**
     * Restored from preferences by the constructor so that refreshUserAccount can resume a session
     * after a restart; cleared by resetProperties.
     */
    private Long loggedInUserID;

    /**
     * Single receiver of login results; when it is null, showError falls back to a message dialog.
     */
    private UserProfileManListener userProfileManListener;

    public void setUserProfileManListener(UserProfileManListener userProfileManListener)
    {
        this.userProfileManListener = userProfileManListener;
    }

    /**
     * Base class with empty bodies, so callers override only the callbacks they need. Success
     * arrives on the UI thread through runOnUiThread; failures arrive on whichever thread called
     * showError.
     */
    public static class UserProfileManListener
    {
        public void loginSucceededWithValue(HLMember loggedInUser)
        {

        }

        public void loginFailedWithError(Throwable errorResponseObj)
        {

        }
    }

    /**
     * Opens the preferences file from the application context on each call, so the manager needs
     * no Context of its own.
     */
    private SharedPreferences sharedPreferences()
    {
        return MainApplication.getContext().getSharedPreferences(kUserPreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Prefers the in-memory token and otherwise reads the cached one, defaulting to the empty
     * string so that hasCachedUserToken can test its length.
     */
    public String getUserToken()
    {
        String token = authToken;
        if (authToken == null)
        {
            token = sharedPreferences().getString(UD_TOKEN_KEY, "");
        }

        return token;
    }

    public boolean isUserLoggedIn()
    {
        return UPM_STATE.US_LOGGED == state;
    }

    /**
     * After logout both the cached token and authToken are gone, so this reads "" and returns
     * false.
     */
    public Boolean hasCachedUserToken()
    {
        return getUserToken().length() > 0;
    }

    /**
     * The contains check leaves loggedInUserID null, rather than the default 0, when no id was
     * ever cached.
     */
    public UserProfileMan()
    {
        if (sharedPreferences().contains(UD_ID_KEY))
        {
            loggedInUserID = sharedPreferences().getLong(UD_ID_KEY, 0);
        }
    }

    /**
     * A "Fail" status reports a fixed message for a Facebook login or the server's message for an
     * email login; in other states it only logs. A "Valid" status passes the email metadata on
     * only for email logins, because a null map is what makes processLoggedUserInfoAndMeta record
     * a Facebook login type. Any other status gives a generic error.
     */
    private void processAuthRequestResult(String response, Map<String, Object> requestMetaData) throws JSONException
    {
        JSONObject authResponse = new JSONObject(response);

        String szStatus = authResponse.getString("status");
        if (szStatus.equals("Fail"))
        {
            Log.e(String.valueOf(authResponse));
            if (fetchingState == UPM_LOGGIN_STATE.ULS_LOGGING_WITH_FBID)
            {
                showError(new Throwable("Facebook login failed"));
            } else if (fetchingState == UPM_LOGGIN_STATE.ULS_LOGGING_WITH_USER_PW)
            {
                showError(new Throwable(authResponse.getString("message")));
            }
        } else if (szStatus.equals("Valid"))
        {
            if (UPM_LOGGIN_STATE.ULS_LOGGING_WITH_USER_PW == fetchingState)
            {
                processLoggedUserInfoAndMeta(authResponse, requestMetaData);
            } else if (UPM_LOGGIN_STATE.ULS_LOGGING_WITH_FBID == fetchingState)
            {
                processLoggedUserInfoAndMeta(authResponse, null);
            }
        } else
        {
            showError(new Throwable("Authentication request failed"));
        }

        // Reached on every status. If parsing throws before this line, the callers' catch blocks
        // reset the state instead.
        fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
    }

    /**
     * Handles a parsed auth response. A valid one caches the token and id, sets the token header
     * and state, and starts loading the member. A non-valid one tells the user to log in again,
     * logs out and notifies MainActivity. The credential caching at the end runs in both cases,
     * keyed on whether metaData was given.
     */
    public void processLoggedUserInfoAndMeta(JSONObject userInfo, Map<String, Object> metaData) throws JSONException
    {
        assert null != userInfo;

        if (null != userInfo)
        {
            String szStatus = userInfo.getString("status");
            if (szStatus.equals("Valid"))
            {
                String token = userInfo.getString("userToken");
                Long memberId = userInfo.getLong("memberId");
                cacheTokenAndMemberId(token, memberId);
                this.authToken = userInfo.getString("userToken");

                try
                {
                    // memberId is read again through its string form. If that cannot be parsed as
                    // a long, the method returns after caching the token but before the header,
                    // state and login type are set.
                    this.loggedInUserID = Long.parseLong(userInfo.getString("memberId"));
                } catch (NumberFormatException exception)
                {
                    Log.e("Failed parsing memberId", exception);
                    return;
                }

                // The header is set before fetchRemoteLoggedInUser so that the member request
                // carries the new token.
                NetworkMan.getInstance().setUserTokenHeader(this.authToken);
                this.state = UPM_STATE.US_LOGGED;
                fetchRemoteLoggedInUser(loggedInUserID);
            } else
            {
                Toast.makeText(
                        MainApplication.getContext(), R.string.please_relogin,
                        Toast.LENGTH_SHORT
                ).show();
                logout();
                MainActivity.getInstance().onLogout();
            }

            // A non-null map means an email login and caches those credentials for later
            // re-authentication. A null map means Facebook: it records that login type and sends
            // an AppsFlyer sign-up event.
            if (metaData != null)
            {
                String email = metaData.get("email").toString();
                String password = metaData.get("password").toString();

                cacheLoginWithEmailAndPassword(email, password);
            } else
            {
                cacheLoginWithFacebook();
                AppsFlyerMan.getInstance().trackEvent("AFEventSignUp", "Facebook", "");
            }
        }
    }

    /**
     * Returns null when no password has been cached.
     */
    public String getCachedPassword()
    {
        return sharedPreferences().getString(UD_PW_KEY, null);
    }

    /**
     * commit writes synchronously, so the new value is on disk when this returns.
     */
    public void updateCachedPassword(String password)
    {
        SharedPreferences preferences = sharedPreferences();
        preferences.edit().putString(UD_PW_KEY, password).commit();
    }

    /**
     * Removes only the session entries. After this, isLoggedUserFromFacebook reads -1 and
     * handleInvalidUserToken finds no login type and sends no request.
     */
    private void cacheClear()
    {
        SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.remove(UD_LOGIN_TYPE_KEY);
        editor.remove(UD_TOKEN_KEY);
        editor.remove(UD_ID_KEY);
        editor.commit();
    }

    /**
     * handleInvalidUserToken reads these three entries back to log in again with the same
     * credentials.
     */
    private void cacheLoginWithEmailAndPassword(String email, String password)
    {
        SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putInt(UD_LOGIN_TYPE_KEY, UD_LOGIN_TYPE_VAL_UN_PW);
        editor.putString(UD_USER_NAME_KEY, email);
        editor.putString(UD_PW_KEY, password);
        editor.commit();
    }

    /**
     * Only the type is written here; getAuthRequestWithFBData has already cached the Facebook id
     * when it built the request.
     */
    private void cacheLoginWithFacebook()
    {
        SharedPreferences.Editor editor = sharedPreferences().edit();
        editor.putInt(UD_LOGIN_TYPE_KEY, UD_LOGIN_TYPE_VAL_FB);
        editor.commit();
    }

    /**
     * Writes both values or neither. The token is checked first, so when both are null only the
     * token message is logged.
     */
    private void cacheTokenAndMemberId(String token, Long memberId)
    {
        if (null == token || null == memberId)
        {
            if (null == token)
            {
                Log.e("token data is missing!");
            } else
            {
                Log.e("memberId data is missing!");
            }
        } else
        {
            SharedPreferences.Editor editor = sharedPreferences().edit();
            editor.putString(UD_TOKEN_KEY, token);
            editor.putLong(UD_ID_KEY, memberId);
            editor.commit();
        }
    }

    /**
     * Resumes a session from the cache. It marks the state as logged in and loads the member, sets
     * the cached token as header, then asks the server to verify the token. On an error it logs in
     * again with cached credentials; on success it stores the returned token and registers the
     * member with Mixpanel.
     */
    public void refreshUserAccount()
    {
        assert hasCachedUserToken() && null != loggedInUserID;

        this.state = UPM_STATE.US_LOGGED;
        fetchRemoteLoggedInUser(loggedInUserID);
        NetworkMan.getInstance().setUserTokenHeader(getUserToken());
        MemberMan.checkAuthToken(getUserToken(), loggedInUserID, new NetworkMan.CompletionCallback()
        {
            @Override
            public void onResponse(Object token, Throwable error)
            {
                if (error != null)
                {
                    handleInvalidUserToken();
                } else
                {
                    // The callback result is typed Object. Only a String is accepted; any other
                    // type is logged and the session keeps the cached token.
                    assert token.getClass() == String.class;
                    if (token.getClass() != String.class)
                    {
                        Log.e("Token class should be String");
                    } else
                    {
                        authToken = (String) token;
                        cacheTokenAndMemberId((String) token, loggedInUserID);
                        Mixpanel.getInstance().registerMixPanelWithMember(getLoggedInUser());
                    }
                }
            }
        });
    }

    /**
     * Logs in again using whichever credentials the cache holds for the stored login type. A
     * missing type (-1) reaches the final branch, which only logs and sends no request.
     */
    private void handleInvalidUserToken()
    {
        final SharedPreferences preferences = sharedPreferences();
        final Integer loginType = preferences.getInt(UD_LOGIN_TYPE_KEY, -1);

        assert -1 != loginType;

        // One callback serves both login types. It rebuilds the email metadata for password logins
        // so the credentials are cached again. A non-valid status, malformed JSON or a network
        // error each reset fetchingState and log out.
        Callback callback = new Callback()
        {
            @Override
            public void onResponse(String response)
            {
                Map<String, Object> metaData = null;

                if (UD_LOGIN_TYPE_VAL_UN_PW == loginType)
                {
                    final String email = preferences.getString(UD_USER_NAME_KEY, null);
                    final String password = preferences.getString(UD_PW_KEY, null);

                    assert null != email && null != password;

                    metaData = new HashMap<String, Object>()
                    {
                        {
                            put("email", email);
                            put("password", password);
                        }
                    };
                }

                JSONObject responseObj;
                try
                {
                    responseObj = new JSONObject(response);

                    // A missing status makes get throw a JSONException, which is handled by the
                    // same logout path below.
                    if (null == responseObj.get("status") || !responseObj.getString("status").equals("Valid"))
                    {
                        Log.e("Couldn't relogin using stored username and password. Logging out...");
                        fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                        logout();
                        return;
                    }

                    // Only a "Valid" status gets here, so processLoggedUserInfoAndMeta takes its
                    // success branch.
                    processLoggedUserInfoAndMeta(new JSONObject(response), metaData);
                } catch (JSONException e)
                {
                    Log.e(e);
                    fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                    logout();
                    return;
                }
                fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
            }

            @Override
            public void onError(Throwable error)
            {
                fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                logout();
            }
        };

        Request request;
        // fetchingState is set before sending so that processing and the other login methods see
        // the current flow. The Facebook path sends the cached id without an email.
        if (UD_LOGIN_TYPE_VAL_FB == loginType)
        {
            fetchingState = UPM_LOGGIN_STATE.ULS_LOGGING_WITH_FBID;
            String facebookId = preferences.getString(UD_FB_ID, null);
            assert null != facebookId;
            request = getAuthRequestWithFBData(facebookId, null, callback);
        } else if (UD_LOGIN_TYPE_VAL_UN_PW == loginType)
        {
            fetchingState = UPM_LOGGIN_STATE.ULS_LOGGING_WITH_USER_PW;
            final String email = preferences.getString(UD_USER_NAME_KEY, null);
            final String password = preferences.getString(UD_PW_KEY, null);

            assert null != email && null != password;

            request = getAuthRequestWithUserEmailAndPassword(email, password, callback);
        } else
        {
            Log.e(
                    "ERROR: You're attempting to call authenticate with no cached credentials," +
                            " in production this will not fail, but you should consider why this is happening" +
                            " there might be a bug."
            );
            return;
        }
        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Reloads the member for the stored id; if no id is stored, fetchRemoteLoggedInUser only logs.
     */
    public void updateUserInfo()
    {
        fetchRemoteLoggedInUser(loggedInUserID);
    }

    /**
     * First reads the local copy synchronously, so getLoggedInUser has a value while the server
     * request runs. The request itself uses the loggedInUserID field; every caller in this class
     * passes that same field as memberID.
     */
    public void fetchRemoteLoggedInUser(Long memberID)
    {
        if (memberID == null) {
            Log.e("memberId must not be null!");
        } else {
            try {
                loggedInUser = DatabaseManager.getMemberDao().queryForId(memberID);
            } catch (SQLException e) {
                Log.e(e);
            }

            assert null != loggedInUserID;

            MemberMan.fetchMemberInfoForID(
                    loggedInUserID,
                    true,
                    new NetworkMan.CompletionCallback() {
                        @Override
                        public void onResponse(Object responseObject, Throwable error) {
                            // On a server error the listener gets the failure, and the database
                            // copy loaded above stays as the logged-in user.
                            if (error != null) {
                                showError(error);
                                return;
                            }

                            HLMember member = (HLMember) responseObject;
                            try {
                                // Saving the fresh member means the next start can show it before
                                // the server answers.
                                DatabaseManager.getMemberDao().createOrUpdate(member);
                            } catch (SQLException e) {
                                Log.e(e);
                            }

                            loggedInUser = member;

                            // The bus event is posted on the callback's thread; only the listener
                            // call is moved to the UI thread.
                            MainApplication.getBus().post(new UserLoggedIn());

                            MainActivity.getInstance().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (userProfileManListener != null) {
                                                userProfileManListener.loginSucceededWithValue(loggedInUser);
                                            }
                                        }
                                    }
                            );

                            // The push channel is registered only after the member has loaded
                            // successfully.
                            PushMan.getInstance().registerToken(UAirship.shared().getPushManager().getChannelId());
                            PushMan.getInstance().checkPushNotification();
                        }
                    }
            );
        }
    }

    /**
     * Does nothing unless idle, so a second attempt while any auth or logout request is in flight
     * is dropped. The email and password travel in requestMetaData so that a valid response can
     * cache them.
     */
    public void loginWithEmailAndPassword(final String email, final String password)
    {
        if (UPM_LOGGIN_STATE.ULS_IDLE == fetchingState)
        {
            fetchingState = UPM_LOGGIN_STATE.ULS_LOGGING_WITH_USER_PW;

            final Map<String, Object> requestMetaData = new HashMap<String, Object>()
            {
                {
                    put("email", email);
                    put("password", password);
                }
            };

            MessageMan.getInstance().showWaitingDialog();

            Request request = getAuthRequestWithUserEmailAndPassword(email, password, new Callback()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        MessageMan.getInstance().hideWaitingDialog();
                        processAuthRequestResult(response, requestMetaData);
                    } catch (JSONException exception)
                    {
                        Log.e(exception);
                        showError(exception);
                        fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                    }
                }

                @Override
                public void onError(Throwable error)
                {
                    MessageMan.getInstance().hideWaitingDialog();

                    // Exact class comparison: only a plain ServerError has its response body
                    // logged; other errors go straight to showError.
                    if (error.getClass() == ServerError.class)
                    {
                        ServerError serverError = (ServerError) error;
                        String strNetworkError = new String(serverError.networkResponse.data);
                        Log.w("Server error: " + strNetworkError);
                    }

                    showError(error);
                    fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                }
            });

            NetworkMan.getInstance().executeRequest(request);
        }
    }

    /**
     * Posts the email as parameter "e". A memberId in the reply means success: it shows the
     * confirmation and pops the fragment. A message field is shown as an error. Any other reply,
     * or unparsable JSON, only hides the waiting dialog, which is hidden on every path.
     */
    public void forgotPassword(final String email, final Fragment fragment) {
        final List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
            {
                add(new BasicNameValuePair("e", email));
            }
        };

        MessageMan.getInstance().showWaitingDialog();

        Request request = NetworkMan.getRequestToPathWithParams(
                FORGOT_PASSWORD_ENDPOINT,
                null,
                paramsList,
                new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("memberId")) {
                                MessageMan.getInstance().showMessage(R.string.forgot_message, R.string.forgot_thanks);
                                MainActivity.getInstance().popFragment(fragment);
                            } else if (jsonResponse.has("message")) {
                                MessageMan.getInstance().showMessage(
                                        jsonResponse.getString("message"),
                                        MainActivity.getInstance().getString(R.string.oops)
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        MessageMan.getInstance().hideWaitingDialog();
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessageMan.getInstance().showMessage(
                                error.getLocalizedMessage(),
                                MainActivity.getInstance().getString(R.string.oops)
                        );
                        MessageMan.getInstance().hideWaitingDialog();
                    }
                }
        );

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Accepts the idle state or an ongoing Facebook login; any other state throws
     * IllegalArgumentException, which loggedInWithUserData does not catch. Missing "id" or "email"
     * fields throw JSONException before any request is sent.
     */
    private void loginWithFacebookUserInfo(final JSONObject userInfo) throws JSONException
    {
        if (UPM_LOGGIN_STATE.ULS_IDLE == fetchingState || UPM_LOGGIN_STATE.ULS_LOGGING_WITH_FBID == fetchingState)
        {
            fetchingState = UPM_LOGGIN_STATE.ULS_LOGGING_WITH_FBID;

            Request request = getAuthRequestWithFBData(
                    userInfo.getString("id"),
                    userInfo.getString("email"),
                    new Callback()
            {
                @Override
                public void onResponse(String response)
                {
                    MessageMan.getInstance().hideWaitingDialog();
                    try
                    {
                        JSONObject jsonResponse = new JSONObject(response);
                        String szStatus = jsonResponse.getString("status");
                        // A valid status completes the login. Any other status hands the Facebook
                        // profile to FacebookMan to sign up a new account.
                        if (null == szStatus || szStatus.equals("Valid"))
                        {
                            processAuthRequestResult(response, null);
                        } else
                        {
                            FacebookMan.getInstance().signUpWithFacebookInfo(userInfo);
                        }

                    } catch (JSONException e)
                    {
                        Log.e(e);
                        showError(e);
                        fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                    }
                }

                @Override
                public void onError(Throwable error)
                {
                    MessageMan.getInstance().hideWaitingDialog();
                    showError(error);
                    fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                }
            });

            NetworkMan.getInstance().executeRequest(request);
        } else
        {
            throw new IllegalArgumentException("Illegal login state");
        }
    }

    /**
     * Registers this manager as the Facebook listener before starting, so the outcome returns
     * through the FacebookManListener methods below.
     */
    public void loginWithFacebook(Activity activity)
    {
        FacebookMan.getInstance().setFacebookManListener(this);
        FacebookMan.getInstance().loginWithFacebook(activity);
    }

    /**
     * Builds the POST to "authenticate" with the email, password and a fixed channelNo of "1".
     */
    private Request getAuthRequestWithUserEmailAndPassword(
            final String email, final String password,
            Callback callback
    )
    {
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
            {
                add(new BasicNameValuePair("email", email));
                add(new BasicNameValuePair("password", password));
                add(new BasicNameValuePair("channelNo", "1"));
            }
        };

        return NetworkMan.getInstance().getRequest(
                "authenticate",
                paramsList,
                Request.Method.POST,
                callback
        );
    }

    /**
     * Caches the Facebook id before building the request so that handleInvalidUserToken can log in
     * again later. It returns null for a null id, and the email parameter is added only when one
     * is known.
     */
    private Request getAuthRequestWithFBData(
            final String facebookId,
            final String email,
            Callback callback
    )
    {
        assert null != facebookId;

        if (null == facebookId)
        {
            return null;
        } else
        {
            sharedPreferences().edit().putString(UD_FB_ID, facebookId).commit();
        }

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>()
        {{
                add(new BasicNameValuePair("facebookId", facebookId));
                add(new BasicNameValuePair("channelNo", "1"));
            }};

        if (null != email)
        {
            paramsList.add(new BasicNameValuePair("email", email));
        }

        return NetworkMan.getInstance().getRequest(
                "authenticate", paramsList,
                Request.Method.POST,
                callback
        );
    }

    /**
     * Sends the logout request only when idle. Until the reply, the LOGGING_OUT state blocks the
     * login methods; the reply body is ignored.
     */
    void logoutOfServer()
    {
        if (UPM_LOGGIN_STATE.ULS_IDLE == fetchingState)
        {
            fetchingState = UPM_LOGGIN_STATE.ULS_LOGGING_OUT;

            Request logoutRequest = NetworkMan.getInstance().getRequest(
                    "logout",
                    Request.Method.PUT,
                    new Callback()
            {
                @Override
                public void onResponse(String response)
                {
                    fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                }

                @Override
                public void onError(Throwable error)
                {
                    fetchingState = UPM_LOGGIN_STATE.ULS_IDLE;
                    Log.e(error);
                }
            });
            NetworkMan.getInstance().executeRequest(logoutRequest);
        }
    }

    /**
     * The server logout is queued first, then local data is wiped regardless: caches, in-memory
     * fields, other managers' caches, the user tables, and the analytics and profile-image state.
     * If a request was in flight, only the server call is skipped.
     */
    public void logout()
    {
        logoutOfServer();

        cacheClear();
        resetProperties();
        resetManagers();
        DatabaseManager.getInstance().getHelper().clearUserTables();

        Mixpanel.getInstance().reset();
        ImageProfileMan.getInstance().reset();

        this.state = UPM_STATE.US_UNLOGGED;
    }

    /**
     * Empties the caches of other managers that hold the previous member's data.
     */
    private void resetManagers() {
        ImageMan.clearCache();
        LocalRelationshipMan.getInstance().clearCache();
        MemberLocationMan.getInstance().clearCache();
    }

    private void resetProperties()
    {
        loggedInUser = null;
        loggedInUserID = null;
        authToken = null;
    }

    /**
     * Called by FacebookMan with the profile JSON. Missing fields surface here as a JSONException,
     * which hides the waiting dialog and is reported.
     */
    @Override
    public void loggedInWithUserData(JSONObject userData)
    {
        try
        {
            loginWithFacebookUserInfo(userData);
        } catch (JSONException e)
        {
            MessageMan.getInstance().hideWaitingDialog();
            showError(e);
        }
    }

    @Override
    public void loginFailedWithError(Throwable error)
    {
        showError(error);
    }

    /**
     * Reports a cancelled Facebook login through the same error path as a failure.
     */
    @Override
    public void loginCancelled()
    {
        showError(new Throwable("Cancelled by user"));
    }

    /**
     * Routes an error to the listener when one is set; otherwise it shows the error text in a
     * dialog.
     */
    private void showError(Throwable throwable)
    {
        if (userProfileManListener != null)
        {
            userProfileManListener.loginFailedWithError(throwable);
        } else
        {
            MessageMan.getInstance().showMessage(
                    throwable.getMessage(), "RalvoTec Error"
            );
        }
    }

    public HLMember getLoggedInUser()
    {
        return loggedInUser;
    }

    /**
     * Unlike the assignments inside the login flow, this setter also pushes the member's data to
     * Mixpanel.
     */
    public void setLoggedInUser(HLMember loggedInUser)
    {
        this.loggedInUser = loggedInUser;
        Mixpanel.getInstance().updateMixPanelUserData(loggedInUser);
    }

    /**
     * Static shortcut that returns null while no member is loaded.
     */
    public static Long getLoggedInMemberID()
    {
        HLMember loggedInUser = UserProfileMan.getInstance().getLoggedInUser();
        return null != loggedInUser ? loggedInUser.getMemberid() : null;
    }

    /**
     * After logout the type reads as -1, so this returns false.
     */
    public boolean isLoggedUserFromFacebook()
    {
        Integer loginType = sharedPreferences().getInt(UD_LOGIN_TYPE_KEY, -1);

        assert -1 != loginType;

        return loginType == UD_LOGIN_TYPE_VAL_FB;
    }

    /**
     * Returns true while no member is loaded, so callers are not asked to pick interests before
     * the member's data arrives.
     */
    public boolean hasSelectedInterest()
    {
        return null == loggedInUser ? true : InterestsMan.getInstance().hasSelectedInterest(loggedInUser.getInterests());
    }
}
