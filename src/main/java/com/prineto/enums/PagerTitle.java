/*
 * Names five pager positions, each holding a fixed index from 0 to 4 that getValue returns.
 */
package com.prineto.enums;

public enum  PagerTitle {
    BACKSTAGE(0),
    CONTACT(1),
    FIND_FRIENDS(2),
    ADMIRERS(3),
    PROFILE(4);


    private final int title;
    PagerTitle(int _title) {
        this.title = _title;
    }

    public int getValue() { return this.title;}
}
