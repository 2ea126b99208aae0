/*
 * Shows up to nine avatar images in a grid inside one view. Each public setter skips input equal
 * to what is already shown. Otherwise it stores the owner, turns the input into an item list with
 * setData, and creates or reuses one ImageView child per item in loadImages to start its load. It
 * then requests layout. Children are never measured: onLayout records the view size, and
 * layoutChildren places each used child in square cells, putting any partial line first and
 * centered. cellSize, rows and columns are shared between computeCellSize and the layout code.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 九宫格头像, 最多显示9个资源id
 */
public class NineImageView extends ViewGroup {
    public static final String TAG = NineImageView.class.getSimpleName();

    private final int maxCount = 9;

    /**
     * Passed to ImageLoader with every load request.
     */
    private Object owner;
    /**
     * Last input given to a setter, compared by isSameData.
     */
    private Object data;
    private List<Object> items = new ArrayList<>();

    private int viewWidth;
    private int viewHeight;
    private int offsetY;
    private int padding = ScreenUtils.dpToPx(1);

    /**
     * rows is used as the number of cells per line, and columns as the number of lines.
     */
    private int rows;
    private int columns;
    private int cellSize;

    public NineImageView(Context context) {
        this(context, null);
    }

    public NineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Point computeCellPosition(int index, int itemCount, int columnCount, int rowCount) {
        // boundary is the number of items in the first line: what remains after filling
        // columnCount - 1 full lines of rowCount cells. For 5 items, columnCount 2 and rowCount 3,
        // it is 2.
        int boundary = itemCount - (columnCount - 1) * rowCount;
        int x, y;

        if (boundary > index) {
            // The first line is centered horizontally; with a width of 90 and a cell of 30, its
            // two items start at x 15 and 45.
            int offsetX = (viewWidth - boundary * cellSize) / 2;

            x = offsetX + index * cellSize;
            y = offsetY;
        } else {
            // Later items fill full lines from the left; in the 5-item case, indices 2 to 4 get x
            // 0, 30 and 60, one cell below the first line.
            x = ((index - boundary) % rowCount) * cellSize;
            y = ((index - boundary) / rowCount + 1) * cellSize + offsetY;
        }

        return new Point(x, y);
    }

    private void layoutChildren() {
        // 正方形九宫格
        if (items != null) {
            // Also refreshes rows and columns for the current item count.
            cellSize = computeCellSize();
            // Centers the block vertically, using columns as the line count; 2 lines of 30 in a 90
            // px view give offsetY 15.
            offsetY = (viewHeight - columns * cellSize) / 2;
            int itemCount = items.size();
            for (int i = 0; i < itemCount; i++) {
                ImageView child = (ImageView) getChildAt(i);
                if (child != null) {
                    // Undoes any GONE left on a reused child by an earlier, longer list.
                    child.setVisibility(View.VISIBLE);

                    Point point = computeCellPosition(i, itemCount, columns, rows);
                    child.layout(point.x, point.y, point.x + cellSize, point.y + cellSize);
                }
            }
        }
    }

    private boolean isSameData(Object listValue) {
        // Compares boxed values with equals, so a Long id never equals an Integer resource id with
        // the same number, and null never matches.
        return listValue != null && listValue.equals(data);
    }

