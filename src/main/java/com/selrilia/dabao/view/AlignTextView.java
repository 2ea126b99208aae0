/*
 * Lays out a string into centred lines of a fixed number of character slots and draws them,
 * keeping an emoji's two characters on the same line. Construction reads the slot size, per-line
 * count, colour and text, and then builds the paint. Each `onMeasure` runs `layoutLines`, which
 * splits `chars` into `TextLine`s, records each line's bounds and sets the measured height.
 * `onDraw` then uses those lines and bounds to place each baseline. `setText` only stores
 * characters and requests a new layout, so the lines change only on the next measure pass.
 */
package com.selrilia.dabao.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按固定字数自动换行并居中绘制文字的视图，emoji不会被拆到两行
 */
public class AlignTextView extends View {

    /**
     * Rebuilt on every measure pass; it stays null until text has been set and measured, which is
     * why `drawLines` checks it.
     */
    private List<TextLine> lines;
    private String text;
    private char[] chars;
    
    private Rect[] lineBounds = null; //每一行文字的边框信息
    private float containerWidth; //容器宽度
    private float textSize; //文字大小
    private TextPaint paint;
    private int textColor;
    private int topMargin; //额外的顶部外边距
    private int bottomMargin;
    /**
     * Number of character slots per line; times `textSize` it gives the width at which a line
     * breaks.
     */
    private int lineCount;
    /**
     * Vertical gap added after each line, in pixels; it is taken from the horizontal leftover
     * space so spacing looks even.
     */
    private int lineGap;

    public AlignTextView(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFromAttributes(context, attrs);
    }
    
    /**
     * Must run after `readAttributes`, because it copies `textSize` and `textColor` into the
     * paint.
     */
    private void initPaint() {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
    }
    
    /**
     * Does nothing when no text has been set, leaving the size from `super.onMeasure` in place.
     */
    private void layoutLines(int heightSpecMode) {
        if (chars != null) {
            lines = new ArrayList<>();
            float lineWidth = lineCount * textSize; //一行文字的总宽度
            StringBuffer lineText = new StringBuffer();
            float widthIncreaseLength;
            int charIndexReplace;
            int j = chars.length;
            float innerCurrentLength = 0;
    
            for (int i = 0; i < j; i++) {
                char c = chars[i];
                // Width the current line would have if `c` were appended.
                widthIncreaseLength = innerCurrentLength + measureChar(c);
                
                //控制每行文字长度，emoji不能被截成两行
                if (widthIncreaseLength > lineWidth) {
                    // An overflow that lands right after the first half of an emoji would split
                    // it, so that half is moved to the next line.
                    boolean innerIsEmoji = endsWithEmoji(lineText.toString());
    
                    //保存上一行字符串
                    if (innerIsEmoji) {
                        lines.add(new TextLine(lineText.toString().substring(0, lineText.toString().length() - 1), innerCurrentLength - measureChar(lineText.charAt(lineText.length() - 1))));
                    } else {
                        lines.add(new TextLine(lineText.toString(), innerCurrentLength));
                    }
                    //保存本行起始字符串（包含前面切开的emoji表情）
                    String lastLineStartEmoji = innerIsEmoji ? lineText.toString().substring(lineText.toString().length() - 1) : "";

                    //如果结尾有emoji，emoji字符需要放入下一行
                    charIndexReplace = innerIsEmoji ? i : i - 1;
                    lineText = new StringBuffer();
                    lineText.append(lastLineStartEmoji).append( innerIsEmoji ? c : "");
                    // A new line started without an emoji begins empty with width 0, because `c`
                    // is added when it is handled again.
                    innerCurrentLength = innerIsEmoji ? measureChar(lastLineStartEmoji.charAt(0)) + measureChar(c) : 0;
                    //最后一个字符已放入新行时，保存该行
                    if (innerIsEmoji && i == j - 1) {
                        lines.add(new TextLine(lineText.toString(), innerCurrentLength));
                    }
                    i = charIndexReplace;
                } else {
                    lineText.append(c);
                    // The last character always closes the current line, even when it is short.
                    if (i == j - 1) {
                        lines.add(new TextLine(lineText.toString(), widthIncreaseLength));
                    }
                    innerCurrentLength = widthIncreaseLength;
                }
            }
            lineBounds = new Rect[lines.size()];
    
            int measureCountHeight = 0;
            j = lines.size();
            for (int i = 0; i < j; i++) {
                String tempString = lines.get(i).text;
                Rect tempRect = new Rect();
                paint.getTextBounds(tempString, 0, tempString.length(), tempRect);
    
                // With `AT_MOST` the height is the sum of each line's bounds height plus
                // `lineGap`, with both margins added once. Any other mode keeps the height
                // `super.onMeasure` already chose.
                if (heightSpecMode == MeasureSpec.AT_MOST){
                    measureCountHeight += (tempRect.height() + lineGap);
                    if (i == j - 1) {
                        measureCountHeight = measureCountHeight + bottomMargin + topMargin;
                    }
                } else if(measureCountHeight == 0) {
                    measureCountHeight = getMeasuredHeight();
                }
                lineBounds[i] = tempRect;
            }
            setMeasuredDimension(getMeasuredWidth(), measureCountHeight);
        }
    }
    
