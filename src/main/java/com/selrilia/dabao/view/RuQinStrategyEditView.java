/*
 * Draws an intrusion-detection area as four corner dots joined into an outlined, filled
 * quadrilateral. Corners are kept in view pixels, in the order left-top, right-top, right-bottom,
 * left-bottom. setPointList builds them from the bean's percentages using the size captured in
 * onLayout, and getPointBean turns them back into percentages. When width or height is still 0,
 * values pass through unscaled in both directions, so the bean should be applied after layout.
 * Each call to onDraw rebuilds the path from the current points.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.DefenceIntrudeBean;

import java.util.ArrayList;

public class RuQinStrategyEditView extends View {

    // 画布宽高
    private int width;
    private int height;

    /**
     * Corner list in pixels, indexed 0 left-top, 1 right-top, 2 right-bottom, 3 left-bottom.
     */
    private ArrayList<Point2> points;
    private Path path;

    /**
     * 线画笔
     */
    private Paint linePaint;
    /**
     * 矩形填充画笔
     */
    private Paint fillPaint;
    /**
     * 点画笔
     */
    private Paint pointPaint;

    private EditErrorListener errorListener;

    private int selectedIndex = -1;
    private boolean dragging = false;
    private boolean changed = false;

    public RuQinStrategyEditView(Context context) {
        super(context);
        initPaints();
    }

    public RuQinStrategyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        // 初始化
        linePaint = new Paint();
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(8f);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        // The fill uses a color resource, and the red outline is stroked over it in onDraw.
        fillPaint.setColor(getResources().getColor(R.color.tran_MistyRose));
        fillPaint.setAntiAlias(true);

        pointPaint = new Paint();
        pointPaint.setColor(Color.RED);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);

        path = new Path();
        points = new ArrayList<>();

    }

    /**
     * 重置路径并重绘
     */
    public void clearPath() {
        // Because onDraw rebuilds the path from points, this mainly triggers a redraw.
        path.reset();
        invalidate();
    }

    /**
     * 计算四个点包围区域
     *
     * @return float[]
     * index0 区域中心 x坐标
     * index1 区域中心 y坐标
     * index2 区域宽度的一半
     * index3 区域高度的一半
     */
    private float[] getCenterPoint() {
        // The ±100000 starting values only work for coordinates inside that range. Corners
        // (10,20),(110,20),(110,80),(10,80) give {60, 50, 50, 30}.
        float minX = 100000, maxX = -100000, minY = 100000, maxY = -100000;
        for (int i = 0; i < 4; i++) {
            if (points.get(i).x < minX) {
                minX = points.get(i).x;
            }
            if (points.get(i).y < minY) {
                minY = points.get(i).y;
            }
            if (points.get(i).x > maxX) {
                maxX = points.get(i).x;
            }
            if (points.get(i).y > maxY) {
                maxY = points.get(i).y;
            }
        }
        return new float[]{(maxX - minX) / 2 + minX, (maxY - minY) / 2 + minY, (maxX - minX) / 2, (maxY - minY) / 2};
    }

    /**
     * 获取入侵检测区域数据
     */
    public DefenceIntrudeBean getPointBean() {
        DefenceIntrudeBean bean = new DefenceIntrudeBean();
        bean.setInvasion_enabled(1);
        // Needs four points. Pixels become percentages of the view size: x = 270 in a width of 540
        // gives 50.
        bean.setLeft_top_x(width == 0 ? points.get(0).x : points.get(0).x / width * 100);
        bean.setLeft_top_y(height == 0 ? points.get(0).y : points.get(0).y / height * 100);
        bean.setLeft_bottom_x(width == 0 ? points.get(3).x : points.get(3).x / width * 100);
        bean.setLeft_bottom_y(height == 0 ? points.get(3).y : points.get(3).y / height * 100);
        bean.setRight_bottom_x(width == 0 ? points.get(2).x : points.get(2).x / width * 100);
        bean.setRight_bottom_y(height == 0 ? points.get(2).y : points.get(2).y / height * 100);
        bean.setRight_top_x(width == 0 ? points.get(1).x : points.get(1).x / width * 100);
        bean.setRight_top_y(height == 0 ? points.get(1).y : points.get(1).y / height * 100);
        return bean;
    }

    /**
     * Returns the live list itself, so edits made by a caller show up on the next redraw.
     */
    public ArrayList<Point2> getPointList() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int size = points.size();

        /*绘制四个点*/
        for (Point2 p : points) {
            // Each corner is drawn as a filled dot with a radius of 15 px.
            canvas.drawCircle(p.x, p.y, 15, pointPaint);
        }

        /*连接成的线*/
        path.reset();
        if (size > 0) {
            path.moveTo(points.get(0).x, points.get(0).y);
        }
        for (int i = 1; i < size; i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }

        /*首尾相连(将操作路径闭合，即第一条边与最后一条边相交的矩形路径)*/
        if (size == 4) {
            path.close();
        }

        /*填充区域*/
        if (size == 4) {
            // The fill is drawn before the stroke so the outline stays visible on top.
            canvas.drawPath(path, fillPaint);
        }
        /*绘制*/
        if (points.size() > 0) {
            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is refreshed on every layout pass because both percentage conversions depend on it.
        width = getWidth();
        height = getHeight();
    }

    public void setOnEditErrorListener(EditErrorListener l) {
        errorListener = l;
    }

    public interface EditErrorListener {

    }

    /**
     * Non-static inner class, so each instance needs an enclosing view. Its two float fields make
     * a field-by-field clone a full copy; copy returns null if clone throws.
     */
    public class Point2 implements Cloneable {
        public float x;
        public float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        protected Point2 copy() throws CloneNotSupportedException {
            Point2 point2 = null;
            try {
                point2 = (Point2) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return point2;
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return this.copy();
        }
    }

    /**
     * 设置点集
     */
    public void setPointList(DefenceIntrudeBean bean) {
        points.clear();
        // Percent to pixels: a left_top_x of 25 in a width of 400 gives 100. The order of these
        // four adds sets the corner indices.
        points.add(new Point2((float) (width == 0 ? bean.getLeft_top_x() : (bean.getLeft_top_x()) / 100 * width), (float) (height == 0 ? bean.getLeft_top_y() : (bean.getLeft_top_y()) / 100 * height)));
        points.add(new Point2((float) (width == 0 ? bean.getRight_top_x() : (bean.getRight_top_x()) / 100 * width), (float) (height == 0 ? bean.getRight_top_y() : (bean.getRight_top_y()) / 100 * height)));
        points.add(new Point2((float) (width == 0 ? bean.getRight_bottom_x() : (bean.getRight_bottom_x()) / 100 * width), (float) (height == 0 ? bean.getRight_bottom_y() : (bean.getRight_bottom_y()) / 100 * height)));
        points.add(new Point2((float) (width == 0 ? bean.getLeft_bottom_x() : (bean.getLeft_bottom_x()) / 100 * width), (float) (height == 0 ? bean.getLeft_bottom_y() : (bean.getLeft_bottom_y()) / 100 * height)));
        clearPath();
    }

}
