/*
 * Carries a user id and ticket into a points request, and the points count a fetch fills in.
 */
package com.ss.android.essay.base.main.points;

public class PointsData {
    public long userId;
    public long ticket;
    public int points;

    public PointsData(long user_id, long ticket) {
        super();
        this.userId = user_id;
        this.ticket = ticket;
    }
}
