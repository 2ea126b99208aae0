/*
 * Draws section title bands in a RecyclerView whose adapter implements SectionTitleProvider.
 * getItemOffsets reserves a band of headerHeight above each item whose title differs from the
 * previous item's, and onDraw paints the title into that band. onDrawOver paints a sticky band for
 * the first visible item, which the next section's band pushes up as it scrolls in. Titles are
 * compared ignoring case, and an empty title means no band.
 */
package com.selrilia.dabao.manager.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

/**
 * Draws section titles above the items of a list
 */

public class SectionDecoration extends RecyclerView.ItemDecoration {

    private Paint bgPaint;
    private TextPaint textPaint;
    /**
     * Offset from the band's top to the text baseline, computed once so the text is vertically
     * centred.
     */
    private float textBaseline;
    private int headerHeight;
    /**
     * Used as the left inset of the title text.
     */
    private int titleTopPadding;
    /**
     * Together with currentTitle, the band bottom and title of the last sticky draw, reused when
     * the first child is out of place.
     */
    private int currentPosition;
    private String currentTitle;
    private SectionTitleProvider titleProvider;

    public SectionDecoration(Context context) {
        Resources resources = context.getResources();
        titleTopPadding = ScreenUtils.dpToPx(16.0F);
        headerHeight = (int) resources.getDimension(R.dimen.button_height_auth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(resources.getDimension(R.dimen.button_text_size));
        textPaint.setColor(resources.getColor(R.color.colorText));
        textPaint.setTextAlign(Paint.Align.LEFT);

        textBaseline = computeBaseline(textPaint, headerHeight);

        bgPaint = new Paint();
        bgPaint.setColor(resources.getColor(R.color.colorGray));
    }

    /**
     * Compute the text line position
     *
     * @param paint
     * Brush
     * @param defLine
     * Reference line
     *
     * @return Float
     */
    private float computeBaseline(Paint paint, int defLine){
        // Centres text in a band of height defLine by splitting the spare height evenly and adding
        // the ascent. Example: defLine 100, top -30 and bottom 8 give a text height of 38, a delta
        // of 31 and a baseline of 61. Without a paint it returns defLine / 2, using integer
        // division.
        if(paint == null){
            return defLine / 2;
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float delta = (defLine - Math.abs(fontMetrics.bottom - fontMetrics.top)) / 2;
        return Math.abs(fontMetrics.top) + delta;
    }

    /**
     * Get the title provider
     *
     * @return SectionTitleProvider
     */
    private SectionTitleProvider getProvider(RecyclerView parent){
        // The first adapter found that implements the interface is kept, even if the RecyclerView
        // later gets another adapter; until one is found, each call checks again.
        if(titleProvider == null){
            if(parent == null || parent.getAdapter() == null){
                return null;
            }
            if(parent.getAdapter() instanceof SectionTitleProvider){
                titleProvider = (SectionTitleProvider) parent.getAdapter();
            }
        }
        return titleProvider;
    }

    /**
     * Should it show the title views
     *
     * @param parent
     * The parent view
     * @param pos
     * The current position
     */
    private boolean isTitleStart(RecyclerView parent, int pos){
        // pos starts a section when its title is non-empty and differs, ignoring case, from the
        // title at pos - 1. Example: titles "A", "a", "B" start sections at 0 and 2. For pos 0 the
        // provider is asked for position -1, so it must accept that value.
        SectionTitleProvider provider = getProvider(parent);
        if(provider != null){
            String previous = provider.getTitle(pos - 1);
            String next = provider.getTitle(pos);

            return !TextUtils.isEmpty(next) && !next.equalsIgnoreCase(previous);
        }
        return false;
    }

    // Draws a title above each item that starts a section
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDraw(c, parent, state);

        SectionTitleProvider provider = getProvider(parent);
        if(provider == null){
            return;
        }
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        for(int i = 0, count = parent.getChildCount(); i < count; i++){
            View view = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(view);
            if(isTitleStart(parent, pos)){
                String title = provider.getTitle(pos);
                float top = view.getTop();
                // The band fills the gap that getItemOffsets left above the child.
                c.drawRect(left, top - headerHeight, right, top, bgPaint);
                c.drawText(title, titleTopPadding + left, top - headerHeight + textBaseline, textPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        boolean isHeader = isTitleStart(parent, pos);
        // Reserves exactly the band that onDraw() draws above each section start.
        outRect.top = (isHeader ? headerHeight : 0);
    }

    // Draws the sticky title of the first visible item, pushed up by the next section
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDrawOver(c, parent, state);
        SectionTitleProvider provider = getProvider(parent);
        if(provider == null){
            return;
        }
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        int zeroPos = 0;
        View view = parent.getChildAt(zeroPos);
        int pos = parent.getChildAdapterPosition(view);
        String title = provider.getTitle(pos);
        if(TextUtils.isEmpty(title)){
            // An empty title clears the remembered band, so the fallback below cannot reuse it.
            currentPosition = 0;
            currentTitle = "";
            return;
        }
        int top = view.getTop(), bottom = view.getBottom();
        // Normally the sticky band sits at the top, with its bottom at headerHeight.
        int startTop = Math.max(top, headerHeight);
        // When the first item is the last of its section and its bottom has moved above
        // headerHeight, the band follows that bottom, so the next section pushes it up. Example:
        // with headerHeight 48 and bottom 30, the band is drawn from -18 to 30.
        if(!title.equalsIgnoreCase(provider.getTitle(pos + 1)) && bottom < headerHeight){
            startTop = bottom;
        }
        // When the first child's top lies below the band's usual bottom, the last sticky band is
        // redrawn instead, or nothing is drawn if none has been drawn since the last empty title.
        if(startTop > headerHeight){
            Logger.logInfo("SectionDecoration", "位置错乱, bottom=" + startTop + ",p=" + pos);
            if(currentPosition <= 0 || TextUtils.isEmpty(currentTitle)){
                return;
            }
            startTop = currentPosition;
            title = currentTitle;
        }
        top = startTop - headerHeight;
        c.drawRect(left, top, right, startTop, bgPaint);
        c.drawText(title, titleTopPadding + left, top + textBaseline, textPaint);
        currentPosition = startTop;
        currentTitle = title;
        Logger.logInfo("SectionDecoration", "top=" + top + ",bottom=" + startTop);
    }

    public interface SectionTitleProvider {
        String getTitle(int position);
    }
}
