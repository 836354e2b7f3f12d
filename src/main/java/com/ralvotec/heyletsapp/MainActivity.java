/*
 * Runs the app's single screen host. At start it shows either the welcome screen or, when a cached
 * user token exists, a tab bar whose tabs are created lazily as TabContentFragment containers,
 * each holding its own stack of nested fragments. Selecting a tab hides the previous container and
 * shows or creates the next one, while the Add button starts the camera instead of switching tabs.
 * Camera results open or restore the post form, and sign-up photo results go to the
 * SignUpFragment. Back presses are resolved in order: open dialog, overlay, current tab's stack,
 * then the default.
 */
package com.ralvotec.heyletsapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotec.heyletsapp.events.UserLoggedIn;
import com.ralvotec.heyletsapp.fragments.ActivityFeedFragment;
import com.ralvotec.heyletsapp.fragments.HomeFragment;
import com.ralvotec.heyletsapp.fragments.PostExperienceContainerFragment;
import com.ralvotec.heyletsapp.fragments.ProfileFragment;
import com.ralvotec.heyletsapp.fragments.SettingsFragment;
import com.ralvotec.heyletsapp.fragments.SignUpFragment;
import com.ralvotec.heyletsapp.fragments.TabContentFragment;
import com.ralvotec.heyletsapp.fragments.WelcomeFragment;
import com.ralvotec.heyletsapp.managers.FacebookMan;
import com.ralvotec.heyletsapp.managers.LocationMan;
import com.ralvotec.heyletsapp.managers.UserProfileMan;
import com.ralvotec.heyletsapp.managers.mixpanel.Mixpanel;
import com.ralvotec.heyletsapp.models.HLCategory;
import com.ralvotec.heyletsapp.models.HLExperience;
import com.ralvotec.heyletsapp.models.HLMember;
import com.ralvotec.heyletsapp.view.FullscreenAnimationView;
import com.ralvotec.heyletsapp.view.ViewGuestMode;
import com.squareup.otto.Subscribe;

import java.util.List;

/** The single activity: welcome screen, then the tab bar with one TabContentFragment per tab. */
public class MainActivity extends FragmentActivity {

    /**
     * Intent extra holding a home page index; any value of 0 or more moves the Home tab to that
     * page, while a missing extra reads as -1 and is ignored.
     */
    public static final String EXTRA_HOME_PAGE = "HOME_PAGE";
    /**
     * Name of the selected tab, taken from TAB_NAMES, or null while the welcome screen is up.
     */
    public static String SELECTED_TAB;

    /**
     * Tab indexes into mTabs, TAB_NAMES and TAB_BUTTON_IDS; index 4, settings, has no constant and
     * reaches createTabRoot's default branch.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_ACTIVITY = 1;
    private static final int TAB_ADD = 2;
    private static final int TAB_PROFILE = 3;
    private static final String[] TAB_NAMES = {"HOME", "ACTIVITY", "ADD", "PROFILE", "SETTINGS"};
    /**
     * Same order as TAB_NAMES, so button i selects tab i.
     */
    private static final int[] TAB_BUTTON_IDS = {R.id.main_tab_home, R.id.main_tab_activity, R.id.main_tab_add,
            R.id.main_tab_profile, R.id.main_tab_settings};

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_SIGN_UP_CROP = 9;
    static final int RESULT_CAMERA_SKIP = 10;

    /**
     * Set in onCreate and cleared in onDestroy only by the same instance, so other code reaches
     * the live activity through getInstance.
     */
    private static MainActivity sInstance;

    /**
     * One container per tab, created on first selection; the slot for Add stays null because that
     * button never switches tabs.
     */
    private TabContentFragment[] mTabs = new TabContentFragment[TAB_NAMES.length];
    /**
     * -1 means no tab has been shown yet, which is the welcome state; showHomePage and
     * onBackPressed test for this.
     */
    private int mCurrentTab = -1;
    /**
     * True when the Profile tab was built without a logged-in user, so updateProfileTab knows it
     * must rebuild it.
     */
    private boolean mProfileIsGuest;
    private HomeFragment mHomeFragment;
    private WelcomeFragment mWelcomeFragment;
    private PostExperienceContainerFragment mPostExperienceFragment;
    private HLCategory mPickedParentCategoryForFilter;
    private View mTabBar;
    private FullscreenAnimationView mFullscreenLoading;

