/*
 * Keeps the activity feed in memory and in the feed table: cached rows load first, and new items
 * come from the members/activityFeed endpoint. After each response, new feeds are saved and each
 * meta key naming a member or an experience is queued in mMetaTaskList. doTask then resolves these
 * one at a time, from the local database or the network. Only when that queue is empty does it
 * clear mIsLoading and report success to the listener that load stored. setImage and handleFeed
 * read a loaded feed to choose its icon and the screen it opens.
 */
package com.ralvotec.heyletsapp.managers;

import android.util.Pair;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.fragments.ExperienceDetailsFragment;
import com.ralvotec.heyletsapp.fragments.ExperienceListFragment;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.fragments.StatusIncreasedStatusDialogFragment;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLFeed;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.util.Log;
import com.j256.ormlite.stmt.QueryBuilder;
import com.makeramen.roundedimageview.RoundedImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedMan implements Constants {
    /**
     * Re-sorted by HLFeed's own ordering after every load, so getItem positions follow that order;
     * load reads element 0 as its paging anchor.
     */
    private List<HLFeed> mFeeds = new ArrayList<>();
    private boolean mIsLoading = false;
    /**
     * Listener from the latest load call, kept so doTask can report success when the asynchronous
     * lookup chain ends.
     */
    private ExperienceLoadEvents experienceLoadEvents;
    private ExperienceMan experienceMan = new ExperienceMan("");

    /**
     * FIFO queue of (feed, meta key) lookups. Only the head is in flight, and each completion
     * removes index 0 before calling doTask again. load never clears it, so a load made during a
     * running chain appends to the same queue.
     */
    private List<Pair<HLFeed, String>> mMetaTaskList = new ArrayList<>();

    /**
     * Replaces mFeeds with every cached feed, queried newest created first and then re-sorted by
     * HLFeed's own ordering. On SQLException the previous list stays, and the result is true only
     * when the list holds at least one feed.
     */
    public boolean initFromCache() {
        try {
            QueryBuilder<HLFeed, Integer> feedQueryBuilder = DatabaseManager.getFeedDao().queryBuilder();
            feedQueryBuilder.orderBy("created", false);
            mFeeds = feedQueryBuilder.query();
            Collections.sort(mFeeds);
        } catch (SQLException e) {
            Log.e("FeedMan.initFromCache", e);
        }

        return mFeeds.size() > 0;
    }

    public int getCount() {
        return mFeeds.size();
    }

    public HLFeed getItem(int position) {
        return mFeeds.get(position);
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    /**
     * Clears only the in-memory list; queued lookups and stored rows are untouched, and the next
     * load sends timestamp 0.
     */
    public void reset() {
        mFeeds.clear();
    }

    /**
     * Starts an asynchronous fetch of up to 20 feeds relative to the first feed in the list, and
     * refresh picks the direction flag. Success is reported later by doTask, after every meta
     * lookup finishes; parse or network errors clear mIsLoading and call onLoadError.
     */
    public void load(final ExperienceLoadEvents loadResult, final boolean refresh) {
        experienceLoadEvents = loadResult;
        loadResult.onLoadStart(true);
        mIsLoading = true;


        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
            {
                add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
                // The anchor is the first feed's created time in whole seconds, or 0 when the list
                // is empty. For example, 1,700,000,000,999 ms sends 1700000000, because integer
                // division drops the milliseconds.
                add(new BasicNameValuePair("timestamp", "" + (mFeeds.size() == 0 ? "0" : mFeeds.get(0).getCreated().getTime() / 1000)));
                add(new BasicNameValuePair("resultCount", String.valueOf(20)));
                add(new BasicNameValuePair("direction", refresh ? "1" : "0"));
            }
        };

        Request request =
                NetworkMan.getRequestToPathWithParams("EN/100/SYD/members/activityFeed", null, paramsList, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            JsonNode rootNode = mapper.readTree(response).get("result");
                            HLFeed[] feeds = mapper.treeToValue(rootNode, HLFeed[].class);

                            // Feeds that the created check finds already present are skipped
                            // entirely, so they are neither saved again nor queued for lookups.
                            for (HLFeed feed : feeds) {
                                if (!itemExistInTheList(feed)) {
                                    mFeeds.add(feed);
                                    saveFeed(feed);

                                    // Keys are queued in the order profileId, actorId, expId. A
                                    // feed with both profileId and actorId goes through setMember
                                    // twice, so the actorId member is left on it when both lookups
                                    // succeed.
                                    if (feed.getMeta() != null) {
                                        if (feed.getMeta() != null && feed.getMeta().containsKey("profileId")) {
                                            mMetaTaskList.add(Pair.create(feed, "profileId"));
                                        }

                                        if (feed.getMeta() != null && feed.getMeta().containsKey("actorId")) {
                                            mMetaTaskList.add(Pair.create(feed, "actorId"));
                                        }

                                        if (feed.getMeta() != null && feed.getMeta().containsKey("expId")) {
                                            mMetaTaskList.add(Pair.create(feed, "expId"));
                                        }
                                    }
                                }
                            }

                            // Sorted before doTask, so the list is already ordered while lookups
                            // are still pending.
                            Collections.sort(mFeeds);

                            doTask();
                        } catch (Exception e) {
                            Log.e("Feed list json parse error!!", e);
                            mIsLoading = false;
                            loadResult.onLoadError(true);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        Log.e("Feed list response error!!", error);
                        mIsLoading = false;
                        loadResult.onLoadError(true);
                    }
                });
        NetworkMan.getInstance().executeRequest(request);
    }


    /**
     * Linear scan that matches on the string form of created, so two feeds whose created strings
     * are equal count as one item whatever their other fields hold.
     */
    private boolean itemExistInTheList(HLFeed newFeed) {
        boolean found = false;

        for (HLFeed feed : mFeeds) {
            if (newFeed.getCreated().toString().equals(feed.getCreated().toString())) {
                found = true;
                break;
            }
        }


        return found;
    }

    // Resolves the pending meta lookups one at a time; reports success once the queue is empty.
    private void doTask() {
        // The recursion ends here. Each member or experience lookup removes the head and calls
        // back in, so this branch runs once per chain, including when a load queued nothing.
        if (mMetaTaskList.size() == 0) {
            mIsLoading = false;
            experienceLoadEvents.onLoadSuccess(true);
            return;
        }

        // Only the head is dispatched; its key selects which meta value is resolved and whether it
        // names a member or an experience.
        HLFeed feed = mMetaTaskList.get(0).first;
        if (mMetaTaskList.size() > 0 && mMetaTaskList.get(0).second.equals("profileId")) {
            setMember(feed, feed.getMeta().get("profileId"));
        } else if (mMetaTaskList.size() > 0 && mMetaTaskList.get(0).second.equals("actorId")) {
            setMember(feed, feed.getMeta().get("actorId"));
        } else if (mMetaTaskList.size() > 0 && mMetaTaskList.get(0).second.equals("expId")) {
            setExperience(feed, feed.getMeta().get("expId"));
        }
    }

    /**
     * Prefers the local member table and otherwise fetches the member and caches it there.
     * Whatever the outcome, the head task is removed and doTask continues, so one failed lookup
     * only leaves that feed without a member.
     */
    private void setMember(final HLFeed feed, final String memberId) {
        HLMember member = null;

        // A database error leaves member null, so the network path is tried instead.
        try {
            member = DatabaseManager.getMemberDao().queryForId(Long.valueOf(memberId));
        } catch (Exception e) {

        }

        if (member != null) {
            feed.setMember(member);
            saveFeed(feed);
            mMetaTaskList.remove(0);
            doTask();
        } else {
            MemberMan.fetchMemberInfoForID(Long.valueOf(memberId), false, new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object responseObject, Throwable error) {
                    if (error == null && responseObject != null && responseObject instanceof HLMember) {
                        HLMember member = (HLMember) responseObject;
                        try {
                            // A failed cache write is ignored; the fetched member is still
                            // attached and the feed saved.
                            DatabaseManager.getMemberDao().createOrUpdate(member);
                        } catch (SQLException sqle) {
                        }

                        feed.setMember(member);
                        saveFeed(feed);
                        mMetaTaskList.remove(0);
                        doTask();
                    } else {
                        mMetaTaskList.remove(0);
                        doTask();
                    }
                }
            });
        }
    }

    /**
     * Uses the same cache-then-network order as setMember, for the experience named by expId. A
     * fetched experience is attached and the feed saved, but this method does not write the
     * experience to the experience table.
     */
    private void setExperience(final HLFeed feed, final String expId) {
        HLExperience experience = null;

        try {
            experience = (HLExperience) DatabaseManager.getExperienceDao().queryForId(Long.valueOf(expId));
        } catch (Exception e) {

        }

        if (experience != null) {
            feed.setExperience(experience);
            saveFeed(feed);
            mMetaTaskList.remove(0);
            doTask();
        } else {
            experienceMan.loadExperienceById(Long.valueOf(expId), new NetworkMan.CompletionCallback() {
                @Override
                public void onResponse(Object responseObject, Throwable error) {
                    if (error == null && responseObject != null && responseObject instanceof HLExperience) {
                        HLExperience experience = (HLExperience) responseObject;
                        feed.setExperience(experience);
                        saveFeed(feed);
                        mMetaTaskList.remove(0);
                        doTask();
                    } else {
                        mMetaTaskList.remove(0);
                        doTask();
                    }
                }
            });
        }

    }

    /**
     * createOrUpdate lets a feed be saved again after its member or experience is attached,
     * updating the stored row; errors are only logged.
     */
    private void saveFeed(HLFeed feed) {
        try {
            DatabaseManager.getFeedDao().createOrUpdate(feed);
        } catch (Exception e) {
            Log.e("saveFeed", e);
        }
    }

    /**
     * A resolved member always takes priority and shows its image with a border colored from its
     * interests. Otherwise the feed type picks the icon: type 0 with an experience in some
     * category shows that category's image and color, and types with no category fall back to an
     * orange icon through setIconImage.
     */
    public void setImage(HLFeed feed, RoundedImageView icon) {
        if (feed.getMember() != null) {
            ImageMan.displayImage(feed.getMember().getImgId(), ImageMan.ImageSize.LARGE, icon, R.drawable.no_profile_picture);
            int borderColor = InterestsMan.getInstance().getColorKeyByInterestString(feed.getMember().getInterests());
            icon.setBorderColor(borderColor);
        } else {
            switch (feed.getType()) {
                case 0:
                    if (feed.getExperience() != null) {
                        if (feed.getExperience().getCategoryId() != null) {
                            ImageMan.displayCategoryImage(feed.getExperience().getCategoryId(), icon);
                            icon.setBackgroundColor(CategoryColorMan.getInstance().getColor(feed.getExperience().getCategoryId()));
                            icon.setBorderColor(CategoryColorMan.getInstance().getColor(feed.getExperience().getCategoryId().longValue()));
                            // This break skips the logo fallback; a missing experience or category
                            // falls through to it.
                            break;
                        }
                    }
                    setIconImage(icon, R.drawable.hllogo_white);
                    break;
                case 2:
                    setIconImage(icon, R.drawable.following_white);
                    break;
                case 7:
                    setIconImage(icon, R.drawable.trending_white);
                    break;
                case 8:
                    setIconImage(icon, R.drawable.hllogo_white);
                    break;
                case 10:
                    // Type 10 takes its category from the q_catId meta value, parsed as a Long,
                    // and otherwise uses the logo.
                    if (feed.getMeta().containsKey("q_catId")) {
                        Long categoryId = Long.valueOf(feed.getMeta().get("q_catId"));
                        ImageMan.displayCategoryImage(categoryId, icon);
                        icon.setBackgroundColor(CategoryColorMan.getInstance().getColor(categoryId));
                        icon.setBorderColor(CategoryColorMan.getInstance().getColor(categoryId.longValue()));
                        break;
                    }
                    setIconImage(icon, R.drawable.hllogo_white);
                    break;
                case 11:
                    setIconImage(icon, R.drawable.hllogo_white);
                    break;
                default:
                    setIconImage(icon, R.drawable.hllogo_white);
                    break;
            }
        }
    }

    /**
     * Overwrites both background and border with the orange color, replacing any category colors
     * set on this view earlier.
     */
    private void setIconImage(RoundedImageView icon, int imageResId) {
        icon.setImageResource(imageResId);
        icon.setBackgroundResource(R.color.main_orange);
        icon.setBorderColor(icon.getResources().getColor(R.color.main_orange));
    }

    /**
     * Logs the tap with the feed type, then opens a screen. The attached experience comes first,
     * then the attached member's profile, then a target chosen by type; types without a case open
     * nothing.
     */
    public void handleFeed(final int position) {
        final HLFeed feed = mFeeds.get(position);
        Mixpanel.getInstance().trackMixpanelEvent("ActivityFeed", "Nav", "activityCellSelected", new HashMap<String, Object>() {{
            put("activityType", feed.getType());
        }});


        if (feed.getExperience() != null) {
            MainActivity.getInstance().pushFragmentInsideTab(ExperienceDetailsFragment.createInstance(feed.getExperience()));
        } else if (feed.getMember() != null) {
            MainActivity.getInstance().pushFragmentInsideTab(ProfileFragment.newProfileFragment(feed.getMember()));
        } else {

            switch (feed.getType()) {
                case 2:
                    MainActivity.getInstance().pushFragmentInsideTab(ProfileFragment.newProfileFragment(UserProfileMan.getInstance().getLoggedInUser()));
                    break;
                case 8:
                    new StatusIncreasedStatusDialogFragment().show(MainActivity.getInstance().getSupportFragmentManager(), null);
                    break;
                case 10:
                    // The list query is built from meta values, and any missing key is passed on
                    // as null.
                    String customId = feed.getMeta().get("q_customId");
                    String categoryId = feed.getMeta().get("q_catId");
                    String order = feed.getMeta().get("q_order");
                    String search = feed.getMeta().get("q_search");

                    MainActivity.getInstance().pushFragmentInsideTab(ExperienceListFragment.instantiate(order, customId, categoryId, search));
                    break;
                default:
                    break;
            }
        }
    }
}
