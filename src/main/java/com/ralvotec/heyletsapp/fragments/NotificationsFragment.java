/*
 * Lets a member set mail and alert notifications on a list of eight fixed rows. When the view is
 * created it binds the views, attaches the adapter and fetches the member's pushSettings, and the
 * rows stay disabled until that response has been applied to them. The done icon turns the rows
 * into a map of key to 1 or 0, posts it to the server, and stores the one locally handled alert in
 * per-user SharedPreferences. userCanSendLocalNotificationOfType reads that stored flag back.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;
import com.ralvotec.heyletsapp.util.Log;
import com.ralvotec.heyletsapp.view.ActionBar;
import com.ralvotec.heyletsapp.view.NotificationsItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment {

  /**
   * Prefix of the SharedPreferences file name; the member id is appended to it, giving one file
   * per user.
   */
  static final String kLocalNotificationPrefs = "com.heyets.localAlertPrefs";

  /**
   * Serves both as the server key of the last row and as the local preference key, which lets the
   * save step recognise it in the posted map.
   */
  static final String kThursdayFunLocalAlertKey = "com.ralvotec.ThursdayFunAlertKey";

  @InjectView(R.id.action_bar)
  ActionBar mActionBar;

  @InjectView(R.id.listView)
  ListView mListView;
  @InjectView(R.id.loading_view)
  View mLoading;
  /**
   * The adapter is a fragment field, so its row state outlives onDestroyView and is reused when
   * the view is created again.
   */
  NotificationsListViewAdapter mAdapter = new NotificationsListViewAdapter();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_notifications, container, false);
    init(root);
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulls the bound views; the network callbacks below check mLoading for null because they can
    // run after this.
    ButterKnife.reset(this);
  }

  private void init(View root) {
    ButterKnife.inject(this, root);
    mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, closeClick);
    mActionBar.addIcon(R.drawable.submit, ActionBar.SIDE.RIGHT, doneClick);
    mActionBar.setTitle(getResources().getString(R.string.notification), R.style.ActionBarTitleLargeOrange);

    mListView.setAdapter(mAdapter);
    // Runs on every view creation, so settings are fetched again each time the screen is shown.
    fetchUserPreferences();
  }

  private void fetchUserPreferences() {
    mLoading.setVisibility(View.VISIBLE);
    // An anonymous ArrayList subclass whose initializer block adds the single userToken parameter.
    List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
      {
        add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
      }
    };

    Request request = NetworkMan.getRequestToPathWithParams("EN/100/SYD/members/memberSettings", null, paramsList, new Callback() {
      @Override
      public void onResponse(String response) {
        try {
          JSONObject jsonResponse = new JSONObject(response);
          // A body that contains "status" is treated as a failure; a success has no status and
          // carries a pushSettings object.
          if (jsonResponse.has("status")) {
            Log.e("Failed to get preferences, status:" + jsonResponse.getString("status"));
          } else {
            ObjectMapper mapper = new ObjectMapper();
            try {
              // Jackson reads the nested object into a raw HashMap; a missing pushSettings throws
              // JSONException, which the outer catch logs. For example, {"expLikedAlert":0}
              // becomes a map of expLikedAlert to 0.
              Map<String, Integer> map = mapper.readValue(jsonResponse.getJSONObject("pushSettings").toString(), HashMap.class);
              // Cells are enabled before the values are applied, and notifyDataSetChanged then
              // redraws every row as enabled and showing the server values.
              mAdapter.setIsCellsEnabled(true);
              setupWithServerResponse(map);
              mAdapter.notifyDataSetChanged();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } catch (JSONException e) {
          Log.e("Failed to parse response:" + e.getLocalizedMessage());
        }
        // The screen may have been closed meanwhile; ButterKnife.reset has then cleared the view.
        if (mLoading != null)
          mLoading.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onError(Throwable error) {
        Log.e("Failed to get preferences:" + error.getLocalizedMessage());
        if (mLoading != null)
          mLoading.setVisibility(View.INVISIBLE);
      }
    });
    NetworkMan.getInstance().executeRequest(request);
  }

  private void setupWithServerResponse(Map<String, Integer> response) {
    mAdapter.getPreferences().updatePreferences(response);
  }

  private View.OnClickListener doneClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Until the member's settings have loaded, the rows hold only the defaults, which must not
      // overwrite them.
      if (!mAdapter.isCellsEnabled)
        return;
      // With all rows at their defaults, this yields twelve entries, all set to 1: two for each of
      // the first four rows and one for each of the last four.
      Map<String, Integer> prefs = mAdapter.getPreferences().getMap();

      String jsonString = null;
      try {
        ObjectMapper mapper = new ObjectMapper();
        // The body is form-style text, such as pushSettings={"expLikedAlert":1,...}, sent as UTF-8
        // bytes.
        jsonString = "pushSettings=" + mapper.writeValueAsString(prefs);
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
      byte[] encodedPrefs = null;
      try {
        encodedPrefs = jsonString.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      List<NameValuePair> paramsList = new ArrayList<NameValuePair>() {
        {
          add(new BasicNameValuePair("userToken", UserProfileMan.getInstance().getUserToken()));
        }
      };

      mLoading.setVisibility(View.VISIBLE);

      Request request = NetworkMan.getInstance().getRequest("member/notifications", Request.Method.POST, paramsList, encodedPrefs, new Callback() {
        @Override
        public void onResponse(String response) {
          try {
            JSONObject jsonResponse = new JSONObject(response);
            // Only a "Valid" status closes the screen; any other status leaves it open so the user
            // can retry.
            if (jsonResponse.getString("status") != null)
              if (jsonResponse.getString("status").equals("Valid"))
                MainActivity.getInstance().popFragment(NotificationsFragment.this);
          } catch (JSONException e) {
            Log.e("Failed to parse response:" + e.getLocalizedMessage());
          }
          if (mLoading != null)
            mLoading.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onError(Throwable error) {
          Log.e("Failed to send preferences:" + error.getLocalizedMessage());
          if (mLoading != null)
            mLoading.setVisibility(View.INVISIBLE);
        }
      });
      NetworkMan.getInstance().executeRequest(request);

      // Local preferences are written right after the request is queued, without waiting for the
      // server's reply.
      LocalNotificationsPreferences.setPreferencesForLocalNotificationsType(UserProfileMan.getInstance().getLoggedInUser(), prefs);
    }
  };

  private View.OnClickListener closeClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Closing goes through the activity's back handling and sends nothing to the server.
      MainActivity.getInstance().onBackPressed();
    }
  };

  public static class NotificationsListViewAdapter extends BaseAdapter {
    /**
     * Stays false until the server settings arrive, and is passed to every row so the rows can
     * show themselves as disabled.
     */
    private boolean isCellsEnabled = false;
    NotificationPreferences mPreferences = new NotificationPreferences();
    private final LayoutInflater layoutInflater = LayoutInflater.from(MainApplication.getContext());

    public void setIsCellsEnabled(boolean isCellsEnabled) {
      this.isCellsEnabled = isCellsEnabled;
    }

    NotificationsListViewAdapter() {
    }

    public NotificationPreferences getPreferences() {
      return mPreferences;
    }

    @Override
    public int getCount() {
      return mPreferences.getPreferences().size();
    }

    @Override
    public Object getItem(int position) {
      return mPreferences.getPreferences().get(position);
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Recycled rows are reused as they are; the item layout's root must be a NotificationsItem
      // for the cast below to succeed.
      if (convertView == null) {
        convertView = layoutInflater.inflate(R.layout.fragment_notifications_item, parent, false);
      }
      Preference p = mPreferences.getPreferences().get(position);
      ((NotificationsItem) convertView).update(p, isCellsEnabled);
      return convertView;
    }

    enum NotificationType {
      Alert,
      Mail,
    }

    class NotificationPreferences {
      /**
       * The list order is the display order. The first four rows have both mail and alert, while
       * the last four have only an alert, with a null mail. The last row's key is the local-only
       * Thursday key.
       */
      List<Preference> mPreferences = new ArrayList<Preference>() {
        {
          add(new Preference(R.string.notif_messages_comments,
              new Notification("messageRecievedEmail", NotificationType.Mail, false),
              new Notification("messageRecievedAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_new_follower,
              new Notification("followerRequestEmail", NotificationType.Mail, false),
              new Notification("followerRequestAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_someone_wishlisted,
              new Notification("expLikedEmail", NotificationType.Mail, false),
              new Notification("expLikedAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_status_increased,
              new Notification("newIOSClientEmail", NotificationType.Mail, false),
              new Notification("newIOSClientAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_you_have_wishlisted,
              null,
              new Notification("likeSomethingNearbyAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_someone_has_posted_exp,
              null,
              new Notification("expCreatedAtMyPlaceAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_someone_you_are_following_posted,
              null,
              new Notification("followingHasTakenActionAlert", NotificationType.Alert, false)));
          add(new Preference(R.string.notif_weekend_highlights,
              null,
              new Notification(kThursdayFunLocalAlertKey, NotificationType.Alert, false)));
        }
      };

      public List<Preference> getPreferences() {
        return mPreferences;
      }

      public NotificationPreferences() {
      }

      /**
       * Each notification is encoded inversely: unselected gives 1 and selected gives 0. So a row
       * whose alert is selected and whose mail is not gives alert 0 and mail 1.
       */
      public Map<String, Integer> getMap() {
        HashMap<String, Integer> map = new HashMap<>();
        for (Preference p : mPreferences) {
          if (p.mMailPreference != null)
            map.put(p.mMailPreference.mKey, (p.mMailPreference.mIsSelected == false) ? 1 : 0);
          map.put(p.mAlertPreference.mKey, (p.mAlertPreference.mIsSelected == false) ? 1 : 0);
        }
        return map;
      }

      /**
       * For each server key, the first row that owns it is updated and the search stops; keys that
       * no row owns are ignored. A value of 0 marks the notification as selected, which mirrors
       * getMap.
       */
      public void updatePreferences(Map<String, Integer> response) {
        for (String key : response.keySet()) {
          Integer value = response.get(key);
          for (Preference p : mPreferences) {
            if (p.updateNotification(key, value == 0))
              break;
          }
        }
      }
    }

    public class Preference {
      public String mTitle;
      public Notification mMailPreference;
      public Notification mAlertPreference;

      public Preference(int title, Notification mailPreference, Notification alertPreference) {
        mTitle = MainActivity.getInstance().getResources().getString(title);
        mMailPreference = mailPreference;
        mAlertPreference = alertPreference;
      }

      /**
       * Returns true only when the key belongs to this row's mail or alert notification.
       */
      public boolean updateNotification(String key, boolean isSet) {
        boolean updated = true;
        Notification n = notificationByKey(key);
        if (n != null) {
          n.mIsSelected = isSet;
        } else {
          updated = false;
        }
        return updated;
      }

      private Notification notificationByKey(String key) {
        // Matching ignores case and checks mail before alert; mail may be null, but every row in
        // the list has an alert.
        if (mMailPreference != null && mMailPreference.mKey.equalsIgnoreCase(key))
          return mMailPreference;
        else if (mAlertPreference.mKey.equalsIgnoreCase(key))
          return mAlertPreference;
        return null;
      }
    }

    public class Notification {
      final String mKey;
      final NotificationType mNotificationType;
      /**
       * The only mutable field; it is set by updateNotification and read by getMap.
       */
      public boolean mIsSelected;

      public Notification(String key, NotificationType notificationType, boolean isSelected) {
        mKey = key;
        mNotificationType = notificationType;
        mIsSelected = isSelected;
      }
    }
  }

  /**
   * Links each locally handled notification type to the preference key stored in
   * SharedPreferences.
   */
  public enum LocalNotificationTypes {
    HLThursdayFunNotification(kThursdayFunLocalAlertKey);

    LocalNotificationTypes(String preferenceKey) {
      mPreferenceKey = preferenceKey;
    }

    private String mPreferenceKey;

    public String getPreferenceKey() {
      return mPreferenceKey;
    }
  }

  public static class LocalNotificationsPreferences {
    /**
     * Only keys that map to a local type are stored, and enabled means the value is 1, that is,
     * the row was not selected. For example, an unselected Thursday row gives 1, so true is
     * stored.
     */
    public static void setPreferencesForLocalNotificationsType(HLMember user, Map<String, Integer> prefs) {
      Set<String> keySet = prefs.keySet();
      for(String key : keySet) {
        LocalNotificationTypes type = localNotificationTypeForKey(key);
        if (type != null) {
          setPreferencesForLocalNotificationsType(user, type, prefs.get(key) == 1);
        }
      }
    }

    private static void setPreferencesForLocalNotificationsType(HLMember user, LocalNotificationTypes type, boolean enabled) {
      // The editor writes to the current user's own file, and commit saves it before returning.
      SharedPreferences.Editor prefs = MainActivity.getInstance().getSharedPreferences(localNotificationPrefsKeyForUser(user), Context.MODE_PRIVATE).edit();
      prefs.putBoolean(type.getPreferenceKey(), enabled);
      prefs.commit();
    }

    private static LocalNotificationTypes localNotificationTypeForKey(String key) {
      // The lookup table is rebuilt on every call and recognises a single key.
      Map<String, LocalNotificationTypes> localKeys = new HashMap<String, LocalNotificationTypes>() {
        {
          put(kThursdayFunLocalAlertKey, LocalNotificationTypes.HLThursdayFunNotification);
        }
      };
      return localKeys.get(key);
    }

    private static String localNotificationPrefsKeyForUser(HLMember user) {
      // For a member id of 42, the file name is the prefix followed by a single backslash and 42.
      return kLocalNotificationPrefs + "\\" + user.getMemberid();
    }

    /**
     * Returns true when there is no user or when the flag was never stored, so local notifications
     * are allowed until the user turns them off.
     */
    public static boolean userCanSendLocalNotificationOfType(HLMember user, LocalNotificationTypes type) {
      boolean canSend = true;
      if (user != null) {
        SharedPreferences prefs = MainActivity.getInstance().getSharedPreferences(localNotificationPrefsKeyForUser(user), Context.MODE_PRIVATE);
        canSend = prefs.getBoolean(type.getPreferenceKey(), true); // default is true
      }

      return canSend;
    }
  }
}
