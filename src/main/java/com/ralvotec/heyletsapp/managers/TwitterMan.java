/*
 * Singleton that shares an experience on Twitter. shareExperience builds a long share link from
 * the experience id and asks URLShortener for a short form. The shortener's callback hands
 * whichever link is available to share, which looks for an installed Twitter app among the
 * handlers of a plain-text send intent. If one is found, the intent goes straight to it. Otherwise
 * a tweet-intent web page opens, with the text and link encoded as query parameters.
 */
package com.ralvotec.heyletsapp.managers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.models.HLExperience;

/**
 * Shares an experience's short link on Twitter, in the Twitter app if installed, else on the web.
 */
public class TwitterMan {

    private static TwitterMan instance = null;

    public static TwitterMan getInstance() {
        if (instance == null) {
            synchronized (TwitterMan.class) {
                if (instance == null) {
                    instance = new TwitterMan();
                }
            }
        }
        return instance;
    }

    public void shareExperience(final HLExperience experience) {
        final String longUrl = String.format("http://www.share-host.example?exp_id=%d", experience.getId());
        // the long link goes out when shortening fails
        new URLShortener().getShorURL(longUrl, new URLShortener.URLShortenerCallback() {
            @Override
            public void onResponse(String shortURL, Throwable error) {
                share(experience, shortURL != null ? shortURL : longUrl);
            }
        });
    }

    private void share(HLExperience experience, String url) {
        // Activities start from MainActivity's stored instance, because this class holds no
        // Context of its own.
        Activity activity = MainActivity.getInstance();
        String text = experience.getDescription() != null ? experience.getDescription() : "";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // The first handler whose package name starts with the Twitter app prefix wins, and the
        // loop ends there.
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {
                intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                activity.startActivity(intent);
                return;
            }
        }

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text="
                + Uri.encode(text) + "&url=" + Uri.encode(url))));
    }
}
