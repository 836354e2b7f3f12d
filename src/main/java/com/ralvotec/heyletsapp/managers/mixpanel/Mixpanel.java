/*
 * Wraps the Mixpanel SDK in a lazily created singleton that builds prefixed event names from
 * screen, module and event parts, records member identity and profile data, and counts ringing
 * calls. init must run first. It creates the SDK handle that the tracking and profile methods
 * dereference, and it registers a call-state listener that terminate later removes.
 * registerMixPanelWithMember identifies the member and adds to a login counter.
 * updateMixPanelUserData splits member data between People properties and super properties. reset
 * is guarded so it does nothing before init.
 */
package com.ralvotec.heyletsapp.managers.mixpanel;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.util.Constants;
import com.ralvotec.heyletsapp.util.Util;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @class 	Mixpanel
 * Singleton object managing app tracking with Mixpanel
 */

public class Mixpanel implements Constants {

	/**
	 * These are fragments handed to trackMixpanelEvent as screen, module or event. Values such as
	 * nav or cancelPressed repeat across groups because the screen prefix keeps the final event
	 * names distinct.
	 */
	public static final String ownProfileMixpanelNamespace = "ownProfile";
	public static final String tabcontrollerMixpanelNamespace = "tabcontroller";
	public static final String profileMixpanelNamespace = "profile";
	public static final String profileMixpanelNavModule = "Nav";
	public static final String profileMixpanelCellModule = "Cell";
	public static final String profileMixpanelCallToAction = "CTA";

	public static final String experienceListModuleNav = "Nav";
	public static final String experienceListModuleCell = "Cell";
	public static final String experienceListMixpanelNamespace = "ExpList";
	public static final String experienceListModuleTips = "Tips";

	public static final String activityCenterMixpanelNameSpace = "ActivityFeed";
	public static final String activityCenterNavModule = "Nav";
	public static final String activityCenterCellModule = "Cell";

	public static final String HLCameraMixPanelScreenName = "camera";
	public static final String HLCameraMixPanelModuleNav = "nav";
	public static final String HLCameraMixPanelSwitchMediaType = "type";
	public static final String HLCameraMixPanelMediaTypeStill = "still";
	public static final String HLCameraMixPanelMediaTypeVideo = "video";
	public static final String HLCameraMixPanelSwitchMediaTypePressed = "switchMediaTypePressed";
	public static final String HLCameraMixPanelGalleryType = "type";
	public static final String HLCameraMixPanelCancelPressed = "cancelPressed";
	public static final String HLCameraMixPanelGalleryTypeVideo = "video";
	public static final String HLCameraMixPanelGalleryTypeStill = "still";
	public static final String HLCameraMixPanelCaptureStillPressed = "captureStillPressed";
	public static final String HLCameraMixPanelCaptureVideoPressed = "captureVideoPressed";
	public static final String HLCameraMixPanelGallerySelected = "gallerySelected";
	public static final String HLCameraMixPanelSkipPressed = "skipPressed";

	public static final String HLAddPlaceMixPanelScreenName = "addPlace";
	public static final String HLAddPlaceMixPanelModuleNav = "nav";
	public static final String HLAddPlaceMixPanelSubmitSuccess = "placeSuccess";
	public static final String HLAddPlaceMixPanelSubmitFail = "placeFail";
	public static final String HLAddPlaceMixPanelCancelPressed = "cancelPressed";

	public static final String HLAddExperienceMixPanelScreenName = "addExperience";
	public static final String HLAddExperienceMixPanelModuleNav = "nav";
	public static final String HLAddExperienceChoosePlacePressed = "choosePlacePressed";
	public static final String HLAddExperienceCreatePlacePressed = "createPlacePressed";
	public static final String HLAddExperienceTakePhotoPressed = "takePhotoPressed";
	public static final String HLAddExperienceTakePhotoRetake = "retake";
	public static final String HLAddExperienceCancelPressed = "cancelPressed";
	public static final String HLAddExperienceChangeRegionPressed = "changeRegionPressed";
	public static final String HLAddExperiencePlaceSelected = "placeSelected";

