/*
 * Keeps one paged list of experiences fetched from the server, along with the filters and paging
 * state that shape the next request. Each load method sends the current page number, a page size
 * of 20, the user token and the device location. The first page replaces the list and later pages
 * append to it, and a page shorter than 20 items marks the end. The response to load is parsed in
 * the network callback and cached by category. The place, member-post and wishlist loads parse on
 * an AsyncTask and merge the page on the main thread. A static lookup stores a single experience
 * in the local database, and delete reports its outcome through the app's event bus.
 */
package com.ralvotec.heyletsapp.managers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.ExperienceDeleted;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperienceMan {

    /**
     * Shared by every load method and by the cache seeding; it is cleared only when page 1 arrives
     * or reset() runs, so items from mixed sources can end up together.
     */
    private List<HLExperience> mExperiences = new ArrayList<>();

    /**
     * Set to true as a load starts and back to false once that load succeeds or fails; nothing
     * here stops a second load while it is true, so callers check ismIsLoading().
     */
    private boolean mIsLoading = false;
    /**
     * Set from the size of the most recent page, so it only tells whether the last page was short.
     */
    private boolean mAllItemsLoaded = false;
    /**
     * The 1-based page the next request will ask for; it only advances after a successful page, so
     * a failed load retries the same page.
     */
    private int mActualPage = 1;
    private String mCategoryName;
    private String mSearchText;
    private Long mMemberId;
    private Boolean mWishlistOnly;
    /**
     * Zero or less means no category filter, because the request adds a category parameter only
     * when this is above zero.
     */
    private Long mCategoryId = 0l;
    private String mCustomId;

    public ExperienceMan(Long memberId, Boolean wishlistOnly){
        this.mMemberId = memberId;
        this.mWishlistOnly = wishlistOnly;
    }

    public ExperienceMan(String categoryName) {
        mCategoryName = categoryName;
    }

    /**
     * categoryId must be a decimal number string, because Long.valueOf throws
     * NumberFormatException for null or any other text.
     */
    public ExperienceMan(String categoryName, String customId, String categoryId, String search) {
        mCategoryName = categoryName;
        mCustomId = customId;
        mCategoryId = Long.valueOf(categoryId);
        mSearchText = search;
    }

    /**
     * Adds cached items to whatever the list already holds instead of replacing it. When a custom
     * id is set, the category cache is skipped and the member branch is tried. Returns true when
     * the list is non-empty afterwards, even if the cache added nothing.
     */
    public boolean initFromCache() {
        // The category-name cache is used only without a custom id; otherwise the member cache
        // needs both member id and wishlist flag set.
        if (mCategoryName != null && mCustomId == null) {
            mExperiences.addAll(ExperienceCacheMan.getInstance().getCachedList(mCategoryName));
        }else if (mMemberId != null && mWishlistOnly != null){
            mExperiences.addAll(ExperienceCacheMan.getInstance().getCachedList(mMemberId, mWishlistOnly));
        }
        return mExperiences.size() > 0;
    }

    public int getCount() {
        return mExperiences.size();
    }

    public List<HLExperience> getItems(){
        return mExperiences;
    }

    public HLExperience getItem(int i) {
        return mExperiences.get(i);
    }

    /**
     * Linear scan that returns the first item whose id equals the given one, or null when none
     * match.
     */
    public HLExperience getItemById(Long id) {

        for (HLExperience experience : mExperiences) {
            if (experience.getId().equals(id)) {
                return experience;
            }
        }
        return null;
    }

    /**
     * Returns 0 both when the id sits at the head of the list and when it is absent, so callers
     * cannot tell these apart. indexOf returns the position of the first element equal to the
     * match.
     */
    public int getItemPositionById(Long id) {

        for (HLExperience experience : mExperiences) {
            if (experience.getId().equals(id)) {
                return mExperiences.indexOf(experience);
            }
        }
        return 0;
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    public boolean isAllItemsLoaded() {
        return mAllItemsLoaded;
    }

    public void setSearchText(String text) {
        mSearchText = text;
    }

    public void setCategoryId(Long categoryId) {
        mCategoryId = categoryId;
    }

    public Long getCategoryId() {
        return mCategoryId;
    }

    public void setActualPage(int page) {
        mActualPage = page;
    }

    /**
     * Restores a fresh first-page state so the next load replaces the list; the filters and the
     * member id are kept.
     */
    public void reset() {
        mExperiences.clear();
        mActualPage = 1;
        mAllItemsLoaded = false;
    }

    /**
     * The listener hears onLoadStart, then either onLoadSuccess or onLoadError, each with true
     * when the page being loaded is page 1.
     */
    public void load(final ExperienceLoadEvents loadResult) {
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        // The anonymous subclass fills the list in its initializer, so the optional parameters
        // appear only when their filter is set.
        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("page", String.valueOf(mActualPage)));
            add(new BasicNameValuePair("resultCount", String.valueOf(20)));
            // With no category name, orderBy is sent as an empty string instead of being left out.
            add(new BasicNameValuePair("orderBy", TextUtils.isEmpty(mCategoryName) ? "" : mCategoryName.toLowerCase()));
            add(new BasicNameValuePair("lat", String.valueOf(LocationMan.getInstance().getLatitude())));
            add(new BasicNameValuePair("lon", String.valueOf(LocationMan.getInstance().getLongitude())));
            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair("searchString", mSearchText));
            }
            if (mCategoryId > 0) {
                add(new BasicNameValuePair("category", String.valueOf(mCategoryId)));
            }
            if (!TextUtils.isEmpty(mCustomId)) {
                add(new BasicNameValuePair("customId", String.valueOf(mCustomId)));
            }
        }};

        Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/getExperiences", null, params, new Callback() {
            @Override
            public void onResponse(final String response) {
                try {
                    ExperiencesJsonDataHolder dataHolder = new ObjectMapper().readValue(response, ExperiencesJsonDataHolder.class);
                    // Example: page 1 returns 20 items, so the list is replaced, all-loaded stays
                    // false and the page becomes 2. Page 2 then returns 7 items, which are
                    // appended for 27 in total; all-loaded becomes true and the page becomes 3.
                    if (mActualPage == 1) {
                        mExperiences.clear();
                    }
                    mExperiences.addAll(dataHolder.mHLExperiences);
                    // The last argument is true only for page 1 with no search text, no category
                    // id and no filter location, so searched or filtered results are never passed
                    // with that flag set.
                    ExperienceCacheMan.getInstance().saveExperienceList(dataHolder.mHLExperiences, mCategoryName, mActualPage == 1 && TextUtils.isEmpty(mSearchText) && mCategoryId == 0l && LocationMan.getInstance().getFilterLocation() == null);
                    mAllItemsLoaded = dataHolder.mHLExperiences.size() < 20;
                    loadResult.onLoadSuccess(mActualPage == 1);
                    // The page advances after the listener runs, so the listener still sees the
                    // number of the page it just received.
                    mActualPage++;

                } catch (Exception e) {
                    // Any failure, whether parsing or otherwise, lands here: the list and page
                    // number stay unchanged and the listener gets an error.
                    Log.e("Experience list (" + mCategoryName + ") json parse error!!", e);
                    loadResult.onLoadError(mActualPage == 1);
                }
                mIsLoading = false;
            }

            @Override
            public void onError(final Throwable error) {
                Log.e("Experience list (" + mCategoryName + ") response error!!", error);
                mIsLoading = false;
                loadResult.onLoadError(mActualPage == 1);
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * The category name must be set because it is lowercased directly for orderBy. The custom id
     * is not sent to this endpoint.
     */
    public void loadForPlaceId(Long placeId, final boolean justTheFirst, final ExperienceLoadEvents loadResult) {
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("page", String.valueOf(mActualPage)));
            // When justTheFirst is set, a single item is requested. The end check still compares
            // against 20, so a 1-item response marks all items as loaded (1 < 20).
            add(new BasicNameValuePair("resultCount", justTheFirst ? "1" : String.valueOf(20)));
            add(new BasicNameValuePair("orderBy", mCategoryName.toLowerCase()));
            add(new BasicNameValuePair("lat", String.valueOf(LocationMan.getInstance().getLatitude())));
            add(new BasicNameValuePair("lon", String.valueOf(LocationMan.getInstance().getLongitude())));
            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair("searchString", mSearchText));
            }
            if (mCategoryId > 0) {
                add(new BasicNameValuePair("category", String.valueOf(mCategoryId)));
            }
        }};

        Request request = NetworkMan.getRequestToPathWithParams(String.format("EN/100/SYD/places/experiences/%d", placeId), null, params, new Callback() {
            @Override
            public void onResponse(final String response) {

                // The JSON is parsed on a background thread, and the results are merged in
                // onPostExecute.
                new AsyncTask<Void, Void, List<HLExperience>>() {
                    @Override
                    protected List<HLExperience> doInBackground(Void... voids) {
                        try {
                            ExperiencesJsonDataHolder dataHolder = new ObjectMapper().readValue(response, ExperiencesJsonDataHolder.class);
                            // This flag is written on the background thread before the page is
                            // merged on the main thread.
                            mAllItemsLoaded = dataHolder.mHLExperiences.size() < 20;
                            return dataHolder.mHLExperiences;
                        } catch (Exception e) {
                            Log.e("Experience list (" + mCategoryName + ") json parse error!!", e);
                        }
                        // A null result is how a parse failure is passed to onPostExecute, which
                        // turns it into a listener error.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<HLExperience> result) {
                        // The page is added to the list here, on the main thread that reads it.
                        mIsLoading = false;
                        if (result != null) {
                            if (mActualPage == 1) {
                                mExperiences.clear();
                            }
                            mExperiences.addAll(result);
                            loadResult.onLoadSuccess(mActualPage == 1);
                            mActualPage++;
                        } else {
                            loadResult.onLoadError(mActualPage == 1);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(final Throwable error) {
                Log.e("Experience list (" + mCategoryName + ") response error!!", error);
                mIsLoading = false;
                loadResult.onLoadError(mActualPage == 1);
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Fetches the posts of the given member, which may differ from the id given to the
     * constructor. No orderBy, category or custom id is sent, only the search text when present.
     */
    public void loadPostsForMember(final Long memberId, final ExperienceLoadEvents loadResult) {
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("page", String.valueOf(mActualPage)));
            add(new BasicNameValuePair("resultCount", String.valueOf(20)));
            add(new BasicNameValuePair("lat", String.valueOf(LocationMan.getInstance().getLatitude())));
            add(new BasicNameValuePair("lon", String.valueOf(LocationMan.getInstance().getLongitude())));
            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair("searchString", mSearchText));
            }
        }};

        Request request = NetworkMan.getRequestToPathWithParams(String.format("EN/100/SYD/experiences/%d", memberId), null, params, new Callback() {
            @Override
            public void onResponse(final String response) {
                new AsyncTask<Void, Void, List<HLExperience>>() {
                    @Override
                    protected List<HLExperience> doInBackground(Void... voids) {
                        try {
                            ExperiencesJsonDataHolder dataHolder = new ObjectMapper().readValue(response, ExperiencesJsonDataHolder.class);
                            mAllItemsLoaded = dataHolder.mHLExperiences.size() < 20;
                            // The page is cached with the flag set to false here, while the
                            // wishlist load passes true; the write happens on the background
                            // thread before the page reaches the list.
                            ExperienceCacheMan.getInstance().savePostsOrWishlist(memberId, dataHolder.mHLExperiences, false);
                            return dataHolder.mHLExperiences;
                        } catch (Exception e) {
                            Log.e("Experience list (" + mCategoryName + ") json parse error!!", e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<HLExperience> result) {
                        mIsLoading = false;
                        if (result != null) {
                            if (mActualPage == 1) {
                                mExperiences.clear();
                            }
                            mExperiences.addAll(result);
                            loadResult.onLoadSuccess(mActualPage == 1);
                            mActualPage++;
                        } else {
                            loadResult.onLoadError(mActualPage == 1);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(final Throwable error) {
                Log.e("Experience list (" + mCategoryName + ") response error!!", error);
                mIsLoading = false;
                loadResult.onLoadError(mActualPage == 1);
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Same flow as the member posts load, against the likedby path, with the cache flag set to
     * true.
     */
    public void loadWishlistForMember(final Long memberId, final ExperienceLoadEvents loadResult) {
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("page", String.valueOf(mActualPage)));
            add(new BasicNameValuePair("resultCount", String.valueOf(20)));
            add(new BasicNameValuePair("lat", String.valueOf(LocationMan.getInstance().getLatitude())));
            add(new BasicNameValuePair("lon", String.valueOf(LocationMan.getInstance().getLongitude())));
            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair("searchString", mSearchText));
            }
        }};

        Request request = NetworkMan.getRequestToPathWithParams(String.format("EN/100/SYD/experiences/likedby/%d", memberId), null, params, new Callback() {
            @Override
            public void onResponse(final String response) {
                new AsyncTask<Void, Void, List<HLExperience>>() {

                    @Override
                    protected List<HLExperience> doInBackground(Void... voids) {

                        try {
                            ExperiencesJsonDataHolder dataHolder = new ObjectMapper().readValue(response, ExperiencesJsonDataHolder.class);
                            mAllItemsLoaded = dataHolder.mHLExperiences.size() < 20;
                            ExperienceCacheMan.getInstance().savePostsOrWishlist(memberId, dataHolder.mHLExperiences, true);
                            return dataHolder.mHLExperiences;
                        } catch (Exception e) {
                            Log.e("Experience list (" + mCategoryName + ") json parse error!!", e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(List<HLExperience> result) {
                        mIsLoading = false;
                        if (result != null) {
                            if (mActualPage == 1) {
                                mExperiences.clear();
                            }
                            mExperiences.addAll(result);
                            loadResult.onLoadSuccess(mActualPage == 1);
                            mActualPage++;
                        } else {
                            loadResult.onLoadError(mActualPage == 1);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(final Throwable error) {
                Log.e("Experience list (" + mCategoryName + ") response error!!", error);
                mIsLoading = false;
                loadResult.onLoadError(mActualPage == 1);
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Appends without checking for duplicates; a later page-1 load clears it again.
     */
    public void addExperience(HLExperience experience) {
        mExperiences.add(experience);
    }

    /**
     * Static and independent of any list. The completion gets either the experience and null, or
     * null and the error, for network and parse failures alike.
     */
    public static void loadExperienceById(final Long experienceId, final NetworkMan.CompletionCallback completion) {
        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("lat", String.valueOf(LocationMan.getInstance().getLatitude())));
            add(new BasicNameValuePair("lon", String.valueOf(LocationMan.getInstance().getLongitude())));
        }};
        // Unlike the list loads, this request sends no page or result count, only the token and
        // the location.
        Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/experience/" + experienceId, null, params, new Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    HLExperience experience = new ObjectMapper().readValue(response, HLExperience.class);
                    try {
                        // The place and member objects are written first, then the experience
                        // itself. Each createOrUpdate inserts the row or updates the existing one.
                        DatabaseManager.getPlaceDao().createOrUpdate(experience.getPlace());
                        DatabaseManager.getMemberDao().createOrUpdate(experience.getMember());
                        DatabaseManager.getExperienceDao().createOrUpdate(experience);
                    } catch (SQLException e) {
                        // storing locally is best effort; the loaded experience is still returned
                    }
                    completion.onResponse(experience, null);


                } catch (Exception e) {
                    completion.onResponse(null, e);
                }

            }

            @Override
            public void onError(final Throwable error) {

                completion.onResponse(null, error);
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Shows a fullscreen loading overlay during the request and hides it on both response and
     * error. The item is not removed from this manager's list here; success is only announced as
     * an ExperienceDeleted event.
     */
    public void delete(final HLExperience experience){
        List<NameValuePair> params = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
        }};

        MainActivity.getInstance().getFullscreenLoading().showLoading(MainActivity.getInstance().getString(R.string.experience_deleting));
        // This uses the instance getRequest form so the HTTP method can be set to DELETE, with a
        // path that differs in shape from the load paths.
        Request request = NetworkMan.getInstance().getRequest("experiences/" + experience.getId(), Request.Method.DELETE, params, null, new Callback() {
            @Override
            public void onResponse(String response) {
                MainActivity.getInstance().getFullscreenLoading().hideLoading();
                try {
                    JSONObject data = new JSONObject(response);
                    // Only the exact status "Valid" counts as success. A missing status makes
                    // getString throw, which leads to the catch block and the error toast.
                    if (data.getString("status") != null &&  data.getString("status").equals("Valid") ){
                        MainApplication.getBus().post(new ExperienceDeleted(experience));
                    }else {
                        Toast.makeText(MainApplication.getContext(), R.string.experience_delete_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("Experience delete json error", e);
                    Toast.makeText(MainApplication.getContext(), R.string.experience_delete_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable error) {
                Log.e("Experience delete server  error", error);
                MainActivity.getInstance().getFullscreenLoading().hideLoading();
                Toast.makeText(MainApplication.getContext(), R.string.experience_delete_error, Toast.LENGTH_SHORT).show();
            }
        });
        NetworkMan.getInstance().executeRequest(request);

    }

    public Long getmMemberId() {
        return mMemberId;
    }

    /**
     * Jackson maps the response's status and experiences keys onto these public fields. If the
     * experiences key is missing, the list stays null, and the size check in the load methods
     * throws, which they report as a load error.
     */
    private static class ExperiencesJsonDataHolder {
        @JsonProperty("status")
        public String status;

        @JsonProperty("experiences")
        public List<HLExperience> mHLExperiences;
    }
}
