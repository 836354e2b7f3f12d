/*
 * Shows a dialog form that either creates a new account or edits the current member's profile,
 * using edit mode when a member was passed in its arguments. Submitting validates the fields,
 * waits for a location, posts the form to the server, then uploads any chosen profile picture. It
 * ends by either refreshing the stored member and closing the form, or logging the new user in and
 * opening the interests screen. A waiting dialog is kept up across that chain until a result or
 * error is shown. Photo selection runs through a camera or gallery pick and then a square crop,
 * and the result is held in ImageProfileMan, whose bitmap is both shown here and uploaded later.
 */
package com.ralvotec.heyletsapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.camera.CropImageIntentBuilder;
import com.android.volley.Request;
import com.google.android.gms.location.LocationListener;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.events.UserLoggedIn;
import com.ralvotec.heyletsapp.managers.AppsFlyerMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.ImageProfileMan;
import com.ralvotec.heyletsapp.managers.LocalNotificationCoordinator;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.MemberMan;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.util.ExifUtil;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.noveogroup.android.log.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends DialogFragment implements Constants {

    /**
     * Request code for the camera or gallery pick; onActivityResult tells it apart from
     * REQUEST_CROP_PICTURE by value, so the two must stay different.
     */
    public static final int RESULT_TAKE_PHOTO = 3;
    private static final int REQUEST_CROP_PICTURE = 9;

    @InjectView(R.id.action_bar) ActionBar mActionBar;
    @InjectView(R.id.member_image) RoundedImageView mMemberImage;
    @InjectView(R.id.first_name) EditText mFirstName;
    @InjectView(R.id.last_name) EditText mLastName;
    @InjectView(R.id.email) EditText mEmail;
    @InjectView(R.id.password) EditText mPassword;
    @InjectView(R.id.birth) TextView mBirth;
    @InjectView(R.id.gender) TextView mGender;
    @InjectView(R.id.bio) EditText mBio;
    @InjectView(R.id.terms) TextView mTerms;

    /**
     * Member being edited; null means a new sign-up, and most branches below switch on this:
     * endpoint, parameter names, password handling and the closing step.
     */
    private HLMember mMember;

    /**
     * Parsed body of the sign-up or edit response, kept so uploadProfilePicture can read the new
     * user's token and openInterestSelector can pass it to UserProfileMan.
     */
    private JSONObject userInfo;

    /**
     * Stores the member under the "member" key that onCreate reads back; passing null gives a new
     * sign-up form.
     */
    public static SignUpFragment instantiate(HLMember member) {
        final SignUpFragment signUpFragment = new SignUpFragment();
        final Bundle args = new Bundle();
        args.putParcelable("member", member);
        signUpFragment.setArguments(args);
        return signUpFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mMember = getArguments().getParcelable("member");
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogAnimation);

        // Registers for bus events such as UserLoggedIn; the matching unregister is in
        // onDestroyView.
        MainApplication.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sign_up, container, false);
        init(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the injected view fields are null, which is why the crop result handler
        // checks mMemberImage before using it.
        ButterKnife.reset(this);
        MainApplication.getBus().unregister(this);
        Mixpanel.getInstance().track("Edit_User_Info_Closed");
    }

    /**
     * Must run after inflation: ButterKnife.inject fills the view fields and wires the click
     * methods, and everything below uses those fields.
     */
    private void init(View root) {
        ButterKnife.inject(this, root);

        FontMan.setLight(mFirstName, mLastName, mEmail, mPassword, mBirth, mGender, mBio);
        FontMan.setRealRegular(mTerms);

        mActionBar.setTitle(R.string.sign_up_title, R.style.ActionBarTitleLargeOrange);
        mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().onBackPressed();
            }
        });
        mActionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // terms underline
        SpannableString content = new SpannableString(getString(R.string.sign_up_terms));
        // The underline starts at character offset 8 of the terms string and runs to its end, so
        // that resource text must be at least that long.
        content.setSpan(new UnderlineSpan(), 8, content.length(), 0);
        mTerms.setText(content);

        // Focusing the password field clears it so a fresh one can be typed; leaving it empty in
        // edit mode restores the cached password, so an untouched field submits the cached value
        // unchanged.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Read on every focus change so the latest cached password is used.
                String password = UserProfileMan.getInstance().getCachedPassword();

                if (hasFocus && mPassword != null) {
                    mPassword.setText("");
                } else if (mMember != null && mPassword != null && mPassword.getText().length() == 0 && password != null) {
                    mPassword.setText(password);
                }
            }
        });

        fillForm();
    }

    /**
     * Only valid forms reach sendSignUp; otherwise formIsValid has already shown the reason.
     */
    private void submit() {
        if (formIsValid()) {
            sendSignUp();
        }
    }

    /**
     * Edit mode copies the member into the form and marks birth and gender as selected, which
     * formIsValid treats as filled; sign-up mode only shows a photo already picked, if any.
     */
    private void fillForm() {
        if (mMember != null) {
            mActionBar.setTitle(R.string.edit, R.style.ActionBarTitleLargeOrange);
            if (mMember.getImgId() > 0) {
                ImageMan.displayImage(mMember.getImgId(), ImageMan.ImageSize.LARGE, mMemberImage, R.drawable.no_profile_picture);
            } else {
                mMemberImage.setImageResource(R.drawable.no_profile_picture);
            }
            mFirstName.setText(mMember.getName());
            mLastName.setText(mMember.getSurname());
            mEmail.setText(mMember.getEmail());
            mBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(mMember.getBirthDate()));
            mBirth.setTextColor(Color.BLACK);
            mBirth.setSelected(true);
            // Sex 1 shows the male string and any other value the female string; sendSignUp maps
            // the text back, male to "1" and anything else to "2".
            mGender.setText(getString(mMember.getSex() == 1 ? R.string.male : R.string.female));
            mGender.setTextColor(Color.BLACK);
            mGender.setSelected(true);
            mBio.setText(mMember.getBio());
            // When isLoggedUserFromFacebook is true the field is disabled and holds 24 asterisks,
            // a length that passes the 5 to 50 check in formIsValid; sendSignUp sends no password
            // parameters for such users.
            if (UserProfileMan.getInstance().isLoggedUserFromFacebook() == true) {
                mPassword.setEnabled(false);
                mPassword.setText("************************");
            } else {
                if (UserProfileMan.getInstance().getCachedPassword() != null) {
                    mPassword.setText(UserProfileMan.getInstance().getCachedPassword());
                }
            }
        } else {
            if (ImageProfileMan.getInstance().getProfileImageBitmap() != null) {
                mMemberImage.setImageBitmap(ImageProfileMan.getInstance().getProfileImageBitmap());
            } else {
                mMemberImage.setImageResource(R.drawable.no_profile_picture);
            }
        }

        Mixpanel.getInstance().track(mMember != null ? "Edit_User_Info_Viewed" : "Sign_Up_User_Info_Viewed");
    }

    /**
     * Checks fields in form order and stops at the first problem, focusing that field where it can
     * and showing its message; returns true only when every check passes. Birth and gender are
     * judged by their selected state, not their text, because that state is set only when a value
     * was picked or filled in.
     */
    private boolean formIsValid() {
        if (mFirstName.getText().length() == 0) {
            mFirstName.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_first_name_missing);
        } else if (mLastName.getText().length() == 0) {
            mLastName.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_last_name_missing);
        } else if (mEmail.getText().length() == 0) {
            mEmail.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_email_missing);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()) {
            mEmail.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_email_wrong);
        } else if (mPassword.getText().length() == 0) {
            mPassword.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_email_password_missing);
        } else if (mPassword.getText().length() < 5 || mPassword.getText().length() > 50) {
            mPassword.requestFocus();
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_email_password_char_count);
        } else if (!mBirth.isSelected()) {
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_birth_missing);
        } else if (!mGender.isSelected()) {
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_gender_missing);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Shows the waiting dialog, then builds and sends the request only when LocationMan reports a
     * location, so form values are read at that moment, not when submit was pressed.
     */
    private void sendSignUp() {
        if (UserProfileMan.getInstance().isLoggedUserFromFacebook() == true) {
            Mixpanel.getInstance().track("User_Edited_Profile");
            Mixpanel.getInstance().peopleIncrement("User_Edit_Profile_Count", 1);
        } else {
            if (UserProfileMan.getLoggedInMemberID() == null) {
                Mixpanel.getInstance().track("Sign_Up_Begun");
            }
        }

        Util.hideKeyboard(mFirstName);

        MessageMan.getInstance().showWaitingDialog();

        // One-element array lets the anonymous listener record the new password; it stays null
        // unless an edit sends one, and is cached only after the server accepts the edit.
        final String[] newPassword = new String[1];

        LocationMan.getInstance().getLocation(new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // A new sign-up sends "surname" and "password" to the members endpoint; an edit
                // sends "lastName", "memberId" and, when possible, "oldPassword" and "newPassword"
                // to the edit endpoint.
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
                    add(new BasicNameValuePair("newPeopleIndicator", mMember == null ? "1" : "0"));
                    add(new BasicNameValuePair("maritalStatus", "SingleNotLooking"));
                    add(new BasicNameValuePair("enterprise", "0"));
                    add(new BasicNameValuePair("firstName", mFirstName.getText().toString()));
                    add(new BasicNameValuePair(mMember == null ? "surname" : "lastName", mLastName.getText().toString()));
                    add(new BasicNameValuePair("email", mEmail.getText().toString()));

                    if (UserProfileMan.getInstance().isLoggedUserFromFacebook() == false) {
                        if (mMember == null) {
                            add(new BasicNameValuePair("password", mPassword.getText().toString()));
                        } else {
                            // A password change is sent only when a cached password exists to act
                            // as the old one; without it no password parameters go out.
                            if (UserProfileMan.getInstance().getCachedPassword() != null
                                && UserProfileMan.getInstance().isLoggedUserFromFacebook() == false) {

                                add(new BasicNameValuePair("oldPassword", UserProfileMan.getInstance().getCachedPassword()));
                                add(new BasicNameValuePair("newPassword", mPassword.getText().toString()));

                                newPassword[0] = mPassword.getText().toString();
                            }
                        }
                    }

                    // Sent as the displayed yyyy-MM-dd text, the format both fillForm and
                    // DatePickerFragment write.
                    add(new BasicNameValuePair("birthDate", mBirth.getText().toString()));
                    // Coordinates come from LocationMan's getters rather than from the location
                    // argument.
                    add(new BasicNameValuePair("lat", "" + LocationMan.getInstance().getLatitude()));
                    add(new BasicNameValuePair("lon", "" + LocationMan.getInstance().getLongitude()));
                    add(new BasicNameValuePair("buildNumber", "18"));
                    // Compares with the localized male string: picking the male item sends "1",
                    // picking female sends "2".
                    add(new BasicNameValuePair("gender", mGender.getText().toString().equals(getString(R.string.male)) ? "1" : "2"));
                    // An empty bio is left out of the request.
                    if (mBio.getText().length() > 0) {
                        add(new BasicNameValuePair("bio", mBio.getText().toString()));
                    }
                    if (mMember != null) {
                        add(new BasicNameValuePair("memberId", "" + mMember.getMemberid()));
                    }
                }};

                Request request = NetworkMan.getInstance().getRequest(mMember == null ? "members" : "administration/members/edit", paramsList, Request.Method.POST, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            userInfo = new JSONObject(response);

                            // Only status "Valid" moves on to the photo upload; another status
                            // hides the dialog and shows the server's message, and an unparsable
                            // response or missing key lands in the catch with the generic error.
                            if (userInfo.getString("status").equals("Valid")) {
                                if (newPassword[0] != null) {
                                    UserProfileMan.getInstance().updateCachedPassword(newPassword[0]);
                                }

                                // The waiting dialog stays up here; the upload and
                                // openInterestSelector steps hide it later.
                                uploadProfilePicture();

                                LocalNotificationCoordinator.scheduleFindExpertsAlert();
                            } else {
                                MessageMan.getInstance().hideWaitingDialog();
                                MessageMan.getInstance().showMessage(userInfo.getString("message"), getString(R.string.app_name));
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

                NetworkMan.getInstance().executeRequest(request);
            }
        });
    }

    /**
     * With no picked bitmap the upload is skipped and the flow goes straight to
     * openInterestSelector. Otherwise the token comes from the sign-up response for a new user or
     * from UserProfileMan for an edit, and stays empty if the response lacks userToken.
     */
    private void uploadProfilePicture() {
        if (ImageProfileMan.getInstance().getProfileImageBitmap() == null) {
            openInterestSelector();

            return;
        }

        String token = "";

        if (mMember == null) {
            try {
                token = userInfo.getString("userToken");
            } catch (JSONException e) {
            }
        } else {
            token = UserProfileMan.getInstance().getUserToken();
        }

        final String finalToken = token;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {{
            add(new BasicNameValuePair("userToken", finalToken));
        }};

        // The encoded bitmap is sent as the request body next to the token parameter.
        byte[] encodedImage = Util.encodeImage(ImageProfileMan.getInstance().getProfileImageBitmap());

        Request request = NetworkMan.getInstance().getRequest("images", Request.Method.POST, paramsList, encodedImage, new Callback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);

                    // On success the returned image id is stored on the logged-in member and
                    // saved, when both exist; an exception while saving falls into the catch and
                    // leads to the retry prompt.
                    if (json.getString("status").equals("Valid")) {
                        HLMember member = UserProfileMan.getInstance().getLoggedInUser();
                        if (member != null && json.has("imgId")) {
                            member.setImgId(json.getLong("imgId"));
                            DatabaseManager.getMemberDao().update(member);
                        }
                        openInterestSelector();
                    } else {
                        // Rejected, unparsable and failed uploads all lead to the retry prompt.
                        askRetryUploadPhoto();
                    }
                } catch (Exception e) {
                    askRetryUploadPhoto();
                }
            }

            @Override
            public void onError(Throwable error) {
                askRetryUploadPhoto();
            }
        });

        NetworkMan.getInstance().executeRequest(request);
    }

    /**
     * Hides the waiting dialog while asking; yes shows it again and repeats the whole upload, no
     * skips the photo and moves on to openInterestSelector.
     */
    private void askRetryUploadPhoto() {
        MessageMan.getInstance().hideWaitingDialog();

        new AlertDialog.Builder(MainActivity.getInstance())
                .setTitle(R.string.app_name)
                .setMessage(R.string.sign_up_photo_retry)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MessageMan.getInstance().showWaitingDialog();
                        uploadProfilePicture();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openInterestSelector();
                    }
                }).show();
    }

    /**
     * Final step of submission. In edit mode it reloads the member from the server, stores it as
     * the logged-in user and in the database, asks the profile page to refresh and closes this
     * form. In sign-up mode it logs the new user in from the response plus the typed email and
     * password, and on success closes this form and opens the interests screen.
     */
    private void openInterestSelector() {
        try {
            if (mMember != null) {
                MemberMan.fetchMemberInfoForID(mMember.getMemberid(), false, new NetworkMan.CompletionCallback() {

                    @Override
                    public void onResponse(Object responseObject, Throwable error) {
                        // A null response skips the update, yet the dialog is still hidden and the
                        // form closed, and the refresh event carries the user already stored.
                        if(responseObject != null){
                            UserProfileMan.getInstance().setLoggedInUser((HLMember)responseObject);
                            try {
                                DatabaseManager.getMemberDao().createOrUpdate((HLMember) responseObject);
                            } catch (SQLException e) {
                                Log.e(e);
                            }
                        }

                        MessageMan.getInstance().hideWaitingDialog();
                        MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));
                        MainActivity.getInstance().popFragment(SignUpFragment.this);
                    }
                });
            } else {
                HashMap<String, Object> metaData = new HashMap<>();
                metaData.put("email", mEmail.getText().toString());
                metaData.put("password", mPassword.getText().toString());
                // The listener is set before processLoggedUserInfoAndMeta runs, so it is in place
                // whenever the login result is reported.
                UserProfileMan.getInstance().setUserProfileManListener(new UserProfileMan.UserProfileManListener() {
                    @Override
                    public void loginSucceededWithValue(HLMember loggedInUser) {
                        super.loginSucceededWithValue(loggedInUser);
                        AppsFlyerMan.getInstance().trackEvent("AFEventSignUp", "Manual", "");
                        MessageMan.getInstance().hideWaitingDialog();
                        MainActivity.getInstance().popFragment(SignUpFragment.this);
                        MainActivity.getInstance().prepareUIAfterLogin();
                        MainActivity.getInstance().setTabBarVisibility(View.VISIBLE);
                        MainActivity.getInstance().addFragment(InterestsFragment.instantiate(false), false);
                    }

                    @Override
                    public void loginFailedWithError(Throwable errorResponseObj) {
                        super.loginFailedWithError(errorResponseObj);
                        // On a failed login the form stays open and shows the generic error.
                        MessageMan.getInstance().hideWaitingDialog();
                        MessageMan.getInstance().showErrorMessage(R.string.sign_up_error);
                    }
                });
                UserProfileMan.getInstance().processLoggedUserInfoAndMeta(userInfo, metaData);
            }
        } catch (Exception e) {
            MessageMan.getInstance().showErrorMessage(R.string.sign_up_error);
        }
    }

    // events

    @OnClick(R.id.birth)
    void selectBirthDate() {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @OnClick(R.id.gender)
    void selectGender() {
        // Index 0 is female and 1 is male; the picked text is what sendSignUp later compares with
        // the male string.
        final CharSequence[] items = {getString(R.string.female), getString(R.string.male)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sign_up_gender_hint);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                mGender.setText(items[item]);
                mGender.setTextColor(Color.BLACK);
                // Selected state is what formIsValid checks to know a gender was chosen.
                mGender.setSelected(true);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @OnClick(R.id.terms)
    void openTerms() {
        new TermsAndConditionsFragment().show(getFragmentManager(), null);
    }

    /**
     * Inner, non-static class, so onDateSet can write straight into the enclosing fragment's
     * mBirth.
     */
    @SuppressLint("ValidFragment")
    public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // The picker opens on today's month and day, 13 years back.
            int year = c.get(Calendar.YEAR) - 13;
            int month = c.get(Calendar.MONTH); // Note: zero based!
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * month arrives zero-based as Calendar expects, so it is set unchanged; the time of day
         * stays the current one, which the date-only format drops.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            Date birthDate = new Date(calendar.getTimeInMillis());
            mBirth.setText(new SimpleDateFormat("yyyy-MM-dd").format(birthDate));
            mBirth.setTextColor(Color.BLACK);
            // Marks the field as filled for formIsValid.
            mBirth.setSelected(true);
        }
    }

    @OnClick(R.id.member_image)
    void selectPhoto() {
        // Index 0 is camera and 1 is gallery; both use RESULT_TAKE_PHOTO, and onActivityResult
        // tells them apart by whether the result carries a data URI.
        final CharSequence[] items = {getString(R.string.photo_from_camera), getString(R.string.photo_from_gallery)};

        new AlertDialog.Builder(getActivity())
            .setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            SignUpFragment.this.takePhoto(true, RESULT_TAKE_PHOTO);
                            break;
                        case 1:
                            SignUpFragment.this.takePhoto(false, RESULT_TAKE_PHOTO);
                            break;
                        default:
                            break;
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Builds either a capture intent or an openable image GET_CONTENT intent and starts it only if
     * some activity can handle it. For the camera a file is created first and registered with
     * ImageProfileMan so the result handler can find the photo; if that file can't be made a toast
     * is shown and nothing starts.
     */
    public void takePhoto(boolean fromCamera, int requestCode) {
        Intent photoPickerIntent;
        if (fromCamera) {

            photoPickerIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        } else {

            photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (photoPickerIntent.resolveActivity(this.getActivity().getPackageManager()) != null) {
            if (fromCamera) {
                File photoFile = null;
                try {
                    photoFile = ImageProfileMan.getInstance().createImageFile(false);
                } catch (IOException e) {}
                if (photoFile != null) {
                    ImageProfileMan.getInstance().setmCameraFile(photoFile);
                    photoPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    com.ralvotec.heyletsapp.util.Log.d("photoFile null");
                    Toast.makeText(getActivity(), getString(R.string.photo_error), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            getActivity().startActivityForResult(photoPickerIntent, requestCode);
        }
    }

    /**
     * Takes a pick result into a crop request, and the crop result into the profile bitmap.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		if (requestCode == RESULT_TAKE_PHOTO) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The cropped output file is created and registered before cropping so the
					// crop step and the later cleanup use the same path.
					File temCroppedOutputFile = ImageProfileMan.getInstance().createImageFile(true);
					ImageProfileMan.getInstance().setmCroppedFile(temCroppedOutputFile);

					final int size = getActivity().getResources().getDimensionPixelSize(R.dimen.profile_image_size);
					// Asks for a 1:1 crop scaled to size by size pixels, size being the profile
					// image dimension, written to the cropped file.
					CropImageIntentBuilder cropImage = new CropImageIntentBuilder(1, 1, size, size, Uri.fromFile(temCroppedOutputFile));

					// A gallery pick returns a content URI and is cropped directly; a camera shot
					// carries no data URI because it was written to the camera file.
					if (data != null && data.getData() != null) {
						cropImage.setSourceImage(data.getData());
					} else {
						FileOutputStream out = null;
						try {
							// The camera photo is resized with 1000 by 1000 bounds, passed through
							// ExifUtil.rotateBitmap with the file's path, and written back over
							// the same file as JPEG at quality 80. Any failure, out-of-memory
							// included, is ignored and the crop still runs on the file as it
							// stands.
							Bitmap resizedBitmap = Util.resizeBitmap(ImageProfileMan.getInstance().getmCameraFile(), 1000, 1000);
							Bitmap rotatedBitmap = ExifUtil.rotateBitmap(ImageProfileMan.getInstance().getmCameraFile().getAbsolutePath(), resizedBitmap);

							out = new FileOutputStream(ImageProfileMan.getInstance().getmCameraFile());
							rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

							resizedBitmap.recycle();
							rotatedBitmap.recycle();

							com.ralvotec.heyletsapp.util.Log.d("done");
						} catch (Exception e) {
						} catch (OutOfMemoryError e) {
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (Exception e) {}
							}
						}

						cropImage.setSourceImage(Uri.fromFile(ImageProfileMan.getInstance().getmCameraFile()));
					}

					cropImage.setScale(true);
					Intent intent = cropImage.getIntent(getActivity());
					getActivity().startActivityForResult(intent, REQUEST_CROP_PICTURE);
				} catch (Exception e) {
					// A failure while preparing the crop removes the temporary cropped file and
					// shows the photo error.
					ImageProfileMan.getInstance().deleteTempImages(ImageProfileMan.getInstance().getmCroppedFile());

					Toast.makeText(getActivity(), getString(R.string.photo_error), Toast.LENGTH_LONG).show();
				}
			} else {
				// A cancelled or failed pick shows the error and removes the cropped temp file.
				Toast.makeText(getActivity(), getString(R.string.photo_error), Toast.LENGTH_LONG).show();

				ImageProfileMan.getInstance().deleteTempImages(ImageProfileMan.getInstance().getmCroppedFile());
			}
		} else if (requestCode == REQUEST_CROP_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {
				// The cropped file is decoded into the shared profile bitmap that fillForm and
				// uploadProfilePicture read; the file itself is deleted afterwards.
				Bitmap bitmap = BitmapFactory.decodeFile(ImageProfileMan.getInstance().getmCroppedFile().getAbsolutePath());

				ImageProfileMan.getInstance().setProfileImageBitmap(bitmap);

				// The view may already be reset if the form was closed while cropping.
				if (mMemberImage != null) {
					mMemberImage.setImageBitmap(ImageProfileMan.getInstance().getProfileImageBitmap());
					mMemberImage.invalidate();
				}

				ImageProfileMan.getInstance().deleteTempImages(ImageProfileMan.getInstance().getmCroppedFile());
			} else {
				ImageProfileMan.getInstance().deleteTempImages(ImageProfileMan.getInstance().getmCroppedFile());
			}
		} else {
			// Other request codes get the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}

    }

    /**
     * A login reported on the bus closes this dialog.
     */
    @Subscribe
    public void userLoggedIn(UserLoggedIn userLoggedIn) {
        dismiss();
    }
}
