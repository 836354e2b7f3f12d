/*
 * Adapts Volley's separate success and error listeners into one object. The constructor creates
 * both listeners, and each one forwards to an abstract method that subclasses implement. The
 * listener fields are package-private for use within the remote package.
 */
package com.ralvotec.heyletsapp.remote;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Volley listener pair that forwards a request's result to onResponse or onError.
 */
public abstract class Callback {

    Response.Listener<String> listener;
    Response.ErrorListener errorListener;

    public Callback() {
        listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Callback.this.onResponse(response);
            }
        };
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // VolleyError is a Throwable, so it passes through unchanged.
                onError(error);
            }
        };
    }

    public abstract void onResponse(String response);

    public abstract void onError(Throwable error);
}
