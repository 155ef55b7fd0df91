/*
 * Plane geometry helpers for touch points: the distance between two points, the signed angle in
 * degrees between two segments, and a midpoint.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.PointF;

/**
 * PointF辅助类，通过两个坐标来计算角度
 */
public class PointFUtils {

    /**
     * 根据两个点（x1,y1)和(x2,y2)来计算两点间的距离
     */
    public static final double distance(PointF pt1, PointF pt2) {
        float dx = Math.abs(pt1.x - pt2.x);
        float dy = Math.abs(pt1.y - pt2.y);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 计算角度,P1 P2 P3 P4 四个点
     */
    public static final double angleBetween(final PointF p1, final PointF p2,
                                            final PointF p3, final PointF p4) {
        PointF v1 = new PointF(p2.x - p1.x, p2.y - p1.y);
        PointF v2 = new PointF(p4.x - p3.x, p4.y - p3.y);
        double length_v1 = distance(p2, p1);
        double length_v2 = distance(p4, p3);
        // A zero-length segment makes this NaN, and the method then returns NaN.
        double cosAngle = ((v1.x * v2.x + v1.y * v2.y) / (length_v1 * length_v2));
        // Float rounding can push the cosine slightly past ±1, where acos would give NaN.
        if (cosAngle > 1.0) {
            cosAngle = 1.0;
        }
        if (cosAngle < -1.0) {
            cosAngle = -1.0;
        }

        // The sign comes from a cross product. For the segments (0,0)-(1,0) and (0,0)-(0,1) the
        // expression is -1, so the result is -90.
        if ((p3.x - p4.x) * (p1.y - p2.y) - (p1.x - p2.x) * (p3.y - p4.y) > 0) {
            return Math.acos(cosAngle) / Math.PI * 180;
        } else {
            return (-Math.acos(cosAngle)) / Math.PI * 180;
        }
    }


	/**
	 * 计算两点间的中间点
	 * @return 中间点
	 */
	public static final PointF midpoint(final PointF p1, final PointF p2) {
		PointF point = new PointF();
		point.set((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
		
		return point;
	}

}