    /**
     * `readAttributes` must run before `initPaint`, and both before any measure, since layout uses
     * the paint.
     */
    private void initFromAttributes(Context context, AttributeSet attributeSet) {
        readAttributes(context, attributeSet);
        initPaint();
        setText(text);
    }
    
    //判断行尾是否为被截断的emoji
    private boolean endsWithEmoji(String lineContent) {
        if (TextUtils.isEmpty(lineContent) || !CharUtils.isEmojiChar(lineContent.charAt(lineContent.length() - 1))) {
            return false;
        }
        
        int emojiCount = 0;
        for (int i = 0; i < lineContent.length(); i++) {
            if (CharUtils.isEmojiChar(lineContent.charAt(i))) {
                emojiCount += 1;
            }
        }
        
        // An odd count means the final emoji character is taken as lacking its partner on this
        // line. For example, one full emoji (2) plus one half (1) gives 3, so the line counts as
        // cut.
        return emojiCount % 2 != 0;
    }
    
    //读取用户自定义属性
    private void readAttributes(Context context, AttributeSet attributeSet) {
        containerWidth = context.getResources().getDimension(R.dimen.x_812);
        float charSpace = context.getResources().getDimension(R.dimen.x_43);
        // For example, a 500 px container with 40 px slots gives floor(12.5) = 12 slots per line.
        // That leaves 20 px, so `paddingLeft` = 10.
        lineCount = (int) Math.floor(containerWidth / charSpace);
        float paddingLeft = (containerWidth - lineCount * charSpace) / 2;
        Logger.error(null, "containerWidth=" + containerWidth
                + "，textSize=" + charSpace + "，lineNum="
                + lineCount + "，paddingLeft=" + (containerWidth - lineCount * charSpace) / 2);
        final TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.AutoWrapTextViewStyle);
        topMargin = 0;
        bottomMargin = 0;
        // Attributes are read by index, so 5 and 6 must match their order in
        // R.styleable.AutoWrapTextViewStyle.
        text = array.getString(6);
        textColor = array.getColor(5, getResources().getColor(R.color.colorText50));
        // The font size equals the slot width, so each ordinary character roughly fills one slot.
        textSize = charSpace;
        // Reuses half the horizontal leftover as the line gap: 10 px in the 500/40 example.
        lineGap = (int) Math.ceil(paddingLeft);
        array.recycle();
    }

    /**
     * Distance from the vertical centre of the font box down to the baseline. For example, ascent
     * -40 and descent 10 give 50/2 - 10 = 15.
     */
    private int getFontSpace() {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        return (fontMetricsInt.descent - fontMetricsInt.ascent) / 2 - fontMetricsInt.descent;
    }

    /**
     * Baseline of the first line, which places the middle of its text about half its bounds height
     * below `topMargin`. It needs `lineBounds` from a prior layout.
     */
    private int getTopTextMarginTop() {
        return topMargin + lineBounds[0].height() / 2 + getFontSpace();
    }

    /**
     * Each emoji character counts as half a slot plus a small extra, so a two-character emoji
     * takes one slot plus twice that extra. Other characters use the paint's real width.
     */
    public float measureChar(char c) {
        float[] chars = new float[1];
        paint.getTextWidths(new char[] {c}, 0, 1, chars);
        return CharUtils.isEmojiChar(c) ? (textSize / 2 + getResources().getDimension(R.dimen.x_1)) : chars[0];
    }

    public void drawLines(Canvas canvas) {
        if (lines == null || lines.size() == 0) {
            return;
        }
        float drawX;
        int i;
        int dy = getTopTextMarginTop();
        int j = lines.size();
        
        for (i = 0; i < j; ++i) {
            String tempString = lines.get(i).text;
            
            // The last line uses the wider of itself and the previous line for centring. For
            // example, with a container of 500, a previous line of 480 and a last line of 120,
            // both start at x = 10, so a short last line aligns left with the one above.
            if (j != 1 && i == j - 1) {
                //最后一行按它与上一行中较宽一行的宽度定位
                int realWidth = lines.get(i).width <= lines.get(i - 1).width ? i - 1 : i;
                drawX = (containerWidth - lines.get(realWidth).width) / 2;
            } else {
                drawX = (containerWidth - lines.get(i).width) / 2;
            }
            
            canvas.drawText(tempString, drawX, dy, paint);
            // Advances by the same amount as the `AT_MOST` height sum, so the drawn lines fit the
            // measured height.
            dy += (lineBounds[i].height() + lineGap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawLines(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure sets the width and default height first; `layoutLines` then replaces
        // the height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutLines(MeasureSpec.getMode(heightMeasureSpec));
    }

    /**
     * Null or empty text is ignored and the previous text stays shown. Otherwise the new
     * characters take effect at the next measure.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            this.chars = text.toCharArray();
            requestLayout();
        }
    }
    
    /**
     * One laid-out line and its measured width, which `drawLines` uses for horizontal centring.
     */
    private class TextLine {
        public String text;
        public float width;
        
        public TextLine(String text, float width) {
            this.text = text;
            this.width = width;
        }
    }
}