    public static MainActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before anything else so getInstance already works while fragments are created
        // during this call.
        sInstance = this;
        // Fragments are not restored: the screens are rebuilt from the login state below.
        super.onCreate(null);
        MainApplication.appIsRunning = true;
        setContentView(R.layout.activity_main);
        mTabBar = findViewById(R.id.main_tab_bar);
        mFullscreenLoading = (FullscreenAnimationView) findViewById(R.id.main_fullscreen_loading);
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            // Copied into a final local so each anonymous listener captures its own index.
            final int tab = i;
            findViewById(TAB_BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Registration lets the bus deliver UserLoggedIn to userLoggedIn; it is undone in
        // onDestroy.
        MainApplication.getBus().register(this);

        // A cached token skips the welcome screen; the account refresh and the tab setup both
        // start here.
        if (UserProfileMan.getInstance().hasCachedUserToken()) {
            UserProfileMan.getInstance().refreshUserAccount();
            prepareUIAfterLogin();
        } else {
            showWelcome();
        }
        // Acts only if a tab is already shown, so a home-page extra is ignored on the welcome
        // screen.
        showHomePage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newer one.
        setIntent(intent);
        showHomePage(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run only between onStart and onStop.
        LocationMan.getInstance().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationMan.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.getBus().unregister(this);
        // A newer instance may have replaced sInstance, and in that case the shared state is left
        // alone.
        if (sInstance == this) {
            sInstance = null;
            MainApplication.appIsRunning = false;
        }
    }

    @Subscribe
    public void userLoggedIn(UserLoggedIn event) {
        updateProfileTab();
    }

    /** Removes the welcome screen and shows the tabs; also the entry for guests. */
    public void prepareUIAfterLogin() {
        if (mWelcomeFragment != null) {
            // commitAllowingStateLoss lets this run even after the state has been saved, for
            // example when a login callback arrives late.
            getSupportFragmentManager().beginTransaction().remove(mWelcomeFragment).commitAllowingStateLoss();
            mWelcomeFragment = null;
        }
        // On first entry no tab exists yet, so Home is created; otherwise the tabs are kept and
        // only a guest Profile tab may need rebuilding.
        if (mCurrentTab < 0) {
            selectTab(TAB_HOME);
        } else {
            updateProfileTab();
        }
        setTabBarVisibility(View.VISIBLE);
    }

    public void onLogout() {
        showWelcome();
    }

    /**
     * Clears every top-level fragment and all tab state, so the next prepareUIAfterLogin rebuilds
     * the tabs from nothing.
     */
    private void showWelcome() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
        }
        mTabs = new TabContentFragment[TAB_NAMES.length];
        mCurrentTab = -1;
        SELECTED_TAB = null;
        mHomeFragment = null;
        mPostExperienceFragment = null;
        mWelcomeFragment = new WelcomeFragment();
        transaction.add(R.id.main_tab_container, mWelcomeFragment).commitAllowingStateLoss();
        setTabBarVisibility(View.GONE);
    }

    private void selectTab(int index) {
        // Add opens the camera and leaves mCurrentTab and the selected button as they were.
        if (index == TAB_ADD) {
            showCameraActivity();
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides the old container rather than removing it, so its nested stack and scroll state
        // survive.
        if (mCurrentTab >= 0 && mCurrentTab != index && mTabs[mCurrentTab] != null) {
            transaction.hide(mTabs[mCurrentTab]);
        }
        // First selection builds the container and pushes its root; later selections only show it
        // again.
        if (mTabs[index] == null) {
            mTabs[index] = new TabContentFragment();
            mTabs[index].pushNestedFragment(createTabRoot(index));
            transaction.add(R.id.main_tab_container, mTabs[index]);
        } else {
            transaction.show(mTabs[index]);
        }
        transaction.commitAllowingStateLoss();
        mCurrentTab = index;
        SELECTED_TAB = TAB_NAMES[index];
        // Marks only the chosen button as selected; the Add button is never marked because index 2
        // returns early above.
        for (int i = 0; i < TAB_BUTTON_IDS.length; i++) {
            findViewById(TAB_BUTTON_IDS[i]).setSelected(i == index);
        }
        // Event name comes from the tab name, for example index 0 gives "HOME" and so
        // "homePressed".
        Mixpanel.getInstance().trackMixpanelEvent(Mixpanel.tabcontrollerMixpanelNamespace, "Nav", TAB_NAMES[index].toLowerCase() + "Pressed");
    }

    /**
     * Builds a tab's first nested fragment. Home is kept in mHomeFragment for showHomePage, and
     * Profile depends on whether a user is logged in.
     */
    private Fragment createTabRoot(int index) {
        switch (index) {
            case TAB_HOME:
                mHomeFragment = new HomeFragment();
                return mHomeFragment;
            case TAB_ACTIVITY:
                return new ActivityFeedFragment();
            case TAB_PROFILE:
                HLMember user = UserProfileMan.getInstance().getLoggedInUser();
                // Guest mode is fixed at the moment the tab is created; updateProfileTab later
                // swaps it out.
                mProfileIsGuest = user == null;
                return mProfileIsGuest ? new GuestProfileFragment() : ProfileFragment.newProfileFragment(user);
            default:
                return new SettingsFragment();
        }
    }

    /** Replaces the guest placeholder of the Profile tab once a user is logged in. */
    private void updateProfileTab() {
        // Rebuilds only if the tab exists, was built for a guest and a user is now logged in, so
        // repeated login events do nothing.
        if (mProfileIsGuest && mTabs[TAB_PROFILE] != null && UserProfileMan.getInstance().getLoggedInUser() != null) {
            getSupportFragmentManager().beginTransaction().remove(mTabs[TAB_PROFILE]).commitAllowingStateLoss();
            mTabs[TAB_PROFILE] = null;
            // A visible Profile tab is recreated at once; a hidden one stays null and is built
            // with the real profile on its next selection.
            if (mCurrentTab == TAB_PROFILE) {
                selectTab(TAB_PROFILE);
            }
        }
    }

    private void showHomePage(Intent intent) {
        int page = intent.getIntExtra(EXTRA_HOME_PAGE, -1);
        // A page of 0 or more moves to Home only when tabs exist; selectTab sets mHomeFragment
        // before it is used on the next line.
        if (page >= 0 && mCurrentTab >= 0) {
            selectTab(TAB_HOME);
            mHomeFragment.setCurrentPage(page);
        }
    }

    public void pushFragmentInsideTab(Fragment fragment) {
        // Pushes onto the stack of the tab currently shown; this requires a tab to be selected
        // first.
        mTabs[mCurrentTab].pushNestedFragment(fragment);
    }

    /** Closes a dialog, a fragment pushed in a tab, or an overlay from addFragment. */
    public void popFragment(Fragment fragment) {
        // A fragment that was never added or is already gone is ignored.
        if (!fragment.isAdded()) {
            return;
        }
        // A DialogFragment shown as a dialog is dismissed, a fragment nested in a tab is popped
        // through the tab's own back handling, and anything else is removed directly.
        if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getShowsDialog()) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment.getParentFragment() instanceof TabContentFragment) {
            ((TabContentFragment) fragment.getParentFragment()).onBackPressed();
        } else {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /** Shows a fragment full screen over the tabs. */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        // Overlays go into their own container above the tabs; onBackPressed removes whatever sits
        // there.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().add(R.id.main_overlay_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void setTabBarVisibility(int visibility) {
        mTabBar.setVisibility(visibility);
    }

    public FullscreenAnimationView getFullscreenLoading() {
        return mFullscreenLoading;
    }

    public HLCategory getPickedParentCategoryForFilter() {
        return mPickedParentCategoryForFilter;
    }

    public void setPickedParentCategoryForFilter(HLCategory category) {
        mPickedParentCategoryForFilter = category;
    }

    /** The post form, if open, is hidden while the camera runs and shown again on its result. */
    public void showCameraActivity() {
        // Hiding the form keeps its input; onCameraResult shows it again.
        if (hasPostForm()) {
            getSupportFragmentManager().beginTransaction().hide(mPostExperienceFragment).commitAllowingStateLoss();
        }
        startActivityForResult(new Intent(this, CameraActivity.class), REQUEST_CAMERA);
    }

    public void showPostExperienceFragment(HLExperience experience) {
        // The form receives the given experience, or null when it is started from a camera result.
        mPostExperienceFragment = PostExperienceContainerFragment.instantiate(experience);
        mPostExperienceFragment.show(getSupportFragmentManager(), "PostExperienceContainerFragment");
    }

    /** Called after an upload: closes the post form and shows the own profile at its root. */
    public void showProfileFragment() {
        if (hasPostForm()) {
            mPostExperienceFragment.dismissAllowingStateLoss();
        }
        // Cleared even when the form was not added, so hasPostForm is false afterwards.
        mPostExperienceFragment = null;
        selectTab(TAB_PROFILE);
        // The container is only added once the commit from selectTab has run; when it is added,
        // popping with a null name and INCLUSIVE clears every nested entry back to the profile
        // root.
        if (mTabs[TAB_PROFILE].isAdded()) {
            mTabs[TAB_PROFILE].getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private boolean hasPostForm() {
        return mPostExperienceFragment != null && mPostExperienceFragment.isAdded();
    }

    @Override
    public void onBackPressed() {
        // Resolves back in a fixed order: topmost visible dialog, then overlay, then the current
        // tab's stack, and only then the default, which finishes the activity.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            // Walks from the end of the list so the most recently added dialog closes first; a
            // hidden post form is skipped.
            for (int i = fragments.size() - 1; i >= 0; i--) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof DialogFragment && fragment.isAdded() && !fragment.isHidden()
                        && ((DialogFragment) fragment).getShowsDialog()) {
                    ((DialogFragment) fragment).dismiss();
                    return;
                }
            }
        }
        Fragment overlay = fm.findFragmentById(R.id.main_overlay_container);
        if (overlay != null) {
            fm.beginTransaction().remove(overlay).commit();
            return;
        }
        if (mCurrentTab >= 0 && mTabs[mCurrentTab].onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookMan.getInstance().onActivityResult(requestCode, resultCode, data);
        // Photo and crop results from sign-up reach the activity, so they are forwarded to the
        // SignUpFragment found anywhere in the fragment tree.
        if (requestCode == SignUpFragment.RESULT_TAKE_PHOTO || requestCode == REQUEST_SIGN_UP_CROP) {
            SignUpFragment signUp = findSignUpFragment(getSupportFragmentManager());
            if (signUp != null) {
                signUp.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            onCameraResult(resultCode, data);
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        // An image path is read only on RESULT_OK with data; cancel or skip give null.
        String path = resultCode == RESULT_OK && data != null ? data.getStringExtra(CameraActivity.EXTRA_IMAGE_PATH) : null;
        // An existing form is shown again and the show is applied at once; with no form, only OK
        // or skip open a new one, so a plain cancel does nothing.
        if (hasPostForm()) {
            getSupportFragmentManager().beginTransaction().show(mPostExperienceFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        } else if (resultCode == RESULT_OK || resultCode == RESULT_CAMERA_SKIP) {
            showPostExperienceFragment(null);
        }
        // The photo goes to the form in either case, whether it was reopened or just created.
        if (path != null && mPostExperienceFragment != null) {
            mPostExperienceFragment.setImgPath(path);
        }
    }

    /**
     * Depth-first search through top-level fragments and their child managers; the first added
     * SignUpFragment is returned, or null if none is found.
     */
    private SignUpFragment findSignUpFragment(FragmentManager fm) {
        if (fm.getFragments() == null) {
            return null;
        }
        for (Fragment fragment : fm.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment instanceof SignUpFragment) {
                return (SignUpFragment) fragment;
            }
            SignUpFragment child = findSignUpFragment(fragment.getChildFragmentManager());
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Profile tab root for a guest: the sign up / log in panel. */
    public static class GuestProfileFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The guest panel is built in code from the drawable, colour and text passed to setup.
            ViewGuestMode guestMode = new ViewGuestMode(getActivity());
            guestMode.setup(R.drawable.guest_follow, R.color.guest_profile, R.string.profile_guest_info);
            return guestMode;
        }
    }
}
