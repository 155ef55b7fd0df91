/*
 * Thread that runs one list load for a ListManager. It stores the request id, refresh flag, cursor
 * and offset chosen by startLoad and passes them unchanged to loadInBackground.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.BaseThread;

class ListLoadThread extends BaseThread {

    final ListManager owner;
    final int requestId;
    final boolean refresh;
    final String cursor;
    final int offset;

    ListLoadThread(ListManager owner, String name, int requestId, boolean refresh, String cursor, int offset) {
        super(name);
        this.owner = owner;
        this.requestId = requestId;
        this.refresh = refresh;
        this.cursor = cursor;
        this.offset = offset;
    }

    @Override
    public void run() {
        owner.loadInBackground(requestId, refresh, cursor, offset);
    }
}
