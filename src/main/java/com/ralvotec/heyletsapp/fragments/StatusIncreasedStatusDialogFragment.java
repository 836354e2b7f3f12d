/*
 * Shows a dialog that loads the signed-in member's current status and lets them share it through
 * FacebookMan. Once the activity is created, refreshUser reloads the member and stores it in
 * UserProfileMan and the local database. getRank then requests the status metadata using that
 * refreshed member's token, id and status name. The response fills the image URL, blurb, caption,
 * status and title fields, updates the action bar title, blurb and icon, and makes the share view
 * visible. A network or parsing failure on either request goes to handleError, which toasts and
 * dismisses.
 */
package com.ralvotec.heyletsapp.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.flurry.android.FlurryAgent;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Share fragment. Share your current reward status with your friends
 */

public class StatusIncreasedStatusDialogFragment extends DialogFragment {
    /**
     * The view injector fills these when ButterKnife.inject runs, and ButterKnife.reset in
     * onDestroyView sets them to null, so they are usable only while the view exists.
     */
    @InjectView(R.id.action_bar) ActionBar mActionBar;
    @InjectView(R.id.status_icon)ImageView mStatusIcon;
    @InjectView(R.id.blurb) TextView mBlurb;
    @InjectView(R.id.share) TextView mShare;

    /**
     * Only a parsed status response in getRank sets these; until then they are null.
     */
    private String mImageUrl;
    private String mBlurbText;
    private String mStatus;
    private String mCaption;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle has to run before the dialog is built, so it is called in onCreate rather than
        // in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dialog_status_increased, container, false);
        init(root);
        ButterKnife.inject(this,root);
        return root;
    }

    private void init(View root) {
        // Injected here first because the lines below use mBlurb, mShare and mActionBar straight
        // away.
        ButterKnife.inject(this,root);

        FontMan.setRealRegular(mBlurb,mShare);

        // The title starts as a waiting string and is replaced with the status name when getRank's
        // response arrives.
        mActionBar.setTitle(R.string.just_a_sec, R.style.ActionBarTitleLargeOrange);
        mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the request chain: refreshUser calls getRank only on success, because getRank
        // reads the member that refreshUser stores.
        refreshUser();

        Mixpanel.getInstance().track("Status_Share_Screen_Opened", new HashMap<String, Object>() {
            {
                // Concatenating with an empty string turns the member id into a String for the
                // event property.
                put("memberId", "" + UserProfileMan.getLoggedInMemberID());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the injected views are null, which is the case the comment inside getRank's
        // response handler describes.
        ButterKnife.reset(this);
    }

    @OnClick(R.id.share) void share(){
        // Sends whatever the last status response stored; caption, image URL and blurb are still
        // null if no response has been parsed.
        FacebookMan.getInstance().shareRankStatus(mCaption,mImageUrl,mBlurbText);

        FlurryAgent.logEvent("Status_Screen_Share");
        Mixpanel.getInstance().track("Status_Share_Screen_Shared", new HashMap<String, Object>() {
            {
                put("memberId", "" + UserProfileMan.getLoggedInMemberID());
            }
        });
    }



    // =================================================================================================================
    // Network
    // =================================================================================================================

    private void refreshUser(){
        MemberMan.fetchMemberInfoForID(UserProfileMan.getLoggedInMemberID(), false, new NetworkMan.CompletionCallback() {
            @Override
            public void onResponse(Object responseObject, Throwable error) {
                if (error != null)
                    handleError();
                else {
                    // On a non-error response the object is cast directly to HLMember.
                    HLMember me = (HLMember) responseObject;
                    // This has to happen before getRank, which reads the token, id and status from
                    // getLoggedInUser.
                    UserProfileMan.getInstance().setLoggedInUser(me);

                    try {
                        // Stores the refreshed member locally. A SQLException here is caught, and
                        // getRank still runs.
                        DatabaseManager.getMemberDao().createOrUpdate(me);
                    }
                    catch (SQLException e) {

                    }
                    getRank();

                }
            }
        });
    }

    private void getRank(){
        // The double brace creates an anonymous ArrayList subclass whose initializer adds all
        // three parameters at construction.
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
            add(new BasicNameValuePair("memberId", "" + UserProfileMan.getInstance().getLoggedInUser().getMemberid()));
            add(new BasicNameValuePair("memberStatusName", UserProfileMan.getInstance().getLoggedInUser().getStatus()));
        }};

        // onResponse receives the response as a String and parses it as JSON; onError receives the
        // request failure.
        Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/statusMetaForUser", null, paramsList, new Callback() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // All five values come from the nested rankMeta object. getString throws if
                    // any key is absent, which sends control to the catch below and then to
                    // handleError.
                    jsonResponse = jsonResponse.getJSONObject("rankMeta");

                    mImageUrl = jsonResponse.getString("image");
                    mBlurbText = jsonResponse.getString("blurb");
                    mStatus = jsonResponse.getString("statusName");
                    mTitle= jsonResponse.getString("title");
                    mCaption = jsonResponse.getString("caption");

                    // These calls use injected views and getActivity(); if the response arrives
                    // after the view is destroyed, the views are null, the call throws, and
                    // handleError runs, which then finds the dialog closed and does nothing.
                    mActionBar.setTitle(mStatus);
                    mBlurb.setText(mBlurbText);
                    Picasso.with(getActivity()).load(mImageUrl).into(mStatusIcon);
                    mStatusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // Made visible only after all five values have been parsed and the views
                    // updated.
                    mShare.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    handleError();
                    return;
                }
            }

            @Override
            public void onError(Throwable error) {
                // A failed status request ends in the same toast-and-dismiss path as a response
                // that fails to parse.
                handleError();
            }
        });

        // Nothing is sent until the request is handed to NetworkMan here.
        NetworkMan.getInstance().executeRequest(request);
    }


    /**
     * Also used when parsing fails, so one error toast covers both the network and the response
     * failures. A reply that arrives after the dialog was closed has nothing left to report to.
     */
    private void handleError(){
        // The isAdded check also keeps getActivity() from being null when the toast is built.
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.profile_load_error,Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }


}