    private int computeCellSize() {
        int cellSize = 0;
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            // limit the count to maxCount
            size = size > maxCount ? maxCount : size;
            // Mapping by capped count: 1 gives 1 by 1; 2 gives 2 per line in 1 line; 3 to 4 give 2
            // by 2; 5 to 6 give 3 per line in 2 lines; 7 to 9 give 3 by 3. The cell is the shorter
            // side divided by the larger of the two numbers, e.g. 30 for 5 items in 90 by 90.
            if (size == 1) {
                rows = 1;
            } else if (size >= 2 && size <= 4) {
                rows = 2;
            } else {
                rows = 3;
            }

            if (size >= 1 && size <= 2) {
                columns = 1;
            } else if (size >= 3 && size <= 6) {
                columns = 2;
            } else {
                columns = 3;
            }

            cellSize = Math.min(viewWidth, viewHeight) / Math.max(columns, rows);
        }
        // With no items it returns 0 and leaves rows and columns unchanged.
        return cellSize;
    }

    private void setData(Object data) {
        this.data = data;
        items.clear();

        // Strings get the gray avatar background and are split on '|', so "a|b|c" yields three
        // items, with trailing empty pieces dropped by split. Any other input clears the
        // background and becomes a single item.
        if (data instanceof String) {
            setBackgroundResource(R.drawable.bg_gray_avatar);
            String s = (String) data;
            if (s.contains("|")) {
                String[] arr = s.split("\\|");
                Collections.addAll(items, arr);
            } else {
                items.add(s);
            }
        } else {
            setBackground(null);
            items.add(data);
        }

        if (items.size() > maxCount) {
            // subList gives a view backed by the old list, limiting later code to the first nine
            // items.
            items = items.subList(0, maxCount);
        }
    }

    private ImageView createPlaceholderView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageResource(R.mipmap.icon_default_avatar);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * 加载图片
     */
    private void loadImages() {
        // Uses the size from the last onLayout; before the first layout both dimensions are 0, so
        // the requested decode size is 0.
        cellSize = computeCellSize();

        int count = items.size();
        for (int i = 0; i < count; ++i) {
            Object item = items.get(i);
            // Children are matched to items by index; a missing child gets a placeholder inserted
            // at that index.
            ImageView view = (ImageView) getChildAt(i);
            if (view == null) {
                view = createPlaceholderView();
                addView(view, i);
            }

            // Dispatch by item type: an Integer is a drawable resource, a Long is a file id
            // resolved to a local avatar path or downloaded, and a String is either a positive id
            // parsed by AccountTypeUtils or a path.
            if (item instanceof Integer) {
                ImageLoader.loadResource(owner, (int) item, cellSize, cellSize, FileInfo.FILE_TYPE_ICON, view);
            } else if (item instanceof Long) {
                long fileId = (long) item;
                String path = FilePathUtil.getAvatarPath(getContext(), fileId);
                ImageLoader.loadPathOrDownload(owner, path, fileId, R.mipmap.icon_default_avatar, cellSize, cellSize, FileInfo.FILE_TYPE_ICON, view);
            } else if (item instanceof String) {
                String text = (String) item;
                // 个人/群
                long id = AccountTypeUtils.parseLong(text);
                if (id > 0) {
                    ImageLoader.loadFileById(owner, id, R.mipmap.icon_default_avatar, FileInfo.FILE_TYPE_ICON, view);
                } else {
                    ImageLoader.loadPath(owner, text, R.mipmap.icon_default_avatar, cellSize, cellSize, FileInfo.FILE_TYPE_ICON, view);
                }
            }
        }

        // Surplus children from a longer earlier list are hidden rather than removed, so a later
        // list can reuse them.
        int childCount = getChildCount();
        if (childCount > items.size()) {
            for (int i = items.size(); i < childCount; ++i) {
                ImageView view = (ImageView) getChildAt(i);
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewWidth = r - l;
        viewHeight = b - t;
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reports the resolved size minus padding; an exact 100 px width with 5 px padding on each
        // side measures as 90.
        int widthSpace = getPaddingLeft() + getPaddingRight();
        int widthResult = resolveSizeAndState(getSuggestedMinimumWidth() + widthSpace, widthMeasureSpec, 0) -
                getPaddingLeft() - getPaddingRight();
        int heightSpace = getPaddingTop() + getPaddingBottom();
        int heightResult = resolveSizeAndState(getSuggestedMinimumHeight() + heightSpace, heightMeasureSpec, 0) -
                getPaddingBottom() - getPaddingTop();

        setMeasuredDimension(widthResult, heightResult);
    }

    /**
     * 填充单个图文
     */
    public void setId(Object owner, long dataId) {
        // The long is boxed to Long, so the item is loaded by file id.
        if (!isSameData(dataId)) {
            Logger.logInfo(TAG, "setList, fileId=" + dataId);

            this.owner = owner;
            setData(dataId);
            loadImages();
            requestLayout();
        }
    }

    /**
     * 填充多个图片id或者用"|"分割的头像
     */
    public void setList(Object owner, String ids) {
        if (!isSameData(ids)) {
            Logger.logInfo(TAG, "setList, fileIdText=" + ids);

            this.owner = owner;
            setData(ids);
            loadImages();
            requestLayout();
        }
    }

    /**
     * 设置单个图片
     */
    public void setResId(Object owner, int resId) {
        if (!isSameData(resId)) {
            Logger.logInfo(TAG, "setList, resId=" + resId);

            this.owner = owner;
            // The int is boxed to Integer, so the item is loaded as a resource.
            setData(resId);
            loadImages();
            requestLayout();
        }
    }
}
