/*
 * One page of a paged list: its items, and whether it is the last page.
 */
package com.xiaomi.tv.gallerylockscreen;

import java.util.ArrayList;

public class PagingList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private boolean mLast;

    public boolean isLast() {
        return mLast;
    }

    public void setLast(boolean last) {
        mLast = last;
    }
}
