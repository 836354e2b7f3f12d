/*
 * Fetches member profiles, checks auth tokens and sends follow or unfollow requests. Each call
 * builds a request through NetworkMan, queues it, and later reports to a CompletionCallback as
 * (result, error) from Volley's listeners. Member responses are parsed with Jackson into an
 * HLMember. That member is written to the local ORMLite database along with its top-category links
 * and any follow relations whose follower is already cached. On failure, the follow path's
 * callbacks undo the matching change in LocalRelationshipMan.
 */
package com.ralvotec.heyletsapp.remote;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.LocalRelationshipMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLFollowRelation;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.models.HLMember_Category;
import com.j256.ormlite.dao.Dao;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberMan {
	
	/**
	 * Sends a GET to V2/members/<id>. When the body parses but its status is not Valid or it has
	 * no member, createWithJSONString returns null and completion receives (null, null), so
	 * callers must handle a null member without an error.
	 */
	public static void fetchMemberInfoForID(final Long memberID,
											Boolean updatePhoto,
						final NetworkMan.CompletionCallback completion) {
		// Java assert runs only when assertions are enabled; otherwise a null id fails at the
		// toString call in the path map.
		assert memberID != null;
		
		Request request = NetworkMan.getRequestToPathWithParams("V2/members/:memberid",
									new HashMap<String, String>() {{put("memberid", memberID.toString());}},
									null, new Callback() {
			@Override
			public void onResponse(String response) {
				try {
					HLMember member = createWithJSONString(response);
					completion.onResponse(member, null);
				}
				catch (IOException e) {
					Log.e(e);
					completion.onResponse(null, new Throwable ("Failed parsing member data"));
				}
			}

			@Override
			public void onError(Throwable error) {
				completion.onResponse(null, error);
			}
		});

		NetworkMan.getInstance().executeRequest(request);
		
	}

	/**
	 * Sends a PUT with no body to V2/check/<id> and passes the response's usertoken string to
	 * completion.
	 */
	public static void checkAuthToken(String authToken, final Long memberID, final NetworkMan.CompletionCallback completion) {
		assert memberID != null;
		assert completion != null;
		
		Request request = NetworkMan.getRequestToPathWithParams("V2/check/:memberid",
				new HashMap<String, String>() {{put("memberid", memberID.toString());}},
				null, Request.Method.PUT, new Callback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// getString throws JSONException when usertoken is absent, so a missing token
					// reaches completion as an error rather than as a null result.
					String responseInfo = jsonObject.getString("usertoken");
					completion.onResponse(responseInfo, null);
				}
				catch (JSONException e) {
					Log.e(e);
					completion.onResponse(null, e);
				}
			}

			@Override
			public void onError(Throwable error) {
				completion.onResponse(null, error);
			}
		});
		
		NetworkMan.getInstance().executeRequest(request);
		
	}
    
    
	public static void updateFollowMember(final HLMember member,
            								final boolean follow,
						final NetworkMan.CompletionCallback completion) {
		assert member != null;
		if (member == null) {
			Log.e("member is null!");
			return;
		}
		// Completion is first called with (null, null) to signal the start. On success it is not
		// called again; a JSON parse failure or a network error first undoes the local relationship
		// change, then calls it a second time with the error.
		completion.onResponse(null, null); // indicate that the operation has started
		String path;
		// The path carries the EN/100/SYD segments itself, because getRequestToPathWithParams only
		// prefixes the base URL and substitutes :memberid.
		if (follow) {
			path = "EN/100/SYD/followMember/:memberid";
		} else {
			path = "EN/100/SYD/unfollowMember/:memberid";
		}
		Request request = NetworkMan.getRequestToPathWithParams(path,
							new HashMap<String, String>() {{put("memberid", member.getMemberid().toString());}},
							new ArrayList<NameValuePair>() {{add(new BasicNameValuePair(NetworkMan.NUG_KEY_USER_TOKEN, 
									UserProfileMan.getInstance().getUserToken()));}},
             Request.Method.POST, new Callback() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String responseInfo = jsonObject.getString("status");
					// Any status other than Valid is only logged: the local change stays and
					// completion is not called again.
					if (!responseInfo.equals("Valid")) {
						Log.e("unsuccessful following/unfollowing request: " + responseInfo);
					}
				}
				catch (JSONException e) {
					Log.e(e);
					// The undo uses the same follow flag, logged-in user and member as the
					// request.
					LocalRelationshipMan.getInstance().undoRelationshipChange(follow, UserProfileMan.getInstance().getLoggedInUser(), member);
					completion.onResponse(null, e);
				}
			}

			@Override
			public void onError(Throwable error) {
				// first undo whatever it changed while making the network call
				LocalRelationshipMan.getInstance().undoRelationshipChange(follow, UserProfileMan.getInstance().getLoggedInUser(), member);
				// then broadcast the network failure
	        	Intent intentBroadcast = new Intent("RELATIONSHIP_NETWORK_OPERATION_FAILED");
	        	// The member must be Parcelable at run time or this cast throws; receivers of the
	        	// broadcast read it back under this key.
	        	intentBroadcast.putExtra("RELATIONSHIP_NETWORK_OPERATION_MEMBER_KEY", (Parcelable) member);
	    		LocalBroadcastManager.getInstance(MainApplication.getContext())
	    								.sendBroadcast(intentBroadcast);		
				completion.onResponse(null, error);
			}
		});
		NetworkMan.getInstance().executeRequest(request);

	}
	
	/*
	 * JSON parsing
	 */

    public static HLMember createWithJSONString(String jsonStr) throws IOException {
    	// Throws IOException when the text is not JSON. Otherwise, the mapped member is saved and
    	// its category links and follow relations are refreshed before it is returned.
    	HLMember retObj = null;
    	ObjectMapper mapper = new ObjectMapper();
    	JsonNode rootNode = mapper.readTree(jsonStr);
    	// asText("") makes a missing or non-text status compare unequal to "Valid".
    	String statusField = rootNode.path("status").asText("");
    	if (!statusField.equals("Valid"))
    		return retObj;
    	
    	if (rootNode.get("member") == null) {
    		Log.e("No 'member' field");
    		return retObj;
    	}
    	
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mapper.setDateFormat(simpleDateFormat);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The mapper keeps only the last format set, so HLMember date fields are read as
        // yyyy-MM-dd in UTC.
        mapper.setDateFormat(simpleDateFormat);
    	
    	TreeNode memberNode = rootNode.get("member");
        // Only the member subtree is mapped, so status and other root keys never reach HLMember.
        retObj = mapper.treeToValue(memberNode, HLMember.class);
        
        // handle top categories
        ArrayNode arrNodeTopCategories = (ArrayNode)memberNode.get("topCategories");
        // An absent or empty topCategories array leaves the stored links untouched; only a
        // non-empty array replaces them.
        if (arrNodeTopCategories != null && arrNodeTopCategories.size() > 0) {
        	processTopCategories(retObj, mapper, arrNodeTopCategories);
        }
        
        try {
			// A database failure is only logged, and the follower pass still runs with the
			// in-memory member.
			DatabaseManager.getMemberDao().createOrUpdate(retObj);
		} catch (SQLException e) {
			Log.e(e);
		}
        
        processFollowersList(retObj);
        
		return retObj;
    }
    
    /**
     * Replaces the member's category links in two independent steps. A failed delete is logged and
     * the rebuild still runs. The rebuild creates one link per category id found in the local
     * category table and skips unknown ids. Example: ids [4, 9] with only 4 cached yield a single
     * link to category 4. A JSON or SQL error stops the loop but keeps the links already created.
     */
    private static void processTopCategories(HLMember member, ObjectMapper mapper, ArrayNode arrNodeTopCategories) {
	    /*
	     * for now, to handle edits on the top categories,
	     *     first simply delete all top categories on this member and rebuild the set
	     */
    	try {
    		Dao<HLMember_Category, ?> member_CatDao = DatabaseManager.getMember_CategoryDao();
    		int numberOfDeletions = member_CatDao.delete(member_CatDao.queryBuilder().where().eq("member", member).query());
    		Log.d("Removed %d member-category relations", numberOfDeletions);
		} catch (SQLException e) {
			Log.e(e);
		}
    	
		try {
			TopCategory[] topCats = mapper.treeToValue(arrNodeTopCategories, TopCategory[].class);
			for (TopCategory topCat : topCats) {
				Long catId = topCat.getCategoryId();
				HLCategory cat = (HLCategory) DatabaseManager.getCategoryDao().queryForId(catId);
				if (cat != null) {
					HLMember_Category member_Cat = new HLMember_Category(member, cat);
					DatabaseManager.getMember_CategoryDao().createOrUpdate(member_Cat);
				}
			}
		} catch (JsonProcessingException e) {
			Log.e(e);
		} catch (SQLException e) {
			Log.e(e);
		}
    }

    /**
     * Add (in the local cache only) the members who are following this member. Members who already follow this member are silently ignored 
     */
	private static void processFollowersList(HLMember hlMember) {
		// Only adds relations, never removes them. Example: local followers 1 and 2 with remote
		// ids [2, 3, 3] give the set {2, 3}. Only 3 is new, so a relation is created if member 3
		// is cached; otherwise a warning is logged.
		try {
			List<HLMember> localFetchedFollowers = LocalRelationshipMan.getInstance().getFollowers(hlMember);
			Map<Long, HLMember> mapLocalFetchedFollowers = new HashMap<Long, HLMember>();
			
			for (HLMember hlOther : localFetchedFollowers) {
				// Followers without an id are left out of the map, so they never match a remote
				// id.
				if (hlOther != null && hlOther.getMemberid() != null)
					mapLocalFetchedFollowers.put(hlOther.getMemberid(), hlOther);
			}
			
			// for every follower id, check if it's cached in the local map.  If not, we need to add that follow relation
			Set<Long> remoteFetchedFollowerIds = new HashSet<Long>(hlMember.getFollowerMemberIds());
			for (Long remoteFollowId : remoteFetchedFollowerIds) {
				if (!mapLocalFetchedFollowers.containsKey(remoteFollowId)) {
					// this follow relation is not in the local cache
					HLMember otherMember = DatabaseManager.getMemberDao().queryForId(remoteFollowId);
					if (otherMember != null) {
						// An SQL failure ends the whole pass and keeps the relations added before
						// it.
						DatabaseManager.getFollowersDao().create(new HLFollowRelation(hlMember, otherMember));
						Log.d("Added locally a follow relation (" + otherMember.getMemberid() + " -follows-> " + hlMember.getMemberid() + ")");
					}
					else {
						Log.w("Ignoring member " + remoteFollowId + " while processing follow relations because this member is not cached locally");
					}
				}
			}

		} catch (SQLException e) {
			Log.e(e);
		}
	}
    
    
    public static HLMember getMemberByIdFromCache(Long aMemberid) {
    	// Returns null both when no row has this id and when the lookup throws, since every
    	// exception is discarded.
    	HLMember retObj = null;
    	try {
			retObj = DatabaseManager.getMemberDao().queryForId(aMemberid);
		} catch (Exception e) {
		}
    	return retObj;
    }
	
    /*
     * helper classe(s)
     */

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class TopCategory {
    	/**
    	 * Jackson fills these through the annotated setters, and ignoreUnknown skips any other
    	 * keys in each array element; only the id is used for linking.
    	 */
    	Long categoryId;
    	String categoryName;
    	
    	
    	public TopCategory() {}


		@JsonProperty("categoryId")
		public Long getCategoryId() {
			return categoryId;
		}

    	@JsonProperty("categoryId")
    	public void setCategoryId(Long categoryId) {
			this.categoryId = categoryId;
		}

    	@JsonProperty("categoryName")
		public String getCategoryName() {
			return categoryName;
		}

    	@JsonProperty("categoryName")
		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}
    }
}
