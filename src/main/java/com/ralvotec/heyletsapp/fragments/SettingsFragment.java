/*
 * Builds the settings screen: a two-column grid of option tiles, an app version label and a
 * delete-account button, with taps leading to navigation, Facebook linking or account actions.
 * onCreate registers a local broadcast receiver, and onDestroy unregisters it. onCreateView
 * injects the views and lays out the grid from kTableItems, and tile taps go through
 * setUpOptionClickListener into onOptionClicked. The Facebook tile is kept in viewFacebookLink so
 * the receiver, the unlink callback and the grid setup can recolour it when the link state
 * changes. Account deletion and unlinking both show the shared waiting dialog and hide it in each
 * of their callbacks.
 */
package com.ralvotec.heyletsapp.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.interfaces.ActionBarSetter;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.LoadingView;
import com.ralvotec.heyletsapp.view.ViewSettingsOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements ActionBarSetter {

    @InjectView(R.id.tableSettings)
    TableLayout tableSettings;

    @InjectView(R.id.textViewAppVersion)
    TextView textViewAppVersion;

    @InjectView(R.id.buttonDeleteAccount)
    TextView buttonDeleteAccount;

    @InjectView(R.id.action_bar)
    ActionBar actionBar;

    @InjectView(R.id.loading_view)
    LoadingView mLoading;

    // When this broadcast is received, update the facebookLinkView according to state
    BroadcastReceiver broadcastFBAuthChangeHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared by string, so this name must match the one added to the
            // filter in onCreate exactly, or the tile never refreshes.
            if (intent.getAction().equals("FACEBOOK_AUTH_TOKEN_CHANGED")) {
                updateFacebookLinkView();
            }
        }
    };

    // Holds the facebookLink item, so it can be updated upon linking/unlinking
    ViewSettingsOption viewFacebookLink;

    /**
     * Immutable pair of resource ids handed to ViewSettingsOption.prepare when a tile is built.
     */
    public static class SettingItemParameters {
        // String id for the option's title
        public final int itemTitleId;
        // Icon resource id for building the option's view
        public final int itemIconId;

        public SettingItemParameters(int itemTitleId, final int itemIconId)
        {
            this.itemTitleId = itemTitleId;
            this.itemIconId = itemIconId;
        }
    }

    /**
     * Maps each option to its title and icon. configureTable looks up every option here, so an
     * option missing from this map would reach prepare with null params. One map is built per
     * fragment instance through an anonymous HashMap subclass.
     */
    final HashMap<SettingOptionEnum, SettingItemParameters> kTableItems = new HashMap<SettingOptionEnum, SettingItemParameters>()
    {
        {
            put(SettingOptionEnum.MY_INTERESTS, new SettingItemParameters(R.string.settings_my_interests, R.drawable.settings_interests));
            put(SettingOptionEnum.CONNECT_FACEBOOK, new SettingItemParameters(R.string.settings_connect_facebook, R.drawable.settings_facebook));
            put(SettingOptionEnum.MY_DETAILS, new SettingItemParameters(R.string.settings_my_details, R.drawable.settings_details));
            put(SettingOptionEnum.NOTIFICATIONS, new SettingItemParameters(R.string.settings_notifications, R.drawable.settings_notifications));
            put(SettingOptionEnum.FEEDBACK, new SettingItemParameters(R.string.settings_feedback, R.drawable.settings_feedback));
            put(SettingOptionEnum.TERMS_CONDITIONS, new SettingItemParameters(R.string.settings_terms_and_conditions, R.drawable.settings_terms));
            put(SettingOptionEnum.LOG_OUT, new SettingItemParameters(R.string.settings_logout, R.drawable.settings_log_out));
        }
    };

    /**
     * Identifies each tile for onOptionClicked. The grid order comes from the array in
     * configureTable, not from this declaration order.
     */
    enum SettingOptionEnum {
        MY_INTERESTS,
        CONNECT_FACEBOOK,
        MY_DETAILS,
        NOTIFICATIONS,
        FEEDBACK,
        TERMS_CONDITIONS,
        LOG_OUT
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here and unregistering in onDestroy ties the receiver to the fragment
        // instance rather than to its view, so recreating the view does not register it twice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FACEBOOK_AUTH_TOKEN_CHANGED");
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(broadcastFBAuthChangeHandler, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must run before setUpActionBar and configureTable, which dereference the injected
        // actionBar and tableSettings fields.
        ButterKnife.inject(this, rootView);

        setUpActionBar();

        configureTable(inflater.getContext());

        textViewAppVersion.setText(Util.getDebugVersionName());
        FontMan.setRegular(buttonDeleteAccount, textViewAppVersion);

        // The loading overlay starts hidden, and nothing else in this class makes it visible.
        mLoading.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager.getInstance returns one process-wide instance, so this unregisters
        // from the same manager onCreate used, before the superclass tears down.
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(broadcastFBAuthChangeHandler);
        super.onDestroy();
    }

    /**
     * if available, sets the facebook icon according to isLinkedToFacebook()
     * else, logs an error
     */
    private void updateFacebookLinkView(){
        // The receiver is registered in onCreate, before onCreateView builds the grid, so a
        // broadcast can arrive while this is still null; the early return covers that case.
        if(viewFacebookLink == null) {
            Log.e("viewFacebookLink should be set up!");
            return;
        }
        // Linked gives a blue circle with a white icon. Not linked gives a white circle with the
        // same icon kTableItems supplied for CONNECT_FACEBOOK.
        if(FacebookMan.getInstance().isLinkedToFacebook()){
            viewFacebookLink.updateCircleBackgroundColor(getResources().getColor(R.color.cmc_blue_facebook));
            viewFacebookLink.updateImageId(R.drawable.settings_facebook_white);
        } else{
            viewFacebookLink.updateCircleBackgroundColor(Color.WHITE);
            viewFacebookLink.updateImageId(R.drawable.settings_facebook);
        }
    }
    /**
     * Place each menu item at its appropriate place in the grid
     */
    private void configureTable(Context context) {

        // Indicates how many columns are filled in the current row
        int itemsInRow = 0;

        // A row is created ahead of each pair but only attached when its first item arrives, so
        // the fresh row made after the final completed pair is never left empty in the table.
        TableRow row = new TableRow(context);
        ViewSettingsOption item = null;
        for (SettingOptionEnum option : new SettingOptionEnum[]{SettingOptionEnum.MY_INTERESTS, SettingOptionEnum.CONNECT_FACEBOOK, SettingOptionEnum.MY_DETAILS, SettingOptionEnum.NOTIFICATIONS, SettingOptionEnum.FEEDBACK, SettingOptionEnum.TERMS_CONDITIONS, SettingOptionEnum.LOG_OUT}) {
            // Add the current row to the table when its first item is placed
            if (itemsInRow == 0) {
                // Adding the row without params makes the TableLayout give it
                // TableLayout.LayoutParams, and the margin cast further down relies on that having
                // happened first.
                tableSettings.addView(row);
            }
            SettingItemParameters params = kTableItems.get(option);

            // Create a new view, prepared for the icon and text
            item = new ViewSettingsOption(context);
            item.prepare(params);

            setUpOptionClickListener(item, option);

            // Each tile is half the screen width, for example 540 px on a 1080 px screen, which
            // gives two columns per row.
            row.addView(item, new TableRow.LayoutParams((Util.getScreenWidth()) / 2, TableRow.LayoutParams.WRAP_CONTENT));

            // Only the CONNECT_FACEBOOK tile is kept, so updateFacebookLinkView can recolour it
            // later.
            if(option.equals(SettingOptionEnum.CONNECT_FACEBOOK))
                viewFacebookLink = item;

            itemsInRow++;

            // With seven options the rows hold MY_INTERESTS and CONNECT_FACEBOOK, MY_DETAILS and
            // NOTIFICATIONS, FEEDBACK and TERMS_CONDITIONS, then LOG_OUT alone, so only the three
            // full rows get these margins.
            if (itemsInRow >= 2) {
                // Apply the vertical margins of the completed row
                ((TableLayout.LayoutParams) row.getLayoutParams()).setMargins(0, getResources().getDimensionPixelSize(R.dimen.settings_items_row_top_margin), 0, getResources().getDimensionPixelSize(R.dimen.settings_items_row_bottom_margin));

                // Start a completely new row
                row = new TableRow(context);
                itemsInRow = 0;
            }
        }
        // Let the last item span both columns
        TableRow.LayoutParams lastRowParams = (TableRow.LayoutParams) item.getLayoutParams();
        // item is the last tile placed, which is LOG_OUT here, and spanning both columns lets it
        // fill its row alone.
        lastRowParams.span = 2;
        item.setLayoutParams(lastRowParams);

        // Sets the Facebook tile's initial colours now that viewFacebookLink has been assigned in
        // the loop.
        updateFacebookLinkView();
    }

    /**
     * The option value is captured in each listener, so every tile reports its own enum value to
     * onOptionClicked.
     */
    private void setUpOptionClickListener(ViewSettingsOption item, final SettingOptionEnum option) {
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionClicked(option);
            }
        });
    }

    private void onOptionClicked(SettingOptionEnum option) {
        // Every case except CONNECT_FACEBOOK and LOG_OUT pushes a new fragment into the current
        // tab through MainActivity. MY_DETAILS passes the logged-in user to SignUpFragment.
        switch (option) {
            case MY_INTERESTS:
                MainActivity.getInstance().pushFragmentInsideTab(InterestsFragment.instantiate(true));
                break;
            case CONNECT_FACEBOOK:
                toggleFacebookLinking();
                break;
            case MY_DETAILS:
                MainActivity.getInstance().pushFragmentInsideTab(SignUpFragment.instantiate(UserProfileMan.getInstance().getLoggedInUser()));
                break;
            case NOTIFICATIONS:
                MainActivity.getInstance().pushFragmentInsideTab(new NotificationsFragment());
                break;
            case FEEDBACK:
                MainActivity.getInstance().pushFragmentInsideTab(new FeedbackFragment());
                break;
            case TERMS_CONDITIONS:
                MainActivity.getInstance().pushFragmentInsideTab(new TermsAndConditionsFragment());
                break;
            case LOG_OUT:
                // Clears the profile session first and then lets MainActivity react, the same
                // order the delete-account success path uses.
                UserProfileMan.getInstance().logout();
                MainActivity.getInstance().onLogout();
                break;
        }
    }

    @Override
    public void setUpActionBar() {
        // Called from onCreateView right after injection, because actionBar is null before then.
        actionBar.setBackgroundResource(R.color.action_bar_background_grey);
        actionBar.setTitle(R.string.settings_screen_title, R.style.ActionBarTitleLargeOrange);
    }

    /** Revokes the Facebook login via a Graph request. */
    private void unlinkFacebook() {

        //display waiting dialog
        MessageMan.getInstance().showWaitingDialog();
        // The callback hides the waiting dialog first, whatever the outcome.
        FacebookMan.getInstance().revokeLogin(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse graphResponse) {
                MessageMan.getInstance().hideWaitingDialog();
                if (graphResponse.getError() != null) {
                    // Logs the Graph error message when one is present and a generic message
                    // otherwise; on either error path the local link state is left unchanged.
                    if (graphResponse.getError() != null && graphResponse.getError().getErrorMessage() != null) {
                        Log.e(graphResponse.getError().getErrorMessage());
                    } else {
                        Log.e("Failed revoking the facebook login");
                    }
                } else {
                    // Only a response without an error clears the local login through
                    // onLoginRevoked.
                    FacebookMan.getInstance().onLoginRevoked();
                }
                // Runs on success and failure alike, so the tile matches whatever
                // isLinkedToFacebook reports afterwards.
                updateFacebookLinkView();
            }
        });
    }

    /**
     * pops an alert, asking if you really want to unlink facebook
     * pops facebook login if not linked yet
     */
    private void toggleFacebookLinking(){
        // When linked, unlinking needs confirmation and Cancel does nothing. When not linked,
        // login starts directly and the tile is not recoloured here.
        if(FacebookMan.getInstance().isLinkedToFacebook()) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(MainActivity.getInstance())
                            .setTitle(R.string.are_you_sure)
                            .setMessage(R.string.about_to_unlink_facebook)
                            .setNegativeButton(R.string.cancel , null)
                            .setPositiveButton(R.string.yes_im_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unlinkFacebook();
                                }
                            });
            builder.create().show();
        } else {
            FacebookMan.getInstance().loginWithFacebook(getActivity());
        }
    }

    @OnClick(R.id.buttonDeleteAccount)
    public void onButtonDeleteAccountPressed(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance())
                .setMessage(R.string.about_to_delete_account)
                .setTitle(R.string.are_you_sure)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setPositiveButton(R.string.yes_im_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The waiting dialog appears only after the user confirms. The POST body
                        // carries the logged-in member's id under memberId.
                        MessageMan.getInstance().showWaitingDialog();
                        List<NameValuePair> data = new ArrayList<NameValuePair>(){{
                            add(new BasicNameValuePair("memberId", UserProfileMan.getInstance().getLoggedInUser().getMemberid().toString()));
                        }};
                        Request request = NetworkMan.getInstance().getRequest("administration/members/delete",
                                data, Request.Method.POST, new Callback(){

                            @Override
                            public void onResponse(String response) {
                                try {
                                    // Hidden before parsing, so a JSONException still leaves the
                                    // dialog closed.
                                    MessageMan.getInstance().hideWaitingDialog();
                                    JSONObject jsonResponse = new JSONObject(response);
                                    // The user is logged out only when the status is "Valid";
                                    // otherwise the account still exists, so the error toast is
                                    // shown and the session is kept.
                                    if (jsonResponse.getString("status") == null || !jsonResponse.getString("status").equals("Valid")) {
                                        Toast.makeText(MainApplication.getContext(), R.string.delete_account_error, Toast.LENGTH_SHORT).show();
                                    } else {
                                        UserProfileMan.getInstance().logout();
                                        MainActivity.getInstance().onLogout();
                                    }
                                } catch (JSONException e) {
                                    // A missing status key or a non-JSON body ends here: the error
                                    // toast is shown and the user stays logged in.
                                    Log.e("Failed to delete account: " + e.toString());
                                    Toast.makeText(MainApplication.getContext(), R.string.delete_account_error, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                // A network failure takes the same route as a rejected status: the
                                // dialog is hidden, the error is logged and shown as a toast, and
                                // the session is kept.
                                MessageMan.getInstance().hideWaitingDialog();
                                Log.e("Failed to delete account: " + error.toString());
                                Toast.makeText(MainApplication.getContext(), R.string.delete_account_error, Toast.LENGTH_SHORT).show();
                            }
                        });

                        NetworkMan.getInstance().executeRequest(request);
                    }
                });
        builder.create().show();
    };
}
