/*
 * Pages through the wishlisters of one experience from the server, ten at a time, and also sends
 * like and unlike requests for an experience. Each page is parsed on a background thread, merged
 * into the database through WishlistersCacheMan, and then the full list is read back from that
 * cache on the main thread. The list shown to callers is always the cache's view of the
 * experience, never the raw page. mActualPage, mIsLoading and mAllItemsLoaded carry the paging
 * state from one load call to the next. Callers that start over call reset, which sets the page
 * back to the first one.
 */
package com.ralvotec.heyletsapp.managers;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.LikeCountChange;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLWishlisterItem;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WishlistersMan {

    /**
     * load replaces the :experienceid placeholder with mExperienceId.
     */
    private static final String WISHLISTERS_URL = "V2/experiences/:experienceid/wishlisters";

    /**
     * initFromCache replaces this list as a whole, so its order is the cache's order: the
     * logged-in member first, then ascending member id.
     */
    private List<HLWishlisterItem> mWishlisters = new ArrayList<HLWishlisterItem>();

    private String mSearchText;

    private boolean mIsLoading = false;
    private boolean mAllItemsLoaded = false;
    /**
     * One-based here, while the server expects zero-based pages. load sends this value minus one.
     */
    private int mActualPage = 1;

    long mExperienceId;

    public WishlistersMan(long experienceId) {
        this.mExperienceId = experienceId;
    }

    /**
     * Returns true when the cache already holds rows, so a caller can show them before any network
     * load.
     */
    public boolean initFromCache() {

        mWishlisters = WishlistersCacheMan.getInstance().getCachedList(mExperienceId);

        return mWishlisters.size() > 0;
    }

    public int getCount() {
        return mWishlisters.size();
    }

    public HLWishlisterItem getItem(int position) {
        return mWishlisters.get(position);
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    public boolean isAllItemsLoaded() {
        return mAllItemsLoaded;
    }

    public void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    public void setActualPage(int page) {
        this.mActualPage = page;
    }

    /**
     * Clears the current list in place and restarts paging at page 1. mIsLoading is not touched.
     */
    public void reset() {
        mWishlisters.clear();
        mActualPage = 1;
        mAllItemsLoaded = false;
    }

    public void load(final ExperienceLoadEvents loadResult) {
        // The flag is true only for the first page, which lets the listener tell a fresh load
        // apart from appending more rows.
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            // For example, mActualPage 3 sends page=2, with 10 results per page.
            add(new BasicNameValuePair("page", String.valueOf(mActualPage - 1))); //starts from zero
            add(new BasicNameValuePair("resultCount", String.valueOf(10)));
        }};

        String url = WISHLISTERS_URL.replace(":experienceid", "" + mExperienceId);

        Request request = NetworkMan.getRequestToPathWithParams(url, null,
                paramsList, new Callback() {
                    @Override
                    public void onResponse(final String response) {
                        // Parsing and the cache writes run in doInBackground. onPostExecute runs
                        // on the main thread, so list reloads and listener calls happen there.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                Boolean succeeded = false;
                                try {
                                    WishlistersJsonDataHolder
                                            dataHolder = new ObjectMapper().readValue(response,
                                            WishlistersJsonDataHolder.class);

                                    // A non-empty page is merged into the cache; on success the
                                    // whole cached list is reloaded on the main thread that reads
                                    // it, so mWishlisters grows to all pages seen so far, sorted by
                                    // member id.
                                    if(dataHolder.mHLWishlisters != null && dataHolder.mHLWishlisters.size() > 0){
                                        WishlistersCacheMan.getInstance().saveWishlisterList(dataHolder.mHLWishlisters, mExperienceId);
                                    }

                                    // A full page of 10 means more may follow, while 7 items or a
                                    // missing list marks the end. When the total is an exact
                                    // multiple of 10, one extra request returns an empty page, and
                                    // that sets the flag.
                                    mAllItemsLoaded = dataHolder.mHLWishlisters == null
                                            || dataHolder.mHLWishlisters.size() < 10;

                                    succeeded = true;

                                } catch (Exception e) {
                                    // Any exception, including a malformed or empty response, ends
                                    // up here and makes the task report failure.
                                    Log.e("Wishlister list (" + mExperienceId + ") json parse error!!", e);
                                }

                                return succeeded;
                            }


                            @Override
                            protected void onPostExecute(Boolean success) {
                                mIsLoading = false;
                                if (success) {
                                    initFromCache();
                                    // The flag is checked before the increment, so it describes
                                    // the page that just loaded.
                                    loadResult.onLoadSuccess(mActualPage == 1);
                                    // The page advances only on success, so a failed page is
                                    // requested again with the same number.
                                    mActualPage++;
                                } else {
                                    loadResult.onLoadError(mActualPage == 1);
                                }
                            }

                        }.execute();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e("Wishlisters list (" + mWishlisters + ") response error!!", error);
                        // This is a network failure, so no background task runs and the page stays
                        // the same.
                        mIsLoading = false;
                        loadResult.onLoadError(mActualPage == 1);
                    }
                });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Only the "wishlisters" array is read. Other response fields are ignored instead of failing
     * the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class WishlistersJsonDataHolder {
        @JsonProperty("wishlisters")
        public List<HLWishlisterItem> mHLWishlisters;
    }

    /**
     * Posts to the like or the unlike path depending on the flag. The callback is called on a
     * "Valid" status or on a transport error. Any other status, or a response that cannot be
     * parsed, only shows a message through handleError.
     */
    public void likeExperience(final HLExperience experience, final boolean like, final Callback callback) {

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
        }};

        String urlTemplate = "EN/100/SYD/experiences/:experienceid/like";
        if (!like) {
            urlTemplate = "EN/100/SYD/experiences/:experienceid/unlike";
        }
        String url = urlTemplate.replace(":experienceid", "" + experience.getId());

        Request request = NetworkMan.getRequestToPathWithParams(url, null,
                paramsList, Request.Method.POST, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            String status = jObj.getString("status");
                            if (status.equals("Valid")) {

                                // The caller is told first, before the analytics events and the
                                // count updates that follow.
                                callback.onResponse(response);

                                FlurryAgent.logEvent(like ? "Experience_Liked" : "Experience_Unliked");

                                Mixpanel.getInstance().peopleIncrement(like ? "Experience_Wishlist_Count" : "Experience_UnWishlist_Count", 1);
                                AppsFlyerMan.getInstance().trackEvent("AFExperienceWishlist", "Success", true);

                                // The user's count is adjusted by one locally instead of being
                                // fetched again, so 5 likes followed by an unlike gives 4. If any
                                // step from here throws, the outer catch shows the default error
                                // even though the callback already ran.
                                int likeCount = UserProfileMan.getInstance().getLoggedInUser().getLikeCount();
                                likeCount += (like ? 1 : -1);
                                UserProfileMan.getInstance().getLoggedInUser().setLikeCount(likeCount);
                                try {
                                    // A failed save is ignored, so the in-memory count and the
                                    // profile refresh event still go out.
                                    DatabaseManager.getMemberDao().createOrUpdate(UserProfileMan.getInstance().getLoggedInUser());
                                } catch (Exception e) {

                                }
                                MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));

                                // The experience object itself is not changed. The new count, for
                                // example 12 becoming 13, reaches listeners only through the
                                // LikeCountChange event.
                                long expLikeCount = experience.getLikeCount();
                                expLikeCount += (like ? 1 : -1);
                                MainApplication.getBus().post(new LikeCountChange(experience.getId(), expLikeCount, like));

                            } else {
                                // If "message" or "code" is missing, the JSON getters throw and
                                // the outer catch shows the default message instead.
                                String errorMessage = jObj.getString("message");
                                long errorCode = jObj.getLong("code");

                                handleError(errorMessage, errorCode);
                            }
                        } catch (Exception e) {
                            handleError("", 0);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The callback hears about the failure before the default error message is
                        // shown.
                        callback.onError(error);
                        handleError("", 0);
                    }
                });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Error codes are checked before the message text, and the text must match exactly. For
     * example, code 403000000 shows the "already" message whatever the text says, and an empty
     * message with code 0 falls through to the default.
     */
    private void handleError(String message, long errorCode){
        int errorMessageCode = R.string.experience_like_error_default;
        if(errorCode == 403000000L){ // already liked
            errorMessageCode = R.string.experience_like_error_already;
        } else if(errorCode == 407000000L){ // not liked yet
            errorMessageCode = R.string.experience_like_error_not_yet;
        } else if(message.equals("Can't like an experience you created.")){
            errorMessageCode = R.string.experience_like_error_own;
        }

        MessageMan.getInstance().showMessage(errorMessageCode, R.string.experience_like_error_title);
    }

}
