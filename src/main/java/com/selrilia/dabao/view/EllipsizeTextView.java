/*
 * Shortens text that overflows its line limit or its available height, so that it ends in an
 * ellipsis followed by the last suffixLength characters of the original text. The check runs in
 * onMeasure after the superclass has built a layout. If that layout has more lines than maxLines,
 * or is taller than the padded height, ellipsize rebuilds the text from the visible prefix, the
 * ellipsis and the suffix. getFittingLength trims the prefix from its end one code point at a
 * time, and uses getSpanRanges and findSpanContaining so that a styled span is removed whole.
 * setText forces a new layout pass for exact-width views, so the check runs again on new text.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 此View用于显示需要省略中间文字的文本，当长度超过最大长度时，会在中间出现省略号
 */
public class EllipsizeTextView extends AppCompatTextView {

    // 省略符字符串
    private CharSequence ellipsisText;
    // 省略符后需要显示的文字长度
    private int suffixLength;

    private int maxLines;
    private boolean exactWidth;

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable index 1 gives the suffix length, which is 0 when unset, and index 0 gives the
        // ellipsis text, which falls back to three dots when absent.
        TypedArray arr = context.obtainStyledAttributes(attrs, com.selrilia.dabao.R.styleable.EllipsizeTextView);
        suffixLength = arr.getInt(1, 0);
        ellipsisText = arr.getText(0);
        if (ellipsisText == null) {
            ellipsisText = "...";
        }
        arr.recycle();
    }

    /**
     * 计算需要从末尾截掉的字符长度，使截掉部分的宽度不小于给定宽度
     *
     * @param remainingWidth     需要腾出的宽度
     * @param text    原始字符串
     *
     * @return 需要从末尾截掉的字符长度
     */
    private int getFittingLength(int remainingWidth, CharSequence text) {
        // Holds the number of trailing chars to drop; it stays 0 for null or empty text.
        int after = 0;
        if (!TextUtils.isEmpty(text)) {
            List<Range<Integer>> spanRanges = getSpanRanges(text);
            String textStr = text.toString();
            int textLen = text.length();
            int textCPLen = textStr.codePointCount(0, text.length());

            // Walks backwards one code point per step, measuring the tail from start to the end,
            // until the tail is at least remainingWidth wide or nothing is left. With "abcde", 10
            // px per char and remainingWidth 25, the tail grows to 10, 20 and 30 px, so the loop
            // stops at start 2 and the method returns 3. start is always assigned in the body
            // before the update expression reads it.
            int start;
            for (int width = 0; textCPLen > 0 && remainingWidth > width;
                 width = (int) Layout.getDesiredWidth(text.subSequence(start, text.length()), getPaint())) {
                --textCPLen;
                start = textStr.offsetByCodePoints(0, textCPLen);
                // If the cut would fall inside a styled span, the cut moves to the span's start
                // and the code point count is recomputed, so a span such as an emoticon image is
                // removed as a unit rather than split.
                Range<Integer> span = findSpanContaining(spanRanges, start);
                if (span != null) {
                    start = span.getLower();
                    textCPLen = textStr.codePointCount(0, start);
                }
            }

            // When every code point was consumed, textCPLen is 0 and the whole length is returned.
            after = textLen - textStr.offsetByCodePoints(0, textCPLen);
        }

        return after;
    }

    private Range<Integer> findSpanContaining(List<Range<Integer>> spanRanges, int offset) {
        if (spanRanges != null && !spanRanges.isEmpty()) {
            for (Range<Integer> range : spanRanges) {
                if (range.contains(offset)) {
                    return range;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * spannableString表示style的类型,为了防止emotion被当做周边的字符串一样被截断
     * 通过这个方法去拿到字符串截取时不能操作的范围
     *
     * @param text  原始字符串
     *
     * @return 不可操作的字符串范围
     */
    private List<Range<Integer>> getSpanRanges(CharSequence text) {
        List spanRanges;
        SpannableStringBuilder spannableStringBuilder = SpannableStringBuilder.valueOf(text);
        // Collects every CharacterStyle span over the whole text; text with no spans yields the
        // shared immutable empty list.
        CharacterStyle[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), CharacterStyle.class);
        if (spans != null && spans.length != 0) {
            spanRanges = new ArrayList<>();
            for (CharacterStyle span : spans) {
                spanRanges.add(new Range(spannableStringBuilder.getSpanStart(span),
                    spannableStringBuilder.getSpanEnd(span)));
            }
        } else {
            spanRanges = Collections.EMPTY_LIST;
        }
        return spanRanges;
    }

    private boolean exceedsMaxLines(Layout layout){
        // maxLines starts at 0 and is set only through setMaxLines, so without that call only the
        // height check can trigger ellipsizing.
        return layout.getLineCount() > maxLines && maxLines > 0;
    }

    private boolean exceedsHeight(Layout layout) {
        return layout.getHeight() > getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
    }

    private void ellipsize(Layout layout) {
        CharSequence text = getText();
        // The suffix is taken from the end of the full current text, before that text is replaced.
        final CharSequence endContent = text.subSequence(text.length() - suffixLength, text.length());
        final int maxWidth = layout.getWidth();
        // At least one line is kept even when not a single line fits the height.
        final int visibleLineCount = Math.max(1, getVisibleLineCount(layout));
        final int lastLineWidth = (int) layout.getLineWidth(visibleLineCount - 1);
        final int lastLineEnd = layout.getLineEnd(visibleLineCount - 1);
        // Room needed after the last visible line: the ellipsis plus the suffix, truncated to int
        // and padded by 1 px.
        final int endContentWidth = (int) (Layout.getDesiredWidth(ellipsisText, getPaint())
                + Layout.getDesiredWidth(endContent, getPaint())) + 1;

        // Example: with maxWidth 300, a 280 px last line and 50 px of end content, 30 px must be
        // freed, so getFittingLength drops enough trailing characters of the visible text to free
        // at least 30 px.
        if (lastLineWidth + endContentWidth > maxWidth) {
            // there isn't enough room for the ellipsis, so cut off the last little bit and insert it
            final int lastLineDiff = lastLineWidth + endContentWidth - maxWidth;
            final int startContentMaxLen = lastLineEnd - getFittingLength(lastLineDiff, text.subSequence(0, lastLineEnd));
            final CharSequence startContent = text.subSequence(0, startContentMaxLen);
            setText(startContent);
            append(ellipsisText);
            append(endContent);
        } else {
            // There is enough room for the ellipsis
            final CharSequence startContent = text.subSequence(0, lastLineEnd);
            setText(startContent);
            append(ellipsisText);
            append(endContent);
        }
    }

    /**
     * 获取可以显示的行数
     *
     * @param layout The Layout representing the text.
     *
     * @return The number of currently visible lines.
     */
    private int getVisibleLineCount(Layout layout) {
        // Counts the lines whose bottom lies within the padded height. With 100 px available and
        // line bottoms of 40, 80 and 120 it returns 2; it returns 0 if the first line does not
        // fit.
        int maxHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int i = 0;
        while (i < layout.getLineCount()) {
            if (maxHeight < layout.getLineBottom(i)) {
                return i;
            }
            ++i;
        }
        return layout.getLineCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Records whether the width is fixed; setText reads this to decide whether to force a
        // re-measure.
        exactWidth = widthMode == MeasureSpec.EXACTLY;

        // getLayout reflects the width just measured, so the overflow check and ellipsize see the
        // current line breaks.
        Layout layout = getLayout();
        if (layout != null && (exceedsMaxLines(layout) || exceedsHeight(layout))) {
            ellipsize(layout);
        }
    }

    /**
     * 设置省略号的样式和后面显示的字符长度
     *  @param text         显示的文本
     * @param suffixLength 省略符后需要显示的文字长度
     */
    public void setEllipsizeText(CharSequence text, int suffixLength) {
        // Takes effect at the next measure; no layout is requested here.
        this.ellipsisText = text;
        this.suffixLength = suffixLength;
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // Kept locally because exceedsMaxLines compares against it.
        this.maxLines = maxlines;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Ellipsizing happens only in onMeasure, and a fixed-width TextView may take new text
        // without re-measuring, so a layout pass is requested explicitly.
        if (exactWidth) {
            requestLayout();
        }
    }

    /**
     * Immutable pair of bounds; the constructor throws IllegalArgumentException when lower is
     * above upper.
     */
    public static final class Range<T extends Comparable<? super T>> {

        private final T lower;
        private final T upper;

        public Range(T lower, T upper) {
            this.lower = lower;
            this.upper = upper;
            if (lower.compareTo(upper) > 0) {
                throw new IllegalArgumentException("lower must be less than or equal to upper");
            }
        }

        public T getLower() {
            return this.lower;
        }

        public boolean contains(T value) {
            // Half-open: a range from 3 to 6 contains offsets 3, 4 and 5 but not 6, which matches
            // span end offsets being exclusive.
            return value.compareTo(this.lower) >= 0 && value.compareTo(this.upper) < 0;
        }
    }
}
