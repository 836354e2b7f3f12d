/*
 * Sends comment operations for experiences to the server through NetworkMan and mirrors their
 * results in the local ORMLite comment table. A new comment is inserted locally first and then
 * posted, and the server reply decides whether the row is marked posted with a server commentId or
 * marked failed. Fetched comments are parsed and merged into the table on a background AsyncTask,
 * reusing rows that share a commentId and filling in experience and member links. Delete and
 * report pass their outcome to the same two-argument completion callback, where a null error means
 * success.
 */
package com.ralvotec.heyletsapp.remote;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLComment;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.j256.ormlite.dao.Dao;
import com.noveogroup.android.log.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentManager  {

	/**
	 * Inserts the comment locally before posting so it exists even if the network call fails. A
	 * missing user or experience is only logged, but a failed insert ends here with the error and
	 * nothing is posted. The completion is called without a null check.
	 */
	public static void commentOnExperience(Long experienceID, String body, final NetworkMan.CompletionCallback completion) {
		HLComment comment = new HLComment();
		comment.setBody(body);
		comment.setExperienceId(experienceID);
		comment.setCreated(new Date());
		comment.setModified(new Date());
		comment.setShouldBeDeleted(0); // for the field to exist
		HLMember member = UserProfileMan.getInstance().getLoggedInUser();
		if (member == null) {
			Log.e("Error fetching logged in user");
		} else {
			comment.setMember(member);
		}

		try {
			HLExperience experience = (HLExperience) DatabaseManager.getExperienceDao().queryForId(experienceID);
			comment.setExperience(experience);
		} catch (SQLException e1) {
			Log.e(e1);
		}
		try {
			DatabaseManager.getCommentDao().create(comment);
		} catch (SQLException e) {
			completion.onResponse(comment,e);
			Log.e(e);
			return; // DB is broken
		}

		postComment(comment,completion);
	}

	public static void fetchCommentsForExperience(final Long experienceID, final Integer resultCount, final Integer page,
			final NetworkMan.CompletionCallback completion) {
		// The assert only runs when assertions are enabled; otherwise a null id fails at toString
		// while the path map is built.
		assert experienceID != null;
		Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/comments/getCommentsForExperience/:experienceid",
				new HashMap<String, String>() {{ put("experienceid", experienceID.toString()); }},
				new ArrayList<NameValuePair>() {{
					add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
					// Missing paging values default to 30 results and page 1. For example,
					// experience 5 with a null count and page 2 requests
					// getCommentsForExperience/5 with resultCount 30 and pageNumber 2.
					add(new BasicNameValuePair("resultCount", resultCount != null ? resultCount.toString() : "30"));
					add(new BasicNameValuePair("pageNumber", page != null ? page.toString() : "1"));
				}}, new Callback() {

					@Override
					public void onResponse(final String response) {
						// use async task for database related jobs
						new AsyncTask<Void, Void, List<HLComment>>() {
							@Override
							protected List<HLComment> doInBackground(Void... params) {
								// Parsing and storing both run here, off the main thread. A parse
								// failure leaves comments null, so nothing is stored and null is
								// returned.
								List<HLComment> comments = null;
								try {
									comments = HLComment.createListWithJSONString(response);
								} catch (IOException e) {
									Log.e(e);
									if (completion != null) {
										completion.onResponse(null, e);
									}
								}

								if (comments != null) {
									storeCommentsToDB(comments);
								}

								return comments;
							}

							@Override
							protected void onPostExecute(List<HLComment> result) {
								// Runs after doInBackground and hands the parsed list, or null, to
								// the caller with no error.
								if (completion != null)
									completion.onResponse(result, null);
							}
						}.execute();
					}

					@Override
					public void onError(Throwable error) {
						if (completion != null)
							completion.onResponse(null, error);
					}

				});
		NetworkMan.getInstance().executeRequest(request);
	}

	/**
	 * Merges each server comment into the local table. A database error on one comment is logged
	 * and the loop moves on to the next.
	 */
	private static void storeCommentsToDB(List<HLComment> comments) {
		for (HLComment comment : comments) {
			try {
				// A missing modified time falls back to the created time.
				if (comment.getModified() == null) {
					comment.setModified(comment.getCreated());
				}

				// A comment with neither posted nor failed set is treated as posted at its created
				// time.
				if (comment.getPosted() == null && comment.getFailed() == null) {
					comment.setPosted(comment.getCreated());
				}

				// reuse an already stored comment with the same commentId
				HLComment storedComment = (HLComment) DatabaseManager.getCommentDao().queryBuilder().where()
					.eq("commentId", comment.getCommentId()).queryForFirst();
				// When a row with the same server commentId is already stored, only its body is
				// refreshed and that row is saved instead. So commentId 42 stored as local row 7
				// updates row 7 rather than adding a second row.
				if (storedComment != null) {
				    storedComment.setBody(comment.getBody());
				    comment = storedComment;
				}

				// populate the experience
				DatabaseManager.getCommentDao().createOrUpdate(comment);
				// Attaches the experience found by experienceId when the comment has none yet.
				if (comment.getExperienceId() != null && comment.getExperience() == null) {
					HLExperience experience = (HLExperience) DatabaseManager.getExperienceDao().queryBuilder().where()
							.eq("id", comment.getExperienceId()).queryForFirst();
					if (experience != null) {
						comment.setExperience(experience);
					}
				}

				// populate the member
				if (comment.getMemberId() != null && comment.getMember() == null) {
					// A member already in the table is attached and saved right away. Otherwise
					// the member is fetched from the server and attached later in the callback.
					HLMember member = DatabaseManager.getMemberDao().queryForId(comment.getMemberId());
					if (member != null) {
						comment.setMember(member);
						DatabaseManager.getCommentDao().update(comment);
					} else {
						// Member is not in DB yet
						final Long memberId = comment.getMemberId();
						final HLComment finalComment = comment;
						MemberMan.fetchMemberInfoForID(comment.getMemberId(),
								false, new NetworkMan.CompletionCallback() {

									@Override
									public void onResponse(Object responseObject,
											Throwable error) {
										// Only a response whose class is exactly HLMember is
										// accepted; anything else is logged as corrupted.
										if (error == null) { // successfully
															 // fetched
											if (responseObject.getClass().equals(
													HLMember.class)) { // the
																	   // response is
																	   // right
												HLMember member = (HLMember) responseObject;
												try {
													// Reloads the stored row before setting the member,
													// so the update writes the current row values plus
													// the member link.
													DatabaseManager.getCommentDao().refresh(finalComment);
													finalComment.setMember(member);
													DatabaseManager.getCommentDao().update(finalComment);
												} catch (SQLException exception) {
													Log.e(exception);
												}
											} else { // the response is corrupted
												Log.e("Error fetching member with id: "
														+ memberId + " response:"
														+ responseObject);
											}
										} else { // failed to fetch
											Log.e("Error fetching member with id: "
													+ memberId + " error:" + error);
										}
									}
								});
					}
				}
			} catch (SQLException ex) {
				Log.e(ex);
			}

		}
	}

	/**
	 * Sends the comment body to the server and records the outcome on the local row. The comment
	 * needs a non-null experienceId to build the path, and cBody is left out when the body is
	 * null.
	 */
	public static void postComment(final HLComment comment, final NetworkMan.CompletionCallback completion) {
		Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/comments/addCommentToExperience/:experienceid",
				new HashMap<String, String>() {{ put("experienceid", comment.getExperienceId().toString()); }},
				new ArrayList<NameValuePair>() {{
					add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
					if (comment.getBody() != null) {
						add(new BasicNameValuePair("cBody", comment.getBody()));
					}
				}}, Request.Method.POST,
				new Callback() {

					// A failure sets failed to now and clears posted, so the row shows only the
					// failed state, and then saves it.
					private void handlePostFailure() {
						comment.setFailed(new Date());
						comment.setPosted(null);
						updateCommentInDB();
					}

					private void updateCommentInDB() {
						try {
							DatabaseManager.getCommentDao().update(comment);
						} catch (SQLException ex) {
							Log.e(ex);
						}
					}

					@Override
					public void onResponse(String response) {
						Log.d(response);
						JSONObject responseObj = null;
						String statusMessage = null;
						boolean isSuccessfulPost = true;

						// the request actually succeed
						try {
							responseObj = new JSONObject(response);
							statusMessage = responseObj.getString("status");
							// Any status other than Valid, or a reply that is not valid JSON, is
							// treated as a failed post.
							if (statusMessage == null || !statusMessage.equals("Valid")) {
								isSuccessfulPost = false;
							}
						} catch (JSONException e) {
							Log.e(e);
							isSuccessfulPost = false;
						}
						if (!isSuccessfulPost) {
							handlePostFailure();
							completion.onResponse(comment, new Throwable("Failed adding comment: " + statusMessage));
							return;
						}

						try {
							// A reply such as status Valid with result [42] gives the comment
							// server id 42, sets posted to now, clears failed and saves the row.
							JSONArray commentIds = responseObj.getJSONArray("result");
							assert(1 == commentIds.length());
							if (commentIds.length() > 0) {
								Long commentId = commentIds.getLong(0);
								comment.setCommentId(commentId);
								comment.setPosted(new Date());
								comment.setFailed(null);
								updateCommentInDB();
								completion.onResponse(comment, null);
							}
						} catch (JSONException e) {
							handlePostFailure();
							completion.onResponse(comment, new Throwable("Failed adding comment: " + statusMessage));
							Log.e(e);
						}
					}

					@Override
					public void onError(Throwable error) {
						// A network error takes the same failure path as a rejected post before
						// the caller is told.
						Log.e(error);
						handlePostFailure();
						if (completion != null)
							completion.onResponse(comment, error);
					}

				});
		NetworkMan.getInstance().executeRequest(request);
	}

	/**
	 * After the server accepts the DELETE, the local comment is found by its server commentId, not
	 * its local key. It is then dropped from its member's comments and deleted from the table.
	 */
	public static void deleteComment(final Long commentID, final NetworkMan.CompletionCallback completion) {
		assert commentID != null;
		Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/comments/deleteComment/:commentid",
				new HashMap<String, String>() {{ put("commentid", commentID.toString()); }},
				new ArrayList<NameValuePair>() {{
					add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
				}}, Request.Method.DELETE, new Callback() {

					@Override
					public void onError(Throwable error) {
						if (completion != null) {
							completion.onResponse(null, error);
						}
					}

					@Override
					public void onResponse(String response) {
						// If no stored comment has this commentId, there is nothing to remove.
						try {
							// remove the comment and the reference to it from its member
							Dao<HLComment, Integer> commentsDao = DatabaseManager.getCommentDao();
							HLComment comment = commentsDao.queryBuilder().where().eq("commentId", commentID).queryForFirst();
							HLMember member = comment != null ? comment.getMember() : null;
							if (member != null) {
								member.getComments().remove(comment);
							}
							DatabaseManager.getCommentDao().delete(comment);
						} catch (SQLException e) {
							Log.e(e);
							if (completion != null) {
								completion.onResponse(null, e);
							}
						}

						if (completion != null) {
							completion.onResponse(null, null);
						}
					}
				});
		NetworkMan.getInstance().executeRequest(request);
	}

	/**
	 * Sends a PUT report and maps the reply to the callback. Valid gives a null error, and any
	 * other status becomes the error message. A null status falls back to the localized
	 * comment_unknown_err_reporting string.
	 */
	public static void reportComment(final Long commentID, final NetworkMan.CompletionCallback completion) {
		assert commentID != null;
		Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/comments/reportComment/:commentid",
				new HashMap<String, String>() {{ put("commentid", commentID.toString()); }},
				new ArrayList<NameValuePair>() {{
					add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
				}}, Request.Method.PUT, new Callback() {

					@Override
					public void onError(Throwable error) {
						Log.e(error);
						if (completion != null) {
							completion.onResponse(null, error);
						}
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							if (jsonResponse.getString("status") == null || !jsonResponse.getString("status").equals("Valid")) {
								String errMessage = jsonResponse.getString("status");
								if (errMessage == null) {
									errMessage = MainApplication.getContext().getString(R.string.comment_unknown_err_reporting);
								}
								if (completion != null) {
							    		completion.onResponse(null, new Throwable(errMessage));
								}
							} else if (completion != null) {
								completion.onResponse(null, null);
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks a status is passed on as the
							// error.
							Log.e(e);
							if (completion != null) {
						    		completion.onResponse(null, e);
							}
						}
					}
				});
		NetworkMan.getInstance().executeRequest(request);
	}

}
