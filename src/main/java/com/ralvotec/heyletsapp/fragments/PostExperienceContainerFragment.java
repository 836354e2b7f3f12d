/*
 * Provides the dialog screen where a user adds a new experience or edits an existing one by
 * choosing a place, a category, a photo and a description, then submitting them to the server. The
 * fragment collects those choices in its fields (mPlace or mPlaceDesc, mCategoryId, mImagePath),
 * while its injected views and dialogs display them. submitClick checks them with verifyFields and
 * hands a map of named tasks to the nested Uploader. Uploader sends the place and the image first,
 * tracks tasks in progress and completed as bitmasks, and posts the experience only after every
 * other task has finished, reusing the ids the server returned. The location label comes from a
 * background reverse geocode, and a layout listener slides the photo area away while the soft
 * keyboard is open.
 */
package com.ralvotec.heyletsapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.configuration.CategoryMapping;
import com.ralvotec.heyletsapp.database.DatabaseManager;
import com.ralvotec.heyletsapp.events.RefreshProfilePage;
import com.ralvotec.heyletsapp.interfaces.SelectPlaceEvent;
import com.ralvotec.heyletsapp.managers.AppsFlyerMan;
import com.ralvotec.heyletsapp.managers.CategoryColorMan;
import com.ralvotec.heyletsapp.managers.FontMan;
import com.ralvotec.heyletsapp.managers.ImageMan;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.MessageMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Util;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.ExperienceDescriptionView;
import com.ralvotec.heyletsapp.view.PickerView;
import com.noveogroup.android.log.Log;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostExperienceContainerFragment extends DialogFragment {

    /**
     * this is used to determine UI mode: if a non-null arg is given,
     * this will be a fragment for editing experience
     */
    private static final String PARAM_EXPERIENCE = ExperienceListFragment.class.getName() + ".PARAM_EXPERIENCE";

    /**
     * These fields are filled by ButterKnife.inject in init and set back to null by
     * ButterKnife.reset in onDestroyView, so they can only be used while the view exists.
     */
    @InjectView(R.id.action_bar) ActionBar mActionBar;
    @InjectView(R.id.placeButton) Button mPlaceButton;
    @InjectView(R.id.textViewNear) TextView textViewNear;
    @InjectView(R.id.textViewLocationName) TextView textViewLocationName;
    @InjectView(R.id.imageViewRightArrow) ImageView imageViewRightArrow;
    @InjectView(R.id.layoutChangeLocation) LinearLayout layoutChangeLocation;
    @InjectView(R.id.experience_description) ExperienceDescriptionView mDescription;
    @InjectView(R.id.photo_container) View mPhotoContainer;
    @InjectView(R.id.no_photo_container) View mNoPhotoContainer;
    @InjectView(R.id.photo_thumb) ImageView mPhotoThumb;
    @InjectView(R.id.categoryPicker) PickerView mCategoryPicker;
    @InjectView(R.id.categoryImage) ImageView mCategoryImage;
    @InjectView(R.id.categoryButton) Button mCategoryButton;
    @InjectView(R.id.category) View mCategoryContainer;
    @InjectView(R.id.takePhotoButton) ImageButton mTakePhotoButton;

    @InjectView(R.id.locationCategorySeparator) View mCategorySeparator;
    @InjectView(R.id.locationCategorySeparatorBottom) View mCategorySeparatorBottom;

    /**
     * Experience being edited, or null when adding. A non-null value selects the PUT request and
     * the edit title, and lifts the photo requirement in verifyFields.
     */
    private HLExperience mExperience;
    /**
     * Height in pixels of the photo area. init derives it from the screen width, and
     * changeImageVisibility uses it as the slide distance.
     */
    private int mImageHeight;
    /**
     * Local file path of the photo to attach, set through setImgPath. When it is non-empty,
     * loadPhoto shows it and submit sends it as the image upload task.
     */
    private String mImagePath;
    /**
     * Held in a field so the target stays strongly reachable while a load runs, since Picasso
     * keeps only a weak reference to targets.
     */
    private Target loadPhotoTarget;
    /**
     * Place chosen from the picker or taken from the edited experience. onPlaceCreated clears it
     * in favour of mPlaceDesc, and submit uses whichever is set.
     */
    HLPlace mPlace;
    /**
     * Description of a new place that must be created on the server before the experience; submit
     * sends it as its own place upload task.
     */
    Uploader.PlaceDesc mPlaceDesc;
    View rootView;
    /**
     * One uploader per fragment, so its task state and mode carry over between submits and
     * retries.
     */
    Uploader mUploader = new Uploader();

    /**
     * Selected category id. It stays null until the user, a picked place or the edited experience
     * sets one, and verifyFields refuses to submit while it is null.
     */
    Long mCategoryId;
    /**
     * Coordinate that the location label describes and the place search starts from. It starts as
     * the device location and is replaced by an address chosen in the change-location dialog.
     */
    Location mLocationCoord = null;
    /**
     * Request code passed to the change-location dialog through setTargetFragment and matched in
     * onActivityResult.
     */
    static final int kRequestCodeChangeLocation = 1;
    /**
     * Display name of the address chosen in the change-location dialog; it is cleared when reverse
     * geocoding yields no name.
     */
    String locationName;
    /**
     * geocodeLocation shows the current-location label when mLocationCoord lies within this
     * distance of the device's current location.
     */
    static final double kAddExpereinceLocationNearCurrentThreshold = 5000.0;    // metres

    /**
     * Last keyboard state acted on, so the photo animation runs only when the state flips.
     */
    boolean isKeyboardVisible = false;

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Treats the gap between the root view's full height and the visible window frame as
            // the keyboard. With a 1920 px root and a visible frame from 0 to 1000, the gap is
            // 920, which is above 300, so the keyboard counts as open and the photo slides away. A
            // later layout with the frame back to 1920 gives a gap of 0 and slides the photo back.
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getRootView().getHeight();

            int heightDifference = screenHeight - (r.bottom - r.top);
            int kMinimalKeyboardHeight = 300;

            // Global layout fires on every pass, so comparing with the stored state starts an
            // animation only on an open/close transition.
            if (heightDifference > kMinimalKeyboardHeight != isKeyboardVisible) {
                isKeyboardVisible = heightDifference > kMinimalKeyboardHeight;
                changeImageVisibility(isKeyboardVisible);
            }
        }
    };

    /**
     * Cancel icon: dismisses the dialog and records the cancel; no upload is started.
     */
    private View.OnClickListener closeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
            Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "cancelPressed");
        }
    };

    private View.OnClickListener submitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is built or sent unless verifyFields passes; when it fails, it has already
            // shown the user the reason.
            if (verifyFields()) {
                Uploader.ExpDesc experience = new Uploader.ExpDesc();
                // In edit mode the uploader switches to PUT, and the experience id goes into the
                // payload so the server updates that record.
                if (mExperience != null) {
                    mUploader.mMode = Uploader.OUX_MODE.OUX_EDIT;
                    experience.experienceId = mExperience.getId();
                }

                experience.description = mDescription.getText();
                experience.category = mCategoryId;
                Map<String, Object> map = new HashMap<String, Object>();

                // A place with a server id is referenced by id only. A place without one has its
                // external id, website, region, coordinates, neighbourhood and country copied into
                // the payload instead.
                if (mPlace != null) {
                    experience.place = mPlace.getId();
                    if (experience.place == null) {
                        experience.placeFactualId = mPlace.getFactualId();
                        experience.website = mPlace.getWebsite();
                        experience.placeregion = mPlace.getRegionCode();
                        experience.placeLat = mPlace.getLat();
                        experience.placeLon = mPlace.getLon();
                        experience.neighborhoods = mPlace.getNeighborhood();
                        experience.country = mPlace.getCountry();
                    }

                    // The name falls back to getPlaceName when getName is null or empty.
                    experience.placeName = !TextUtils.isEmpty(mPlace.getName())? mPlace.getName(): mPlace.getPlaceName();
                    if (experience.category == null) {
                        experience.category = mPlace.getCategoryId();
                    }
                } else if (mPlaceDesc != null) {
                    map.put("uploadPlace", mPlaceDesc);
                } else {
                    Log.e("Either mPlace or mPlaceDesc should be set up!");
                }

                // The map keys are Uploader task names. The experience is always present, the
                // place only for a new place, and the image only when a photo path is set. The
                // map's size becomes the uploader's task count, for example 3 for a new place with
                // a photo.
                map.put("uploadExperience", experience);
                if (!TextUtils.isEmpty(mImagePath)) {
                    map.put("uploadImage", mImagePath);
                }
                // The waiting dialog is hidden again by the experience response or by handleError.
                MessageMan.getInstance().showWaitingDialog();
                mUploader.addUploadTasks(map);
                Mixpanel.getInstance().track("Add_Experience_Submitted");
                Mixpanel.getInstance().peopleIncrement("Add_Experience_Submit", 1.0);
            }
        }
    };

    /**
     * Runs the upload of a new or edited experience as a set of named tasks, each with its own
     * bit. mInProgressTasks marks requests in flight and mCompletedTasks marks those the server
     * accepted. operate uses both masks to start whatever is missing and to hold the experience
     * back until all other tasks have finished. Successful place and image callbacks call operate
     * again, and the retry dialog calls it after a failure.
     */
    public static class Uploader {
        /**
         * Place data sent to the "places" endpoint, wrapped as {"place": ...}. NON_NULL leaves
         * null fields out of the JSON, so unset fields are not sent.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class PlaceDesc {
            public String name;
            public String postCode;
            public String address;
            public String location;
            public String address2;
            public String state;
            public String phone;
            public Long category;
            public Long categoryId;
            public String categoryName;
            public String categoryParentName;
            public String region;
            public String regionCode;
            public Double placeLon;
            public Double placeLat;
            public String placeDealText;
            public String placeDealUrl;
            public String city;
            public String country;
            public String neighborhood;
            public String crossStreet;
            public String website;
            public String openhours;
            public String locality;
            public Long placeId;

            public PlaceDesc() {
                placeId = null;
            }
        }

        private static final String OUEXP_EXP = "uploadExperience";
        private static final String OUEXP_IMG = "uploadImage";
        private static final String OUEXP_VID = "uploadVid";
        private static final String OUEXP_SM = "uploadSocialMedia";
        private static final String OUEXP_PLACE = "uploadPlace";
        /**
         * The task bits are distinct powers of two, so they combine in one int. For example, place
         * and image done gives 2 | 4 = 6.
         */
        static final int OUEXP_NONE = 0;
        static final int OUEXP_TASK_PLACE = 2;
        static final int OUEXP_TASK_IMAGE = 4;
        static final int OUEXP_TASK_VIDEO = 8;
        static final int OUEXP_TASK_EXPERIENCE = 16;

        public enum OUX_MODE {
            OUX_UPLOAD,
            OUX_EDIT
        }

        /**
         * Maps each task key used in the data map to its bit. operate looks up every key here, so
         * a key not listed would give a null bit.
         */
        private static final Map<String, Integer> mTaskForKey = new HashMap<String, Integer>() {
            {
                put(OUEXP_PLACE, OUEXP_TASK_PLACE);
                put(OUEXP_IMG, OUEXP_TASK_IMAGE);
                put(OUEXP_VID, OUEXP_TASK_VIDEO);
                put(OUEXP_EXP, OUEXP_TASK_EXPERIENCE);
            }
        };

        /**
         * Experience payload sent to "experiences", wrapped as {"experience": ...}. NON_NULL drops
         * unset fields, so only what submit and the finished tasks filled in is sent.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        static class ExpDesc {
            public Long experienceId;
            public Long place;
            public Long category;
            public Long imageId;
            public String description;
            public String placeFactualId;
            public String placeName;
            public String placeregion;
            public String neighborhoods;
            public String country;
            public Double placeLon;
            public Double placeLat;
            public String website;
        }

        private Map<String, Object> mData;
        /**
         * Set to 1/numTasks when a task succeeds, for example about 0.33 with three tasks.
         */
        private float mProgress;
        /**
         * POST for a new experience, PUT once submit switches the mode to edit.
         */
        private OUX_MODE mMode = OUX_MODE.OUX_UPLOAD;
        /**
         * Bitmasks of OUEXP_TASK_* bits. A bit is set before its request and cleared with XOR on
         * failure, so a task is never requested twice at once and can be retried afterwards.
         */
        private int mInProgressTasks = 0;
        private int mCompletedTasks = 0;
        /**
         * Number of entries in the data map, set by addUploadTasks and used by operate's
         * completion test.
         */
        private int numTasks = 1;
        private HLPlace mUploadedPlace;
        private HLExperience mUploadedExperience;
        /**
         * Ids returned by the server for finished tasks. uploadExperience copies mPlaceId and
         * mImgId into the experience before sending it.
         */
        private Long mPlaceId;
        private Long mImgId;
        private Long mVideoId;
        private Long mExpId;
        private Bitmap photo;

        /**
         * Starts a new submit. Both masks are cleared, so every task in data is sent again,
         * including one that succeeded in an earlier submit; operate then dispatches the first
         * round.
         */
        void addUploadTasks(Map<String, Object> data) {
            mCompletedTasks = 0;
            mInProgressTasks = 0;
            mData = data;
            numTasks = data.size();
            operate();
        }

        /**
         * Dispatches by task key; a key without a case is ignored.
         */
        void uploadData(Object data, String task) {
            switch (task) {
                case OUEXP_PLACE:
                    uploadPlace(data);
                    break;
                case OUEXP_IMG:
                    uploadImage(data);
                    break;
                case OUEXP_VID:
                    uploadVideo(data);
                    break;
                case OUEXP_EXP:
                    uploadExperience(data);
                    break;
            }
        }

        private void uploadExperience(Object data)
        {
            assert(ExpDesc.class.isInstance(data));
            // The in-progress bit stops a second call from sending a duplicate request while one
            // is outstanding.
            if ((mInProgressTasks & OUEXP_TASK_EXPERIENCE) == 0) {
                mInProgressTasks |= OUEXP_TASK_EXPERIENCE;
                final ExpDesc experience = (ExpDesc) data;

                // These ids come from the place and image tasks, which operate finishes before
                // sending this one. A created place's id replaces any place id that submit set.
                if (mImgId != null) {
                    experience.imageId = mImgId;
                }

                if (mPlaceId != null) {
                    experience.place = mPlaceId;
                }

                Map<String, ExpDesc> map = new HashMap<String, ExpDesc>() {
                    {
                        put("experience", experience);
                    }
                };

                // The body is form-encoded as experience=<URL-encoded JSON of {"experience":
                // {...}}> in UTF-8, and the user token travels as a separate parameter.
                String jsonString = null;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("experience", mapper.writeValueAsString(map)));
                    jsonString = URLEncodedUtils.format(nameValuePairs, "UTF-8");

                } catch (Exception e) {
                    Log.e(e);
                }


                byte[] encodedExperience = null;
                try {
                    encodedExperience = jsonString.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                List<NameValuePair> paramsList = new ArrayList<NameValuePair>(){{
                    add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
                }};

                // Edit mode updates the experience with PUT; otherwise POST creates a new one.
                int requestMethod = (mMode == OUX_MODE.OUX_EDIT)? Request.Method.PUT: Request.Method.POST;
                Request request = NetworkMan.getInstance().getRequest("experiences", requestMethod, paramsList, encodedExperience, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        MessageMan.getInstance().hideWaitingDialog();
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A response counts as accepted only when its status is "Valid". Any
                            // other status, or unparsable JSON, clears the in-progress bit and
                            // opens the retry dialog.
                            if (jsonResponse.getString("status") != null && jsonResponse.getString("status").equals("Valid")) {
                                if (jsonResponse.has("eid")) {
                                    // Unlike the other tasks, success here does not call operate.
                                    // It ends the flow by refreshing the user's data and switching
                                    // the activity to the profile screen.
                                    mExpId = jsonResponse.getLong("eid");
                                }

                                // update user's experience count
                                UserProfileMan.getInstance().updateUserInfo();
                                mCompletedTasks |= OUEXP_TASK_EXPERIENCE;
                                mProgress = 1.0f/numTasks;
                                AppsFlyerMan.getInstance().trackEvent("AFExperiencePosted");
                                Mixpanel.getInstance().track("Add_Experience_Upload_Success");
                                // Increments the locally cached experience count by one for a new
                                // experience; an edit leaves it. The local database write ignores
                                // any failure.
                                Integer newExpCount = UserProfileMan.getInstance().getLoggedInUser().getExperienceCount() + (mMode == OUX_MODE.OUX_EDIT ? 0 : 1);
                                UserProfileMan.getInstance().getLoggedInUser().setExperienceCount(newExpCount);

                                try {
                                    DatabaseManager.getMemberDao().createOrUpdate(UserProfileMan.getInstance().getLoggedInUser());
                                } catch(Exception e) {
                                }

                                // The refreshed user is posted on the application bus so that
                                // profile subscribers can redraw with the new count.
                                MainApplication.getBus().post(new RefreshProfilePage(UserProfileMan.getInstance().getLoggedInUser()));
                                MainActivity.getInstance().showProfileFragment();
                            } else {
                                Log.e(String.valueOf(jsonResponse));
                                trackError("Photo_Data", response);
                                handleError();
                                mInProgressTasks ^= OUEXP_TASK_EXPERIENCE;
                            }
                        } catch (JSONException e) {
                            handleError();
                            trackError("Photo_Data", e.getLocalizedMessage());
                            mInProgressTasks ^= OUEXP_TASK_EXPERIENCE;
                            Log.e(e);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        MessageMan.getInstance().hideWaitingDialog();
                        trackError("Photo_Data", error.getLocalizedMessage());
                        mInProgressTasks ^= OUEXP_TASK_EXPERIENCE;
                    }
                });

                NetworkMan.getInstance().executeRequest(request);
            }
        }

        private void uploadPlace(Object data)
        {
            assert(PlaceDesc.class.isInstance(data));
            // Same guard as in uploadExperience: at most one place request is in flight.
            if ((mInProgressTasks & OUEXP_TASK_PLACE) == 0) {
                mInProgressTasks |= OUEXP_TASK_PLACE;
                final PlaceDesc place = (PlaceDesc)data;
                // The category id and names are cleared before sending, so only the category field
                // set by setCategory reaches the server.
                place.categoryId = null;
                place.categoryParentName = null;
                place.categoryName = null;

                Map<String, PlaceDesc> map = new HashMap<String, PlaceDesc>() {
                    {
                        put("place", place);
                    }
                };

                String jsonString = null;

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Unlike the experience body, this JSON is appended after "place=" without URL
                    // encoding.
                    jsonString = "place=" + mapper.writeValueAsString(map);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

                byte[] encodedPlace = null;
                try {
                    encodedPlace = jsonString.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                List<NameValuePair> paramsList = new ArrayList<NameValuePair>(){{
                    add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
                }};

                Request request = NetworkMan.getInstance().getRequest("places", Request.Method.POST, paramsList, encodedPlace, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("status") != null && jsonResponse.getString("status").equals("Valid")) {
                                // The server's PL_Id becomes the place id. It is stored locally
                                // through persistPlace and later put into the experience by
                                // uploadExperience.
                                mPlaceId = jsonResponse.getLong("PL_Id");
                                place.placeId = mPlaceId;
                                mUploadedPlace = persistPlace(place);
                                Mixpanel.getInstance().peopleIncrement("Places_Added_Count", 1.0);

                                mCompletedTasks |= OUEXP_TASK_PLACE;
                                mProgress = 1.0f/numTasks;
                                // If the image is also done or was never requested, this operate
                                // call finds only the experience left and sends it.
                                operate();
                            }
                            else {
                                Log.e(String.valueOf(jsonResponse));
                                trackError("Photo_Data", response);
                                handleError();
                                mInProgressTasks ^= OUEXP_TASK_PLACE;
                            }
                        } catch (JSONException e) {
                            Log.e(e);
                            trackError("Photo_Data", e.getLocalizedMessage());
                            handleError();
                            mInProgressTasks ^= OUEXP_TASK_PLACE;
                        }
                    }

                    // A network failure clears the in-progress bit and shows the retry prompt.
                    @Override
                    public void onError(Throwable error) {
                        mInProgressTasks ^= OUEXP_TASK_PLACE;
                        trackError("Photo_Data", error.getLocalizedMessage());
                        handleError();
                    }
                });

                NetworkMan.getInstance().executeRequest(request);
            }
        }

        private void persistExperience() {
            try {
                DatabaseManager.getInstance().getHelper().getExperienceDao().createOrUpdate(mUploadedExperience);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a local HLPlace from the description, with created and modified set to the same
         * current time, and writes it with createOrUpdate. It returns the place even if the
         * database write fails, since that failure only prints the exception.
         */
        private HLPlace persistPlace(PlaceDesc desc) {
            HLPlace place = new HLPlace();
            assert(desc.placeId != null);
            place.setAddress(desc.address);
            place.setAddress2(desc.address2);
            place.setCategoryId(desc.categoryId);
            place.setCountry(desc.country);
            place.setLat(desc.placeLat);
            place.setLon(desc.placeLon);
            place.setName(desc.name);
            place.setWebsite(desc.website);
            place.setCreated(new Date());
            place.setModified(place.getCreated());
            place.setLocality(desc.locality);
            place.setLocation(desc.location);
            place.setNeighborhood(desc.neighborhood);
            place.setOpenHours(desc.openhours);
            place.setPhone(desc.phone);
            place.setDealDescription(desc.placeDealText);
            place.setDealUrl(desc.placeDealUrl);
            place.setId(desc.placeId);
            place.setPostCode(desc.postCode);
            place.setRegion(desc.region);
            place.setRegionCode(desc.regionCode);
            place.setCity(desc.city);
            place.setAddress2(desc.crossStreet);

            try {
                DatabaseManager.getInstance().getHelper().getPlaceDao().createOrUpdate(place);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            return place;
        }

        /**
         * Sends the photo as raw bytes after Util resizes it (with 640 and 300 as size arguments)
         * and encodes it. The returned imgId goes into the experience.
         */
        void uploadImage(Object data) {
            final String photoFilePath = (String) data;
            if ((mInProgressTasks & OUEXP_TASK_IMAGE) == 0) {
                mInProgressTasks |= OUEXP_TASK_IMAGE;
                List<NameValuePair> paramsList = new ArrayList<NameValuePair>(){{
                    add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
                }};

                // The file is read and resized each time this runs, so a retry processes it again.
                byte[] bitmapdata = Util.encodeImage(Util.resizeBitmap(new File(photoFilePath), 640, 300));

                Request request = NetworkMan.getInstance().getRequest("uploadimage", Request.Method.POST, paramsList, bitmapdata, new Callback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("status") != null && jsonResponse.getString("status").equals("Valid")) {
                                mImgId = jsonResponse.getLong("imgId");
                                mCompletedTasks |= OUEXP_TASK_IMAGE;
                                mProgress = 1.0f/numTasks;
                                // As with the place, operate may now find only the experience left
                                // and send it.
                                operate();
                            }
                            else {
                                mInProgressTasks ^= OUEXP_TASK_IMAGE;
                                handleError();
                            }
                        }
                        catch (JSONException e) {
                            mInProgressTasks ^= OUEXP_TASK_IMAGE;
                            handleError();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        mInProgressTasks ^= OUEXP_TASK_IMAGE;
                        handleError();
                    }
                });
                NetworkMan.getInstance().executeRequest(request);
            }
        }

        void uploadVideo(Object data) {

        }

        /**
         * Walks the data map: finished tasks are counted, and unfinished tasks other than the
         * experience are started, with their in-progress bits preventing repeats. Example: with
         * place, image and experience keys and only the place done, the count is 1, the image is
         * started if idle, and the experience waits. When the image succeeds, the count reaches 2
         * = 3 − 1 and the experience is sent. With only the experience key, the count 0 equals 1 −
         * 1, so it is sent at once.
         */
        void operate() {
            int completedTasks = 0;
            for (String task: mData.keySet()) {
                int taskBit = mTaskForKey.get(task);
                if ((mCompletedTasks & taskBit) != 0) {
                    // this data has already been uploaded
                    completedTasks++;
                }
                else {
                    // we should never upload the experience yet
                    if (!task.equalsIgnoreCase(OUEXP_EXP)) {
                        uploadData(mData.get(task), task);
                    }
                }
            }

            // The check also requires an experience entry, so a map holding only other tasks never
            // reaches this call.
            if (completedTasks == mData.size() - 1 && mData.get(OUEXP_EXP) != null) {
                // only the experience is left to upload
                uploadData(mData.get(OUEXP_EXP), OUEXP_EXP);
            }
        }

        /**
         * Hides the waiting dialog and shows a retry prompt on the activity. Cancel only closes
         * it; Retry calls operate, which re-sends only the tasks not yet marked complete.
         */
        void handleError() {
            Mixpanel.getInstance().track("Add_Experience_Retry_Prompted");
            MessageMan.getInstance().hideWaitingDialog();
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.getInstance())
                    .setMessage(R.string.unable_to_save_experience).setTitle(R.string.uh_oh)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Mixpanel.getInstance().track("Add_Experience_Retrying");
                            operate();
                        }
                    });
            builder.create().show();
        }
    }

    public PostExperienceContainerFragment() {
    }

    /**
     * Creates the fragment with the experience stored in its arguments. Passing null gives the add
     * screen; a non-null experience gives the edit screen.
     */
    public static PostExperienceContainerFragment instantiate(HLExperience experience) {
        PostExperienceContainerFragment fragment = new PostExperienceContainerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_EXPERIENCE, experience);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the dialog window picks it
        // up.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogAnimation);

        // The starting coordinate is the device location at creation. If it is null,
        // geocodeLocation asks again and logs when it is still missing.
        mLocationCoord = LocationMan.getInstance().getCurrentLocation();
        if(getArguments() != null){
            mExperience = (HLExperience)getArguments().getSerializable(PARAM_EXPERIENCE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the label is rebuilt from the current device location,
        // replacing a location chosen in the change-location dialog, and any waiting dialog is
        // hidden.
        if (!hidden) {
            mLocationCoord = LocationMan.getInstance().getCurrentLocation();
            geocodeLocation();
            MessageMan.getInstance().hideWaitingDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // rootView must be set before init, because ButterKnife injects from it and the layout
        // listener is registered on its tree.
        rootView = inflater.inflate(R.layout.fragment_post_experience_container, container, false);
        init();
        geocodeLocation();
        FontMan.setRegular(textViewNear,textViewLocationName,mPlaceButton);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // The keyboard listener is removed because it would otherwise reach mPhotoContainer, which
        // reset has just nulled.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Injection comes first because every later step in init uses the injected views.
     */
    private void init(){
        ButterKnife.inject(this, rootView);
        mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, closeClick);
        mActionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, submitClick);
        mActionBar.setTitle(getResources().getString((mExperience == null)? R.string.add_experience: R.string.edit_experience), R.style.ActionBarTitleLargeOrange);

        // The category row and its separators stay hidden until a place is picked, created or
        // loaded for editing.
        mCategoryPicker.setVisibility(View.INVISIBLE);
        mCategoryContainer.setVisibility(View.GONE);
        mCategorySeparator.setVisibility(View.GONE);
        mCategorySeparatorBottom.setVisibility(View.GONE);

        mCategoryPicker.setDoneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done takes effect only when a category is selected; otherwise the picker stays
                // open.
                if (mCategoryPicker.getSelectedCategory() != null) {
                    setCategory(mCategoryPicker.getSelectedCategory().getCategoryID());
                    mCategoryPicker.setVisibility(View.GONE);
                }
            }
        });

        mCategoryPicker.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the picker and, if no category has been set yet, reminds the user
                // that one is required.
                mCategoryPicker.setVisibility(View.GONE);
                if (mCategoryId == null) {
                    MessageMan.getInstance().showMessage(R.string.category_missing_message, R.string.category_missing_title);
                }
            }
        });

        // A photo path set through setImgPath before the view existed is shown now.
        if (!TextUtils.isEmpty(mImagePath)) {
            loadPhoto();
        }

        // Keeps the photo area at a 640:300 ratio of the screen width. A 1080 px wide screen gives
        // 1080 / 640 × 300 = 506.25, cast to 506 px.
        mImageHeight = (int)(Util.getScreenWidth() / 640f * 300f);
        mPhotoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImageHeight));
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // In edit mode the form is prefilled: an image id above 0 shows the stored image, the
        // place, description and category come from the experience, and the category row is shown
        // at once.
        if (mExperience != null) {
            if (mExperience.getImageId() > 0) {
                ImageMan.displayImage(mExperience.getImageId(), mPhotoThumb);
                mPhotoThumb.setScaleType(ImageView.ScaleType.FIT_XY);
                mTakePhotoButton.setImageResource(R.drawable.retake_photo);
                mNoPhotoContainer.setVisibility(View.INVISIBLE);
                mPhotoThumb.setVisibility(View.VISIBLE);
            }

            mDescription.setText(mExperience.getDescription());
            mPlace = mExperience.getPlace();
            mPlaceButton.setText(mPlace.getName());
            mCategoryContainer.setVisibility(View.VISIBLE);
            mCategorySeparator.setVisibility(View.VISIBLE);
            mCategorySeparatorBottom.setVisibility(View.VISIBLE);
            setCategory(mExperience.getCategoryId());
        }
    }

    /**
     * The target is created on the first call and reused afterwards. The load is posted to the
     * thumbnail's message queue, so it runs later on the main thread rather than inside the
     * caller.
     */
    void loadPhoto() {
        if (loadPhotoTarget == null) {
            loadPhotoTarget = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded photo replaces the empty placeholder and switches the button to the
                    // retake icon; a failed load shows the placeholder again.
                    mPhotoThumb.setImageBitmap(bitmap);
                    mPhotoThumb.setScaleType(ImageView.ScaleType.FIT_XY);
                    mTakePhotoButton.setImageResource(R.drawable.retake_photo);
                    mNoPhotoContainer.setVisibility(View.INVISIBLE);
                    mPhotoThumb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mNoPhotoContainer.setVisibility(View.VISIBLE);
                    mPhotoThumb.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
        }
        mPhotoThumb.post(new Runnable() {
            @Override
            public void run() {
                Picasso.with(getActivity()).load(new File(mImagePath)).into(loadPhotoTarget);
            }
        });
    }

    /**
     * Animates the photo container's top margin over 250 ms: hiding moves it from 0 to
     * -mImageHeight, showing moves it from -mImageHeight back to 0. With mImageHeight at 506, the
     * margin is -253 halfway through a hide.
     */
    private void changeImageVisibility(final boolean hide) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPhotoContainer.getLayoutParams();
                if (hide) {
                    params.setMargins(0, (int)(-mImageHeight * interpolatedTime), 0, 0);
                }
                else {
                    params.setMargins(0, (int)(-mImageHeight + mImageHeight * interpolatedTime), 0, 0);
                }
                mPhotoContainer.setLayoutParams(params);
            }
        };
        animation.setDuration(250);
        mPhotoContainer.startAnimation(animation);
    }

    /**
     * Also writes the id into a pending new place, so the place is created with that category. The
     * button text, image and colour change only when CategoryMapping knows the id; an unknown or
     * null id still becomes mCategoryId.
     */
    void setCategory(Long category) {
        if(mPlaceDesc != null)
            mPlaceDesc.category = category;

        mCategoryId = category;
        HLCategory hlcat = CategoryMapping.getCategory(mCategoryId);
        if (hlcat != null) {
            assert (hlcat != null);
            mCategoryButton.setText(hlcat.getName());
            ImageMan.displayCategoryImage(mCategoryId, mCategoryImage);
            mCategoryImage.setBackgroundColor(CategoryColorMan.getInstance().getColor(mCategoryId));
        }
    }

    @OnClick(R.id.categoryButton)
    void onCategoryButton() {
        mCategoryPicker.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the change-location request code with result code 0 is handled. The address arrives
        // as the "Address" parcelable in the extras and becomes both the new coordinate and the
        // label.
        if (requestCode == kRequestCodeChangeLocation && resultCode == 0) {
            Address address;
            // A Location with an empty provider name that holds only the chosen latitude and
            // longitude.
            mLocationCoord = new Location("");
            address = data.getExtras().getParcelable("Address");
            mLocationCoord.setLongitude(address.getLongitude());
            mLocationCoord.setLatitude(address.getLatitude());
            locationName = formatAddressName(address);
            updateLocationButtonWithTitle(locationName, false);
        }
    }

    /**
     * Sets the label only while the view is injected. textViewLocationName is null after reset, so
     * a geocode result arriving later is dropped.
     */
    private void updateLocationButtonWithTitle(String title, boolean showNear)
    {
        if (textViewLocationName != null) {
            textViewLocationName.setText(title);
        }
    }


    /**
     * Picks the most specific name available: locality, else sub-locality, else admin area, else
     * an empty string; a null address gives null. For an address with no locality but a
     * sub-locality, the sub-locality is returned.
     */
    private String formatAddressName(Address address)
    {
        String addressName = null;
        if (address != null) {
            if (address.getLocality() != null) {
                addressName = address.getLocality();
            }
            else {
                if (address.getSubLocality() != null) {
                    addressName = address.getSubLocality();
                }
                else {
                    if (address.getAdminArea() != null) {
                        addressName = address.getAdminArea();
                    }
                    else {
                        addressName = "";
                    }
                }
            }
            return addressName;
        }
        return addressName;
    }

    /**
     * Updates the location label in two steps. First a quick current-location label appears when
     * the coordinate is within 5000 m of the device location; then a reverse-geocoded name
     * computed on a background thread replaces it.
     */
    private void geocodeLocation()
    {
        if (mLocationCoord == null) {
            mLocationCoord = LocationMan.getInstance().getCurrentLocation();
        }

        if (mLocationCoord != null && mLocationCoord.distanceTo(LocationMan.getInstance().getCurrentLocation()) <= kAddExpereinceLocationNearCurrentThreshold) {
            updateLocationButtonWithTitle(getString(R.string.experience_current_location), true);
        }

        if (mLocationCoord == null) {
            Log.e("Location coordinate is not set");
        }
        else {
            final Geocoder geocoder = new Geocoder(MainApplication.getContext(), Locale.getDefault());
            new AsyncTask<Void, Void, Address>()
            {
                @Override
                protected Address doInBackground(Void... params)
                {
                    try {
                        // The Geocoder lookup runs in doInBackground, off the main thread. At most
                        // one result is requested and only the first is used; an IOException
                        // yields null.
                        List<Address> addressList = geocoder.getFromLocation(mLocationCoord.getLatitude(), mLocationCoord.getLongitude(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            return addressList.get(0);
                        }
                    }
                    catch (IOException e) {
                        Log.e(e);
                    }
                    return null;
                }
                @Override
                protected void onPostExecute(Address address)
                {
                    super.onPostExecute(address);
                    // Runs on the main thread. A non-empty name replaces the label; a null or
                    // empty one clears locationName and prompts the user to change location.
                    String addressName = null;
                    if (address != null) {
                        addressName = formatAddressName(address);
                    }
                    if (addressName != null && addressName.length() > 0) {
                        updateLocationButtonWithTitle(addressName, true);
                    }else{
                        locationName = null;
                        updateLocationButtonWithTitle(getString(R.string.experience_change_location),false);
                    }
                }
            }.execute();
        }
    }

    @OnClick(R.id.layoutChangeLocation)
    void onChangeLocationClicked(View view)
    {
        // The dialog reports back through setTargetFragment, so its result arrives in
        // onActivityResult with kRequestCodeChangeLocation.
        ChangeLocationDialogFragment fragment = new ChangeLocationDialogFragment();
        fragment.setTargetFragment(this, kRequestCodeChangeLocation);
        fragment.show(getFragmentManager(), "ChangeLocationDialogFragment");
        Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "changeRegionPressed");

    }


    /**
     * Checks in a fixed order and shows only the first problem: no place, no category, no photo
     * for a new experience, an empty description, then a description under 50 characters. It
     * returns true only when all checks pass. For example, a 40-character description with
     * everything else set shows the 50-minimum message and returns false.
     */
    boolean verifyFields() {
        boolean valid = false;
        if ((mPlace == null) && (mPlaceDesc == null)) {
            MessageMan.getInstance().showMessage(R.string.give_experience_a_home, R.string.no_location);
        }
        else if (mCategoryId == null) {
            MessageMan.getInstance().showMessage(R.string.category_missing_message, R.string.category_missing_title);
        }
        else if (TextUtils.isEmpty(mImagePath) && mExperience == null) {
            // The photo prompt offers to open the camera. Whichever button is pressed,
            // verifyFields has already returned false, so this submit does nothing.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.getInstance())
                    .setMessage(R.string.no_photo_alert).setTitle(R.string.no_photo)
                    .setNegativeButton(R.string.no_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setPositiveButton(R.string.add_a_photo, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.getInstance().showCameraActivity();
                        }
                    });
            builder.create().show();
        }
        else if (mDescription.getText().length() == 0) {
            MessageMan.getInstance().showMessage(R.string.add_exp_description, R.string.no_description);
        }
        else if (mDescription.getText().length() < 50) {
            MessageMan.getInstance().showMessage(R.string.min_50_description, R.string.min_50_header);
        }
        else {
            valid = true;
        }

        return valid;
    }

    @OnClick(R.id.takePhotoButton)
    void onTakePhoto() {
        MainActivity.getInstance().showCameraActivity();
        // "retake" is true whenever a photo path has been set before, even an empty one.
        Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "takePhotoPressed", new HashMap<String, Object>(){{
            put("retake", mImagePath != null);
        }});

    }

    @OnClick(R.id.placeButton)
    void onPlaceButton() {
        Mixpanel.getInstance().trackMixpanelEvent("addExperience", "nav", "choosePlacePressed");

        // The search centres on the coordinate chosen in this screen and falls back to the
        // LocationMan latitude and longitude when there is none.
        Double lat;
        Double lon;
        if (mLocationCoord != null) {
            lat = mLocationCoord.getLatitude();
            lon = mLocationCoord.getLongitude();
        }
        else {
            lat = LocationMan.getInstance().getLatitude();
            lon = LocationMan.getInstance().getLongitude();
        }
        SelectPlaceDialogFragment selectPlaceDialogFragment = SelectPlaceDialogFragment.instantiate(lat, lon);
        selectPlaceDialogFragment.setmSelectPlaceEvent(new SelectPlaceEvent() {
            @Override
            public void onPlaceSelected(HLPlace place) {
                // Picking an existing place leaves any earlier mPlaceDesc in place; submit still
                // uses mPlace because it checks mPlace first.
                mPlace = place;
                mPlaceButton.setText(place.getName());
                mCategoryContainer.setVisibility(View.VISIBLE);
                mCategorySeparator.setVisibility(View.VISIBLE);
                mCategorySeparatorBottom.setVisibility(View.VISIBLE);
                // The place's category is applied only when setSelectedCategory returns true;
                // otherwise the current category stays.
                if (mCategoryPicker.setSelectedCategory(place.getCategoryId())) {
                    setCategory(place.getCategoryId());
                }
            }

            @Override
            public void onPlaceCreated(final Uploader.PlaceDesc placeDesc) {
                assert(placeDesc != null);
                if (placeDesc == null) {
                    Log.e("placeDesc should not be null!");
                }
                else {
                    // The new place replaces any place selected before.
                    mPlace = null;
                    mPlaceDesc = placeDesc;
                    // The button shows the new place's name only when one was given.
                    if (placeDesc.name != null) {
                        mPlaceButton.setText(placeDesc.name);
                    }
                    mCategoryContainer.setVisibility(View.VISIBLE);
                    mCategorySeparator.setVisibility(View.VISIBLE);
                    mCategorySeparatorBottom.setVisibility(View.VISIBLE);
                }
            }
        });
        selectPlaceDialogFragment.show(MainActivity.getInstance().getFragmentManager(), null);
    }

    /**
     * Stores the photo path. If the fragment is visible, the photo loads at once; otherwise init
     * loads it the next time the view is created.
     */
    public void setImgPath(String imgPath) {
        mImagePath = imgPath;
        if (isVisible()) {
            loadPhoto();
        }
    }

    /**
     * Records an upload error with its stage and message. Every upload path here passes
     * "Photo_Data" as the stage.
     */
    static void trackError(final String stage, final String error) {
        Mixpanel.getInstance().track("Add_Experience_Upload_Error", new HashMap<String, Object>(){{
            put("Error_Description", error);
            put("Stage", stage);
        }});
    }

}
