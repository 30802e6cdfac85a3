/*
 * Single-method callback for reporting that something was dismissed.
 */
package com.prineto.listeners;

public interface FragmentEventListener {

    void onDismissed();
}
