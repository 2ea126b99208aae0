/*
 * Geometry helpers for dragging one vertex of a polygon held as a list of PointF in screen pixels.
 * tryMovePoint shifts the vertex at an index by the drag offset from p1 to p2. First it rejects
 * moves that land on or past the bounds, and moves that wouldSelfIntersect flags: a change in the
 * turn test for one of three nearby edges, or an approach to one of those edges while within
 * touchRadius. findNearbyPointIndex picks which vertex a touch hits. The concave flags are static
 * and overwritten on every check, so no per-polygon state carries over between calls.
 */
package com.selrilia.dabao.util;

import android.graphics.PointF;

import com.veldevel.lib.util.ScreenUtils;

import java.util.List;

public class PolygonUtil {

    /**
     * These flags hold the turn state before the move and are recomputed on each check.
     */
    private static boolean concaveFlagA = false; //相邻点A是否形成凹点,true 表示凹点,反之表示凸点
    private static boolean concaveFlagB = false; //相邻点B是否形成凹点,true 表示凹点
    private static boolean concaveFlagC = false; //相邻点C是否形成凹点,true 表示凹点
    /**
     * Touch tolerance of 20 dp converted to pixels, computed once when the class loads.
     */
    private static int touchRadius = ScreenUtils.dpToPx(20);

    /**
     * 求点 P 到直线 P1P2 的距离的平方
     *
     * @param x1  P1x
     * @param y1  P1y
     * @param x2  P2x
     * @param y2  P2y
     * @param px  Px
     * @param py  Py
     */
    public static double pointToLineDistanceSq(double x1, double y1, double x2, double y2, double px, double py) {
        // Uses Pythagoras: the squared length from P1 to P minus the squared projection onto P1P2;
        // for example, P1=(0,0), P2=(2,0), P=(1,3) gives a dot product of 2 and 10 - 2*2/4 = 9, a
        // distance of 3.
        double dx = x2 - x1;
        double dy = y2 - y1;
        double projectionVector = (px - x1) * dx + (py - y1) * dy; // p1p0与p1p2的点积
        double projectionLengthSq = (px - x1) * (px - x1) + (py - y1) * (py - y1); // p1到p0距离的平方
        double vectorLengthSq = dx * dx + dy * dy; // p1到p2距离的平方
        double distanceSq = projectionLengthSq - projectionVector * projectionVector / vectorLengthSq;
        // Rounding can push the difference slightly below zero, so it is clamped to 0.
        return distanceSq < 0 ? 0 : distanceSq;
    }

    /**
     * 求点 p0 到直线 p1p2 的距离
     */
    public static float pointToLineDistance(PointF p1, PointF p2, PointF p0) {
        return (float) Math.sqrt(pointToLineDistanceSq(p1.x, p1.y, p2.x, p2.y, p0.x, p0.y));
    }

