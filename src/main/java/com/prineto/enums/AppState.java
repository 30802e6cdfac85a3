/*
 * Lists the app's run states, each tied to a fixed int code from 1 to 3 that equals(int) compares
 * against a raw value.
 */
package com.prineto.enums;

public enum AppState {
    FOREGROUND(1),
    BACKGROUND(2),
    KILLED(3);

    private final int state;

    AppState(int _state) {
        this.state = _state;
    }

    public int getValue() {
        return this.state;
    }

    public boolean equals(int otherState) {
        return this.state == otherState;
    }
}
