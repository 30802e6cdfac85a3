/*
 * Single-method callback through which a listener receives each fired MessageEvent.
 */
package com.prineto.Events;

public interface EventListener {
    void onMessageEvent(MessageEvent event);
}