    /**
     * 在给定距离范围内找到点的索引
     */
    public static int findNearbyPointIndex(List<PointF> points, PointF pointF) {
        // Returns the first vertex whose x is within 15 dp and whose y is within twice touchRadius
        // (40 dp) of the touch, so the hit box is taller than it is wide; returns -1 when none
        // matches or the list is empty.
        for (int i = 0, size = points.size(); i < size; i++) {
            PointF point = points.get(i);
            if (Math.abs(point.x - pointF.x) <= ScreenUtils.dpToPx(15) && Math.abs(point.y - pointF.y) <= touchRadius * 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 移动后的点是否超出临界点
     *
     * @param origPointF  移动前的点
     * @param offsetX     x 线移动的偏移量
     * @param offsetY     y 线移动的偏移量
     */
    private static boolean isOutOfBounds(PointF origPointF, float offsetX, float offsetY, float criticalWidth, float criticalHeight) {
        //如果移动后的点的x坐标和y坐标任意一个在边界上或边界外面,前端均置为不可移动,
        return origPointF.x + offsetX <= 0 || origPointF.x + offsetX >= criticalWidth
                || origPointF.y + offsetY <= 0 || origPointF.y + offsetY >= criticalHeight;
    }

    /**
     * 移动后的点是否与其它线相交
     * 尝试移动线段,若与自身相交,即移动后的多边形刚准备成为一个非凸多边形或凸多边形刚准备成为一个凹多边形,则会禁止移动.
     *
     * @param lstPionts 该线所属的点集
     * @param pointIdx  该线的起点位于线对应的点集的索引
     */
    private static boolean wouldSelfIntersect(List<PointF> lstPionts, int pointIdx, PointF p0, PointF pM) {
        // With fewer than three vertices there are no neighbouring edges to test, so the move is
        // never blocked.
        int size = lstPionts.size();
        if (size < 3) {
            return false;
        }

        // Edges tested are A from index-2 to index-1, B from index-1 to index+1, and C from
        // index+1 to index+2, wrapped modulo size; each turn test runs once with the touch start
        // p0 and once with the drag target pM.
        concaveFlagA = isConvexTurn(lstPionts.get((pointIdx - 2 + size) % size), lstPionts.get((pointIdx - 1 + size) % size), p0);
        concaveFlagB = isConvexTurn(lstPionts.get((pointIdx - 1 + size) % size), lstPionts.get((pointIdx + 1 + size) % size), p0);
        concaveFlagC = isConvexTurn(lstPionts.get((pointIdx + 1 + size) % size), lstPionts.get((pointIdx + 2 + size) % size), p0);
        boolean pANewConcaveFlag = isConvexTurn(lstPionts.get((pointIdx - 2 + size) % size), lstPionts.get((pointIdx - 1 + size) % size), pM);
        boolean pBNewConcaveFlag = isConvexTurn(lstPionts.get((pointIdx - 1 + size) % size), lstPionts.get((pointIdx + 1 + size) % size), pM);
        boolean pCNewConcaveFlag = isConvexTurn(lstPionts.get((pointIdx + 1 + size) % size), lstPionts.get((pointIdx + 2 + size) % size), pM);

        float distance_pA_SOrigin = pointToLineDistance(lstPionts.get((pointIdx - 2 + size) % size), lstPionts.get((pointIdx - 1 + size) % size), p0);
        float distance_pA_MOrigin = pointToLineDistance(lstPionts.get((pointIdx - 2 + size) % size), lstPionts.get((pointIdx - 1 + size) % size), pM);
        float distance_pB_SOrigin = pointToLineDistance(lstPionts.get((pointIdx - 1 + size) % size), lstPionts.get((pointIdx + 1 + size) % size), p0);
        float distance_pB_MOrigin = pointToLineDistance(lstPionts.get((pointIdx - 1 + size) % size), lstPionts.get((pointIdx + 1 + size) % size), pM);
        float distance_pC_SOrigin = pointToLineDistance(lstPionts.get((pointIdx + 1 + size) % size), lstPionts.get((pointIdx + 2 + size) % size), p0);
        float distance_pC_MOrigin = pointToLineDistance(lstPionts.get((pointIdx + 1 + size) % size), lstPionts.get((pointIdx + 2 + size) % size), pM);

        // A move that starts within touchRadius of an edge is refused unless it keeps the same
        // turn result and increases the distance to that edge.
        if (distance_pA_SOrigin < touchRadius && (pANewConcaveFlag != concaveFlagA || !(distance_pA_MOrigin > distance_pA_SOrigin))) {//距离得离远点,不能出现闭合或相交的情况

            return true;
        }

        if (distance_pB_SOrigin < touchRadius && (pBNewConcaveFlag != concaveFlagB || !(distance_pB_MOrigin > distance_pB_SOrigin))) {

            return true;
        }

        if (distance_pC_SOrigin < touchRadius && (pCNewConcaveFlag != concaveFlagC || !(distance_pC_MOrigin > distance_pC_SOrigin))) {

            return true;
        }

        // Away from all three edges, the move is still refused if any turn result flips.
        return (concaveFlagA ^ pANewConcaveFlag) || (concaveFlagB ^ pBNewConcaveFlag) || (concaveFlagC ^ pCNewConcaveFlag);
    }

    /**
     * 判断是否可移动该线，若可移动，移动给定索引的点到指定位置
     */
    public static boolean tryMovePoint(List<PointF> pointFs, int pointIdx, PointF p1, PointF p2, float criticalX, float criticalY) {
        // The offset comes from the drag positions p1 and p2, not from the stored vertex, and is
        // then added to that vertex.
        float offsetX = p2.x - p1.x;
        float offsetY = p2.y - p1.y;

        PointF origPoint = pointFs.get(pointIdx);
        if (isOutOfBounds(origPoint, offsetX, offsetY, criticalX, criticalY)) {
            return false;
        }
        if (wouldSelfIntersect(pointFs, pointIdx, p1, p2)) {
            return false;
        }
        // offset changes the stored PointF in place, so the list already holds the new position
        // before set runs.
        origPoint.offset(offsetX, offsetY);
        pointFs.set(pointIdx, origPoint);
        return true;
    }


    /**
     * 判断相邻点是否构成凹点，true表示为凹点
     */
    private static boolean isConvexTurn(PointF pA, PointF pB, PointF pC) {

        // Compares the y ratio and the x ratio of C−B over A−B; A=(0,0), B=(1,1), C=(2,3) gives
        // k1=-2 and k2=-1, so the result is false. Float division by zero yields an infinity or
        // NaN, and NaN makes the result false.
        float k1 = (pC.y - pB.y) / (pA.y - pB.y);
        float k2 = (pC.x - pB.x) / (pA.x - pB.x);
        boolean res = k1 - k2 > 0;
        return res;
    }

}
