/*
 * Shows a place's website inside a WebView, with the place name as the title and a progress bar
 * that tracks the page load. instantiate puts the place into the arguments, and onCreate reads it
 * back before onCreateView uses it. The tab bar is hidden while this screen is shown. Both action
 * bar buttons make the tab bar visible again and pop this fragment through MainActivity; the right
 * button first opens the same URL in another activity.
 */
package com.ralvotec.heyletsapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.R;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.view.ActionBar;

/**
 *  WebView screen for displaying websites in the app
 *  Reachable przez: "Visit Website" button. Part of the ProfilePlace stack
 */
public class WebViewFragment extends Fragment {
    @InjectView(R.id.action_bar) ActionBar mActionBar;
    @InjectView(R.id.webview) WebView mWebview;
    @InjectView(R.id.progress) ProgressBar mProgress;

    private HLPlace mPlace;


    /**
     * Use this factory instead of the constructor, because onCreate reads the place from the
     * arguments set here, and the framework keeps arguments when it re-creates the fragment.
     */
    public static WebViewFragment instantiate(HLPlace place) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putSerializable("place", place);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the fragment was built without instantiate, getArguments() returns null and this line
        // throws.
        mPlace = (HLPlace) getArguments().getSerializable("place");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        init(root);
        ButterKnife.inject(this, root);
        return root;
    }

    private void init(View root) {
        ButterKnife.inject(this, root);

        mActionBar.setTitle(mPlace.getName(),R.style.ActionBarTitleLargeOrange);
        mActionBar.addIcon(R.drawable.close, ActionBar.SIDE.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getInstance().setTabBarVisibility(View.VISIBLE);
                MainActivity.getInstance().popFragment(WebViewFragment.this);
            }
        });
        mActionBar.addIcon(R.drawable.exit, ActionBar.SIDE.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the site's URI lets the system choose an app to handle the URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mPlace.getWebsite()));
                MainActivity.getInstance().startActivity(i);
                MainActivity.getInstance().setTabBarVisibility(View.VISIBLE);
                MainActivity.getInstance().popFragment(WebViewFragment.this);
            }
        });

        mWebview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (mProgress != null) { // Views are reset once the view is destroyed
                    // A value of 100 means the page has finished loading, so the bar is hidden.
                    // Below that the bar is shown with the current value; for example, 40 sets the
                    // bar to 40.
                    if (progress < 100) {
                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(progress);
                    } else {
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }
        });
        mWebview.loadUrl(mPlace.getWebsite());

        // Each of the two action bar buttons above makes the tab bar visible again before popping
        // this fragment.
        MainActivity.getInstance().setTabBarVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
