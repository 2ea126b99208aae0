/*
 * Lets the user place and drag a two-point boundary line over a view, and converts that line to
 * and from a DefenceCrossBoundaryBean whose coordinates are percentages of the view size. The
 * constructor and the first layout fill points with a preset vertical segment. setPathList may
 * replace it, and a bean given before layout is kept in pendingBean and reapplied once the size is
 * known. draw renders the line, the side markers chosen by the mode bits, then the endpoint dots.
 * Touches pick an endpoint through PolygonUtil and move it, and getPathBean turns the current
 * points back into a bean.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.DefenceCrossBoundaryBean;
import com.selrilia.dabao.util.PolygonUtil;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own layout and touch listener, so size changes and gestures reach
 * onLayoutChange and onTouch without outside wiring.
 */
public class CrossBoundarySettingView extends View implements View.OnLayoutChangeListener, View.OnTouchListener {
    // bit 1: right side may be crossed, bit 2: left side may be crossed
    private int mode = 3;
    /**
     * Last laid-out size in pixels. It stays zero until the first onLayoutChange, which is how
     * that method and setPathList detect that layout has not happened yet.
     */
    private float viewWidth;
    private float viewHeight;

    private int dotColor = Color.RED;
    private int dotRadius = ScreenUtils.dpToPx(5.0F);
    private int lineColor = Color.RED;
    private int lineWidth = ScreenUtils.dpToPx(3.0F);
    /**
     * When true, touches drag existing endpoints. When false, each down adds a point that follows
     * the finger, and releasing a second point ends drawing.
     */
    private boolean complete;
    /**
     * Previous touch position during a drag, passed to PolygonUtil.tryMovePoint together with the
     * new one.
     */
    private PointF lastTouch;
    private List<PointF> points;
    /**
     * Index of the endpoint being dragged, or -1 when none is.
     */
    int selectedIndex = -1;
    private Context context;
    /**
     * Bean set before the first layout; its percentages cannot become pixels until the view size
     * is known.
     */
    private DefenceCrossBoundaryBean pendingBean;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public CrossBoundarySettingView(Context context) {
        this(context, null);
    }