	public static final String HLExperienceDetailsMixpanelNamespace = "ExpDetails";
	public static final String HLExperienceDetailsModuleMap = "Map";
	public static final String HLExperienceDetailsModuleShare = "Share";
	public static final String HLExperienceDetailsModuleComments = "Comments";
	public static final String HLExperienceDetailsModuleCell = "Cell";

	/**
	 * Written only under the class lock in getInstance; volatile lets the unsynchronized first
	 * null check read it.
	 */
	private static volatile Mixpanel instance = null;

	/**
	 * Null until init. Every tracking and profile method dereferences it, and their asserts only
	 * check this while assertions are enabled.
	 */
	private MixpanelAPI mixpanel = null;

	// Hook for phone state changes
	private MixpanelPhoneStateListener phoneStateListener = new MixpanelPhoneStateListener();

	/**
	 * Double-checked lazy creation; instance is volatile, so another thread never sees the
	 * reference before construction finishes.
	 */
	public static Mixpanel getInstance() {
		if (instance == null) {
			synchronized (Mixpanel.class) {
				if (instance == null) {
					instance = new Mixpanel();
				}
			}
		}

		return instance;
	}

	/**
	 * Init Mixpanel API and start listening for call state changes.
	 */
	public void init() {

		// Init with Mixpanel API token
		mixpanel = MixpanelAPI.getInstance(MainApplication.getContext(), "YOUR_MIXPANEL_TOKEN");
		// LISTEN_CALL_STATE makes the platform deliver call-state changes to phoneStateListener,
		// which calls track, so mixpanel has to be set before this line.
		TelephonyManager tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void terminate() {
		TelephonyManager tm = (TelephonyManager) MainApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Passing the same listener instance with LISTEN_NONE unregisters it; mixpanel is left
		// set, so tracking still works after terminate.
		tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * properties is wrapped in a JSONObject and the event name is sent unchanged, without the v2
	 * prefix that trackMixpanelEvent adds.
	 */
	public void track(String event, Map<String, Object> properties) {
		assert (mixpanel != null);
		mixpanel.track(event, new JSONObject(properties));
	}

	public void track(String event) {
		assert (mixpanel != null);
		mixpanel.track(event);
	}

	public void trackMixpanelEvent(String screenName, String module, String event){
		trackMixpanelEvent(screenName, module, event, null);
	}

	public void trackMixpanelEvent(String screen, String module, String event, Map<String, Object> options) {

		// Lets generate final event trackName
		String formattedEventName;
		// An empty or null module drops the middle part. Screen camera, module nav and event
		// cancelPressed give v2_camera_nav_cancelPressed, while an empty module gives
		// v2_camera_cancelPressed.
		if (!TextUtils.isEmpty(module)) {
			formattedEventName = String.format("%s_%s", module, event);
		} else {
			formattedEventName = event;
		}
		formattedEventName = String.format("v2_%s_%s", screen, formattedEventName);

		// Track
		if (options != null ) {
			mixpanel.track(formattedEventName, new JSONObject(options));
		} else {
			// Reached whenever options is null, which the three-argument overload always passes.
			mixpanel.track(formattedEventName);
		}
	}

	/**
	 * Adds value to a numeric property of the current People profile; registerMixPanelWithMember
	 * passes login_total and 1.
	 */
	public void peopleIncrement(String property, double value) {
		assert (mixpanel != null);
		mixpanel.getPeople().increment(property, value);
	}

	/**
	 * Stores the push registration token on the current People profile.
	 */
	public void peopleSetPushToken(String token) {
		assert (mixpanel != null);
		mixpanel.getPeople().setPushRegistrationId(token);
	}

	/**
	 * Identify the member and set Mixpanel people properties.
	 * @param loggedInUser
	 */
	public void registerMixPanelWithMember(HLMember loggedInUser) {

		if (loggedInUser != null) {
			// The member id as a string serves both as the distinct ID and as the memberId
			// property.
			final String mbId = loggedInUser.getMemberid().toString();

			// Identify only when the distinct ID differs from the member ID
			if (!mixpanel.getDistinctId().equals(mbId))
				mixpanel.identify(mbId);

			// Register as People
			String sex = null;
			// A sex of 1 maps to Male and any other non-null value to Female; null leaves sex out
			// of the profile.
			if (loggedInUser.getSex() != null)
				sex = loggedInUser.getSex() == 1 ? "Male" : "Female";

			// The anonymous map initializer below can capture only effectively final locals, and
			// sex is assigned twice, so its value is held in this final local.
			final String sexFinal = sex;

			// A double-brace HashMap subclass collects the properties; last_login is the time of
			// this call.
			mixpanel.getPeople().set(new JSONObject(new HashMap<String, Object>() {
				{
					put("memberId", mbId);
					if (sexFinal != null)
						put("sex", sexFinal);
					put("last_login", new java.util.Date());
					put("$first_name", loggedInUser.getName());
				}
			}));

			// Runs on every call, so login_total grows by 1 each time a member is registered.
			peopleIncrement("login_total", 1);
		}
	}

	/**
	 * call to update MixPanelUserData
	 * 
	 * @param loggedInUser
	 */
	public void updateMixPanelUserData(HLMember loggedInUser) {

		if (loggedInUser != null) {
			// Update Mix Panel People data
			HashMap<String, Object> md = new HashMap<String, Object>();

			String email = loggedInUser.getEmail();
			String phone = loggedInUser.getPhoneNumber();
			Date birthdate = loggedInUser.getBirthDate();
			String name = loggedInUser.getName();
			String surname = loggedInUser.getSurname();
			String gender = null;

			if (loggedInUser.getSex() != null) {
				gender = loggedInUser.getSex() == 1 ? "Male" : "Female";
			}

			// Age is derived from the birth date by Util.ageFromBirthday; a null result is skipped
			// below.
			Integer age = Util.ageFromBirthday(birthdate);
			Integer followerCount = loggedInUser.getFollowedByCount();
			Integer followingCount = loggedInUser.getFollowingCount();

			if (UserProfileMan.getInstance().isLoggedUserFromFacebook()) {
			}
			
			// Save email
			if (email != null) {
				// Null fields are left out of the map, so nothing is sent for them rather than a
				// null value.
				md.put("$email", email);
			}

			// Save phone number
			if (phone != null) {
				md.put("$phone", phone);
			}

			// Save birthday
			if (birthdate != null) {
				md.put("birthdate", birthdate);
			}
			
			// Save first name
			if (name != null) {
				md.put("$first_name", name);
			}
			
			// Save last name
			if (surname != null) {			
				md.put("$last_name", surname);
			}

			// Set
			mixpanel.getPeople().set(new JSONObject(md));
			// The People values have already gone out in the set call above, so the map is emptied
			// and reused for super properties.
			md.clear();
			
			
			// Save age
			if (age != null) {
				// Age, Sex and the follow counts become super properties, which the SDK attaches
				// to events tracked after this call instead of storing them on the People profile.
				md.put("Age", age);
			}
			
			
			// Save gender
			if (gender != null) {
				md.put("Sex", gender);
			}
			// following count 			
			if (followingCount != null) {
				md.put("Following_Count", followingCount);
			}
			// follower count
			if (followerCount != null) {
				md.put("FolloweCount", followerCount);
			}

			// Register super properties
			mixpanel.registerSuperProperties(new JSONObject(md));
		}
	}

	public void reset() {
		if (mixpanel != null)
			mixpanel.reset();
	}
}
