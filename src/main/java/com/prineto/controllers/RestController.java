/*
 * Keeps one lazily created Volley request queue for the whole app. Callers reach it through
 * getInstance and add tagged requests, and the queue sends them.
 */
package com.prineto.controllers;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, made on the application context.
 */
public class RestController {

    private static RestController mInstance = null;

    private RequestQueue mRequestQueue;

    private RestController() {
        mRequestQueue = Volley.newRequestQueue(AppController.getInstance().getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two queues.
     */
    public static synchronized RestController getInstance() {
        if (mInstance == null) {
            mInstance = new RestController();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }
}
