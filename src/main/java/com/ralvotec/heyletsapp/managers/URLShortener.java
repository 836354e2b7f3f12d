/*
 * Turns a long link into a short one. It POSTs a JSON body with a "longUrl" field to a shortener
 * service and reads back the "id" field. The endpoint comes from a system property with a built-in
 * default. Each outcome, including a reply without "id", ends in exactly one call to the caller's
 * callback.
 */
package com.ralvotec.heyletsapp.managers;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shortens share links through the link shortener service.
 */
public class URLShortener {

    // Runs on the UI thread; shortURL is null on failure and error then says why.
    public interface URLShortenerCallback {
        void onResponse(String shortURL, Throwable error);
    }

    public void getShorURL(String longUrl, final URLShortenerCallback cb) {
        String url = System.getProperty("heyletsapp.shortener.url", "https://www.googleapis.example/urlshortener/v1/url");
        JSONObject body = new JSONObject(Collections.singletonMap("longUrl", longUrl));

        NetworkMan.getInstance().executeRequest(new JsonObjectRequest(Request.Method.POST, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply lacking a string "id" throws JSONException, which is reported as a
                    // failure carrying that exception.
                    cb.onResponse(response.getString("id"), null);
                } catch (JSONException e) {
                    cb.onResponse(null, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cb.onResponse(null, error);
            }
        }));
    }
}
