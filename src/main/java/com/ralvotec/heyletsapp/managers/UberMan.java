/*
 * Wraps one HLPlace for ride requests. checkForUberServices queries the products endpoint at the
 * place's lat and lon and stores each product's id and display name. processUberOpenRequest then
 * builds an uber: deep link with the place as drop-off and one of those products. canOpenUrl tells
 * whether any installed activity handles a link, so a caller can choose between the deep link and
 * openUberMobileSite. Products must be loaded before processUberOpenRequest is given an index into
 * them.
 */
package com.ralvotec.heyletsapp.managers;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.models.HLPlace;
import com.ralvotec.heyletsapp.remote.Callback;
import com.ralvotec.heyletsapp.remote.NetworkMan;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uber ride products near one place, and the hand-off to the Uber app or mobile site.
 */
public class UberMan {

    /**
     * One ride option from the products reply: the id sent in the deep link and the name to show.
     */
    public static class UberProduct {
        public String productId;
        public String displayName;
    }

    private HLPlace mPlace;
    private List<UberProduct> mProducts;

    public UberMan(HLPlace place) {
        this.mPlace = place;
    }

    // null until checkForUberServices has found products.
    public List<UberProduct> getProducts() {
        return mProducts;
    }

    /**
     * A null or empty address both become null, so callers need only one check.
     */
    public String getFormatterAddress() {
        return TextUtils.isEmpty(mPlace.getAddress()) ? null : mPlace.getAddress();
    }

    public void checkForUberServices(final Callback cb) {
        // The base comes from a system property with a default; the coordinates are appended as
        // plain double text.
        String url = System.getProperty("heyletsapp.uber.url", "https://api.uber.example")
                + "/v1/products?latitude=" + mPlace.getLat() + "&longitude=" + mPlace.getLon();

        NetworkMan.getInstance().executeRequest(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray products = new JSONObject(response).getJSONArray("products");
                    List<UberProduct> list = new ArrayList<UberProduct>();
                    for (int i = 0; i < products.length(); i++) {
                        UberProduct product = new UberProduct();
                        product.productId = products.getJSONObject(i).getString("product_id");
                        product.displayName = products.getJSONObject(i).getString("display_name");
                        list.add(product);
                    }
                    // An empty array is stored as null, so a null from getProducts means either
                    // not loaded yet or no products there.
                    mProducts = list.isEmpty() ? null : list;
                } catch (JSONException e) {
                    // On a parse error the previously stored products stay, and onResponse is not
                    // called.
                    cb.onError(e);
                    return;
                }
                // The raw text is passed on; the parsed products are read through getProducts.
                cb.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cb.onError(error);
            }
        }));
    }

    public boolean canOpenUrl(String url) {
        return !MainApplication.getContext().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0).isEmpty();
    }

    public void openUberMobileSite() {
        MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.uber.com/sign-up")));
    }

    // Opens the Uber app with pickup at the user's location and the place as drop-off.
    public void processUberOpenRequest(int productIndex) {
        String uri = "uber://?action=setPickup&pickup=my_location"
                + "&dropoff[latitude]=" + mPlace.getLat()
                + "&dropoff[longitude]=" + mPlace.getLon()
                + "&product_id=" + mProducts.get(productIndex).productId;
        MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
