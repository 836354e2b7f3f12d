/*
 * Pages through one member's followers or a similar list, twenty members per request, for a list
 * screen. load fetches the current page and parses it in a background AsyncTask, which also
 * records new members and follow relationships locally when the owner is cached. The page is then
 * added on the main thread before mActualPage advances. mIsLoading and mAllItemsLoaded tell
 * callers when another page may be requested, and reset or setActualPage move the paging position.
 */
package com.ralvotec.heyletsapp.managers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.interfaces.ExperienceLoadEvents;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.noveogroup.android.log.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowMan {
    private List<HLMember> mMembers = new ArrayList<>();
    private boolean mIsLoading = false;
    private boolean mAllItemsLoaded = false;
    /**
     * The next page to request, starting at 1. It advances only after a page is added, so a failed
     * page is requested again on the next load.
     */
    private int mActualPage = 1;
    private Long mMemberId;
    /**
     * Used both as the last path segment and as the JSON key under memberInfo, e.g. followers.
     */
    private String mType;
    private String mSearchText;


    /**
     * mMemberId picks whose list is fetched and which cached member is treated as the owner of the
     * relationships.
     */
    public FollowMan(Long mMemberId, String type) {
        this.mMemberId = mMemberId;
        this.mType = type;
    }

    public int getCount() {
        return mMembers.size();
    }

    public HLMember getItem(int position) {
        return mMembers.get(position);
    }

    public boolean ismIsLoading() {
        return mIsLoading;
    }

    public boolean isAllItemsLoaded() {
        return mAllItemsLoaded;
    }

    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    public void setActualPage(int mActualPage) {
        this.mActualPage = mActualPage;
    }

    /**
     * Goes back to page 1 and clears the end flag; the next successful load replaces the list when
     * it adds page 1.
     */
    public void reset() {
        mMembers.clear();
        mActualPage = 1;
        mAllItemsLoaded = false;
    }

    /**
     * The first-page flag passed to every callback is mActualPage == 1 at the moment of that call.
     */
    public void load(final ExperienceLoadEvents loadResult) {
        loadResult.onLoadStart(mActualPage == 1);
        mIsLoading = true;

        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("vDeleted", "0"));
            add(new BasicNameValuePair("page", String.valueOf(mActualPage)));
            add(new BasicNameValuePair("resultCount", String.valueOf(20)));
            add(new BasicNameValuePair("lastUpdated", ""));

            if (!TextUtils.isEmpty(mSearchText)) {
                add(new BasicNameValuePair("searchString", mSearchText));
            }
        }};


        // The owner is read from the local table before the request. If it is absent or the read
        // fails, the members are still listed but no relationships are recorded.
        HLMember theMember = null;
        try {
            theMember = DatabaseManager.getMemberDao().queryForId(mMemberId);
        } catch (SQLException e) {
            Log.e(e);
        }

        final HLMember finalMember = theMember;

        Request request =
                NetworkMan.getRequestToPathWithParams("EN/100/SYD/members/" + mMemberId + "/" + mType, null, paramsList, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        new AsyncTask<Void, Void, List<HLMember>>() {
                            @Override
                            protected List<HLMember> doInBackground(Void... params) {
                                List<HLMember> result;
                                try {
                                    ObjectMapper mapper = new ObjectMapper();
                                    JsonNode rootNode = mapper.readTree(response).get("memberInfo").get(mType);
                                    HLMember[] members = mapper.treeToValue(rootNode, HLMember[].class);
                                    result = Arrays.asList(members);

                                    // A short page marks the end: 13 members gives true, while
                                    // exactly 20 gives false, so one more request is needed to
                                    // reach true.
                                    mAllItemsLoaded = members.length < 20;

                                    if (finalMember != null) {
                                        for (HLMember member : members) {
                                            if (member.getMemberid() != null) {

                                                // Existing rows are left as they are; only unknown
                                                // members are inserted.
                                                HLMember dbMember = DatabaseManager.getMemberDao().queryForId(member.getMemberid());
                                                if (dbMember == null) {
                                                    DatabaseManager.getMemberDao().createOrUpdate(member);
                                                }

                                                // For followers, each listed member becomes a
                                                // follower of the owner; for any other type, the
                                                // owner becomes a follower of each listed member.
                                                if (mType.equals("followers")) {
                                                    LocalRelationshipMan.getInstance().addMemberToFollowers(member, finalMember);
                                                } else {
                                                    LocalRelationshipMan.getInstance().addMemberToFollowers(finalMember, member);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("Follow list (" + mType + ") json parse error!!", e);
                                    // Any parse or database error, including a missing memberInfo
                                    // node, discards the whole page and reports an error.
                                    result = null;
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(List<HLMember> result) {
                                mIsLoading = false;
                                if (result != null) {
                                    // The page is added here, on the main thread that reads the
                                    // list. Page 1 replaces the list, so a reload after reset()
                                    // drops the old results.
                                    if (mActualPage == 1) {
                                        mMembers.clear();
                                    }
                                    mMembers.addAll(result);
                                    loadResult.onLoadSuccess(mActualPage == 1);
                                    mActualPage++;
                                } else {
                                    loadResult.onLoadError(mActualPage == 1);
                                }
                            }
                        }.execute();


                    }

                    @Override
                    public void onError(Throwable error) {
                        // A network failure leaves mActualPage unchanged, so retrying load asks
                        // for the same page.
                        Log.e("Follow list (" + mType + ") response error!!", error);
                        mIsLoading = false;
                        loadResult.onLoadError(mActualPage == 1);
                    }
                });
        NetworkMan.getInstance().executeRequest(request);
    }
}
