/*
 * Builds Volley string requests for the app's server and sends them through one request queue
 * owned by a lazily created singleton. The instance getRequest overloads all funnel into the
 * six-argument version, which picks a base URL from the endpoint's prefix. The static
 * getRequestToPathWithParams pair fills :name placeholders in a path and sets a single-attempt
 * sixty-second policy. Both builders attach the same headers at send time: Accept JSON, the API
 * version, and the stored user token when there is one. Callers build a request, then hand it to
 * executeRequest.
 */
package com.ralvotec.heyletsapp.remote;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvotec.heyletsapp.MainActivity;
import com.ralvotec.heyletsapp.MainApplication;
import com.ralvotec.heyletsapp.managers.UserProfileMan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class NetworkMan {
	
	/**
	 * Used as the base only when a request is built with useTestServer set.
	 */
	public final static String LOCAL_SERVER = "http://192.168.1.6:8080/YoBaby";

	// API versioning
    static final String SERVICE_KEY = "service";
    static final String API_VERSION = "APIversion";
    /**
     * Sent on every request under the APIversion header name.
     */
    static final String CURRENT_API_VERSION = "2";		// the value of HTTP header for API version
    
    // Parameter Keys
    public static final String NUG_KEY_PAGE_NO = "pageNumber";
    public static final String NUG_KEY_USER_TOKEN = "userToken";
    public static final String NUG_KEY_ORDER_BY = "orderBy";
    public static final String NUG_KEY_PAGE = "page";			// page number
    public static final String NUG_KEY_RESULT_COUNT = "resultCount";	// item count for a page
    public static final String NUG_KEY_LAT = "lat";
    public static final String NUG_KEY_LON = "lon";
    public static final String NUG_KEY_SEARCH_STRING = "searchString";

    private static NetworkMan instance = null;
    
    private String userTokenHeader;
    /**
     * The base can be overridden with the heyletsapp.api.url system property; the static path
     * builder reads that property on each call instead of this field.
     */
    private String urlMain = System.getProperty("heyletsapp.api.url", "https://mobile.service.example/Api");
    private String urlLocal = LOCAL_SERVER;

    /**
     * region and channel form the legacy prefix, giving base/EN/100/SYD/ for endpoints not
     * starting with V2.
     */
    private String region = "SYD";
    private String channel = "100";
    private RequestQueue requestQueue;

    // -----------------------------------------------------------------------------------

    public static NetworkMan getInstance() {
        // Created on first use under a class lock; the constructor builds the queue from
        // MainApplication's context.
        if(instance == null) {
            synchronized(NetworkMan.class) {
                if(instance == null) {
                    instance = new NetworkMan();
                }
            }
        }
        return instance;
    }

    // -----------------------------------------------------------------------------------

    private NetworkMan() {
        requestQueue = Volley.newRequestQueue(MainApplication.getContext());
    }

    // -----------------------------------------------------------------------------------

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MainActivity.getInstance().getApplicationContext());
        }

        return requestQueue;
    }

    // -----------------------------------------------------------------------------------

    public Request getRequest(String service,
                              List<NameValuePair> postData,
                              Callback callback) {

        // Defaults to GET while still sending postData as the body.
        return getRequest(service,
                          postData,
                          Request.Method.GET,
                          callback);
    }

    // -----------------------------------------------------------------------------------

    public Request getRequest(final String service,
                              final List<NameValuePair> postData,
                              int method,
                              Callback callback) {

        // Pairs are joined as form fields, such as a=1&b=2; getBytes uses the platform default
        // charset.
        String paramString = URLEncodedUtils.format(postData, "UTF-8");
        byte[] body = paramString.getBytes();

        return getRequest(service,
                          method,
                          body,
                          callback);
    }


    // -----------------------------------------------------------------------------------

    public Request getRequest(final String service,
                              Callback callback) {

        return getRequest(service,
                          Request.Method.GET,
                          callback);
    }

    // -----------------------------------------------------------------------------------

    public Request getRequest(final String service,
                              final int method,
                              Callback callback) {

        // A null body makes getBody return null, so no body is sent.
        return getRequest(service,
                          method,
                          null,
                          callback);
    }

    // -----------------------------------------------------------------------------------

    public Request getRequest(final String endPoint,
                              final int method,
                              final byte[] body,
                              Callback callback) {

    	return getRequest(endPoint, method, null, body, false, callback);
    }

    public Request getRequest(final String endPoint,
    		final int method,
    		final List<NameValuePair> getParam,
    		final byte[] body,
    		Callback callback) {
    	
    	return getRequest(endPoint, method, getParam, body, false, callback);
    }
    // -----------------------------------------------------------------------------------

    public Request getRequest(final String endPoint,
    						  final int method,
    						  final List<NameValuePair> getParams,
                              final byte[] body,
                              final boolean useTestServer,
                              Callback callback) {

    	StringBuilder url = new StringBuilder();
    	// Endpoints beginning with V2 use the base URL directly; all others get the
    	// EN/channel/region prefix. Example: members becomes .../Api/EN/100/SYD/members? and
    	// V2/members becomes .../Api/V2/members?.
    	boolean serverUsesNewPath = endPoint.startsWith("V2");
    	url.append(useTestServer ? getUrlBaseLocal() : getUrlBase(serverUsesNewPath));
        // A question mark is always appended, so a URL without query parameters still ends in one.
        url.append(String.format("%s?", endPoint));
        if (getParams != null) {
        	String formatted = URLEncodedUtils.format(getParams, "UTF-8");
        	url.append(formatted);
        }
    	
        StringRequest request = new StringRequest(method,
        										url.toString(),
						                        callback != null ? callback.listener : null,
						                        callback != null ? callback.errorListener : null) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt whenever Volley asks for them, so a token stored after the
                // request was built is still sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json"); 
                params.put(API_VERSION, CURRENT_API_VERSION);

                String token = UserProfileMan.getInstance().getUserToken();

                if (token != null) {
                    params.put(NetworkMan.NUG_KEY_USER_TOKEN, token);
                }
                
                return params;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getBodyContentType() {
                // Declares form encoding to match bodies built from NameValuePair lists.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        return request;
    }

    /**
     * MemberMan passes a result with a null error on success or a null result with an error on
     * failure, and (null, null) to mark a follow request's start.
     */
    public interface CompletionCallback {
        public void onResponse(Object responseInfo, Throwable error);
    }

    // -----------------------------------------------------------------------------------

    private String getUrlBase(boolean serverUsesNewPath) {
        // V2 endpoints skip the configuration check because they need only urlMain.
        if (serverUsesNewPath)
        	return urlMain + "/";
        // junit's assertTrue always runs, unlike Java assert, and throws AssertionFailedError when
        // any of the three values is null.
        Assert.assertTrue("NetworkMan is not configured",
                urlMain != null &&  region != null && channel != null);

        return String.format("%s/%s/%s/%s/", urlMain, "EN", channel, region);
    }
    
    private String getUrlBaseLocal() {
        return String.format("%s/", urlLocal);
    }

    public void executeRequest(Request request) {
        // Volley performs the request on its own worker threads and delivers the callbacks on the
        // main thread.
        requestQueue.add(request);
    }

    // -----------------------------------------------------------------------------------

    public static Request getRequestToPathWithParams(String path,
                                                     Map<String, String> pathParams,
                                                     List<NameValuePair> getParams,
                                                     Callback callback) {
		
		// Defaults to GET.
		return getRequestToPathWithParams(path, pathParams, getParams, Request.Method.GET,callback);
	}

    
    public static Request getRequestToPathWithParams(String path,
            Map<String, String> pathParams,
            List<NameValuePair> getParams,
            int requestMethod, 
            Callback callback) {
    	assert path != null;
    	assert callback != null;
    	// Example: V2/members/:memberid with memberid 42 becomes <base>/V2/members/42.
    	String pathWithParams = String.format("%s/%s", System.getProperty("heyletsapp.api.url", "https://mobile.service.example/Api"), path);
    	if (pathParams != null) {
    		for (Map.Entry<String, String> pathEntry : pathParams.entrySet()) {
    			String key = pathEntry.getKey();
    			String value = pathEntry.getValue();
    			// String.replace rewrites every occurrence of the placeholder, not just the first.
    			pathWithParams = pathWithParams.replace(String.format(":%s", key),value);
    		}
    	}

    	if (getParams != null) {
    		String formatted = URLEncodedUtils.format(getParams, "UTF-8");
    		// The query string is added only when parameters are given, so no bare question mark
    		// appears.
    		pathWithParams = pathWithParams.concat("?").concat(formatted);
    	}

    	StringRequest request = new StringRequest(requestMethod,
    											pathWithParams,
								                callback.listener,
								                callback.errorListener) {
    		
    		@Override
    		public Map<String, String> getHeaders() throws AuthFailureError {
    			Map<String, String> params = new HashMap<String, String>() {
    				{
    					put("Accept", "application/json");
    					put(API_VERSION, CURRENT_API_VERSION);
		                String token = UserProfileMan.getInstance().getUserToken();
		                if (token != null) {
		                    put(NetworkMan.NUG_KEY_USER_TOKEN, token);
		                }
    				}
    			};

    			return params;
    		}

    		@Override
    		public byte[] getBody() {
    			// No body is sent for any method, so POST and PUT data must travel as query
    			// parameters, as in updateFollowMember.
    			return null;
    		}

    	};

    	// Sixty-second timeout with zero retries, so a slow or failed call reaches the error
    	// listener once, after at most a minute.
    	request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60,
    			0,
    			1.0f));

    	return request;
    }

    /*
     * Getter/Setters
     */

    public void setUserTokenHeader(String aUserTokenHeader) {
        userTokenHeader = aUserTokenHeader;
    }
}
