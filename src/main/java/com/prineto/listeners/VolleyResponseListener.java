/*
 * Callback pair: onResponse carries a result object, onError a message.
 */
package com.prineto.listeners;

public interface VolleyResponseListener {

    void onResponse(Object response);

    void onError(String message);
}