    public CrossBoundarySettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossBoundarySettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        addOnLayoutChangeListener(this);
        init();
    }

    /**
     * Converts pixels to percentages of the view size, e.g. x 540 in a 1080-wide view becomes 50.
     * Mode 3 (both sides) maps to type 0 and modes 1 and 2 keep their value; for any other mode
     * setType is not called. Needs at least two points and a nonzero size.
     */
    private DefenceCrossBoundaryBean toBean(List<PointF> points) {
        DefenceCrossBoundaryBean bean = new DefenceCrossBoundaryBean();
        switch (mode) {
            case 1:
                bean.setType(1);
                break;
            case 2:
                bean.setType(2);
                break;
            case 3:
                bean.setType(0);
                break;
        }
        bean.setBroder_enabled(1);
        bean.setStart_x(points.get(0).x / viewWidth * 100);
        bean.setStart_y(points.get(0).y / viewHeight * 100);
        bean.setEnd_x(points.get(1).x / viewWidth * 100);
        bean.setEnd_y(points.get(1).y / viewHeight * 100);
        return bean;
    }

    /**
     * Inverse of toBean: scales percentages back to pixels and, as a side effect, sets mode from
     * the bean type, so loading a bean also changes which markers are drawn. Types other than 0, 1
     * or 2 throw.
     */
    private List<PointF> toPoints(DefenceCrossBoundaryBean bean) {
        List<PointF> points = new ArrayList<>();
        points.add(new PointF((float) bean.getStart_x() * viewWidth / 100, (float) bean.getStart_y() * viewHeight / 100));
        points.add(new PointF((float) bean.getEnd_x() * viewWidth / 100, (float) bean.getEnd_y() * viewHeight / 100));
        switch (bean.getType()) {
            case 0:
                mode = 3;
                break;
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 2;
                break;
            default:
                throw new UnsupportedOperationException("should not here");
        }
        return points;
    }

    /**
     * Runs from the constructor, while getWidth and getHeight are still 0 so both preset points
     * sit at the origin, and again on the first layout, which places the preset at the real size.
     * It also resets complete to true, so touches drag endpoints.
     */
    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        dotPaint.setStrokeWidth(dotRadius);
        dotPaint.setColor(dotColor);
        points = getPreSetPoint();
        complete = true;
        setOnTouchListener(this);
        invalidate();
    }

    private void drawPath(Canvas canvas) {
        int size = points.size();
        if (points != null && size >= 2) {
            // Only a path of exactly two points is drawn, and the markers appear only once the
            // segment is complete.
            if (size == 2) {
                //划线
                canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, linePaint);
                if (complete) {
                    drawIntrudeMarks(canvas);
                }
            }
        }
    }


    private void drawIntrudeMarks(Canvas canvas) {
        //传入画笔，根据设置的是的mode来进行判断使用那一个电子围栏，根据两点的坐标，来计算出布防是在那一边
        if ((mode & 1) != 0) {
            drawRightIntrude(canvas);
        }
        if ((mode & 2) != 0) {
            drawLeftIntrude(canvas);
        }
    }

    private boolean isAscending(PointF point1, PointF point2) {
        // True when the segment runs down-right or up-left on screen (y grows downward), and also
        // when point1 exceeds point2 in neither coordinate. For example, the preset vertical
        // segment from h/4 to 3h/4 counts as ascending.
        return (point1.x < point2.x && point1.y < point2.y) || (point1.x > point2.x && point1.y > point2.y) || (!(point1.x > point2.x) && !(point1.y > point2.y));
    }

    //计算两个的中点
    private PointF midpoint(PointF point1, PointF point2) {
        PointF point = new PointF((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
        return point;
    }

    //画右边可入侵标识
    private void drawRightIntrude(Canvas canvas) {
        //加载资源
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.right_intrude);
        Matrix matrix = new Matrix();
        // Turns the marker across the line: the ascending preset vertical line has angle -90,
        // giving 180 degrees, while a left-to-right horizontal line has angle 0, giving 90.
        matrix.postRotate(90 - getAngle(points.get(0), points.get(1)));
        bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(20.0F), true);

        Bitmap bitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        float x = midpoint(points.get(0), points.get(1)).x;
        float y = midpoint(points.get(0), points.get(1)).y;
        // The slope direction picks the offset from the midpoint at which the rotated marker is
        // drawn.
        if (isAscending(points.get(0), points.get(1))) {
            canvas.drawBitmap(bitmaps, x - ScreenUtils.dpToPx(70.0F), y + ScreenUtils.dpToPx(20.0F), null);
        } else {
            canvas.drawBitmap(bitmaps, x + ScreenUtils.dpToPx(10.0F), y + ScreenUtils.dpToPx(10.0F), null);
        }
    }

    //画左边可入侵的标识
    private void drawLeftIntrude(Canvas canvas) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.left_intrude);
        Matrix matrix = new Matrix();
        // Same rotation as the right marker; only the bitmap and the offsets from the midpoint
        // differ.
        matrix.postRotate(90 - getAngle(points.get(0), points.get(1)));
        bitmap = Bitmap.createScaledBitmap(bitmap, ScreenUtils.dpToPx(50.0F), ScreenUtils.dpToPx(20.0F), true);

        Bitmap bitmaps = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        float x = midpoint(points.get(0), points.get(1)).x;
        float y = midpoint(points.get(0), points.get(1)).y;
        if (isAscending(points.get(0), points.get(1))) {
            canvas.drawBitmap(bitmaps, x + ScreenUtils.dpToPx(30.0F), y - ScreenUtils.dpToPx(55.0F), null);
        } else {
            canvas.drawBitmap(bitmaps, x - ScreenUtils.dpToPx(70.0F), y - ScreenUtils.dpToPx(50.0F), null);
        }
    }

    //绘制两个点
    private void drawDots(Canvas canvas) {
        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, dotRadius, dotPaint);
        }
    }

    //设置预设的线段坐标点
    private List<PointF> getPreSetPoint() {
        // Builds a vertical segment down the middle from a quarter to three quarters of the
        // height; in a 1080x1920 view that is (540,480) to (540,1440). Integer division happens
        // before conversion to float.
        int width = getWidth();
        int height = getHeight();
        List<PointF> points = new ArrayList<>(4);
        points.add(new PointF(width / 2, height / 4));
        points.add(new PointF(width / 2, height / 4 * 3));
        return points;
    }

    /**
     * Returns the slope in whole degrees from -90 to 90, negative for ascending segments. A
     * vertical segment divides by zero into infinity, so atan gives 90 (-90 when ascending).
     * Identical points give NaN, which the int cast turns into 0.
     */
    public int getAngle(PointF point1, PointF point2) {
        float length = Math.abs(point1.x - point2.x);
        float hight = Math.abs(point1.y - point2.y);
        float tan = hight / length;
        double arctan = Math.atan(tan);
        if (isAscending(point1, point2)) {
            arctan = -arctan;
        }
        return (int) (arctan / Math.PI * 180);
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is drawn first and the dots last, so the endpoints stay on top of the line and
        // markers.
        super.draw(canvas);
        drawPath(canvas);
        drawDots(canvas);
    }


    public int getDotColor() {
        return dotColor;
    }

    public int getDotRadium() {
        return dotRadius;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public DefenceCrossBoundaryBean getPathBean() {
        // Builds a new bean from the current points on each call.
        return toBean(points);
    }

    public List<PointF> getPathList() {
        // Returns the list the view draws from, not a copy, so changes to it appear on the next
        // redraw.
        return points;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        float oldWidth = viewWidth;
        float oldHeight = viewHeight;
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The first layout sets the preset segment (or a bean loaded earlier); later size changes rescale the points.
        if (oldWidth == 0 || oldHeight == 0) {
            // init resets points to the preset at the new size, so the pending bean has to be
            // applied after it.
            init();
            if (pendingBean != null) {
                points = toPoints(pendingBean);
                pendingBean = null;
            }
        } else if (oldWidth != viewWidth || oldHeight != viewHeight) {
            // Keeps each point at the same relative position, e.g. a width change from 500 to 1000
            // moves x 250 to 500.
            for (PointF p : points) {
                p.x = p.x * viewWidth / oldWidth;
                p.y = p.y * viewHeight / oldHeight;
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When complete, a down only selects an endpoint; otherwise the touch is appended
                // as a new point.
                if (complete) {
                    selectedIndex = PolygonUtil.findNearbyPointIndex(points, point);
                } else {
                    points.add(point);
                }
                if (points == null) return false;
                if (selectedIndex != -1) {
                    lastTouch = point;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (complete && selectedIndex != -1) {
                    // Passes the previous and current touch along with the view size, then
                    // remembers this touch for the next move.
                    PolygonUtil.tryMovePoint(points, selectedIndex, lastTouch, point, viewWidth, viewHeight);
                    lastTouch = point;
                } else if (!complete) {
                    points.set(points.size() - 1, point);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied once more before the selection is cleared.
                if (complete && selectedIndex != -1) {
                    PolygonUtil.tryMovePoint(points, selectedIndex, lastTouch, point, viewWidth, viewHeight);
                    selectedIndex = -1;
                    lastTouch = null;
                } else if (!complete) {
                    points.set(points.size() - 1, point);
                    // Drawing finishes once the second point is released.
                    if (points.size() == 2) {
                        complete = true;
                    }
                }
                break;
        }
        // Every event triggers a redraw and is consumed, so the view keeps receiving the rest of
        // the gesture.
        invalidate();
        return true;
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
    }

    public void setDotRadium(int dotRadium) {
        this.dotRadius = dotRadium;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Takes the bit values described on the mode field and redraws; toBean maps only 1, 2 and 3.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setPathList(DefenceCrossBoundaryBean bean) {
        // Null beans and beans with Broder_enabled 0 leave the current line unchanged.
        if (bean == null || bean.getBroder_enabled() == 0) return;
        points = toPoints(bean);
        // Before layout, the conversion above used a zero size, so the bean is kept and converted
        // again in onLayoutChange.
        if (viewWidth == 0 || viewHeight == 0) {
            pendingBean = bean;
        }
        invalidate();
    }

    public void setPathList(List<PointF> pathList) {
        // Stores the given list itself, so later changes through either reference affect what is
        // drawn.
        this.points = pathList;
        invalidate();
    }

}
