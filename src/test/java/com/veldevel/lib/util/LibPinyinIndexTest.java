/*
 * Checks PinyinUtils conversion, initials and ordering, then drives an IndexView laid out at 40 by
 * 270 px with synthetic touch events. The listener records each letter it reports, and the test
 * expects one report per change of letter. A touch below the bar lands on the last cell.
 */
package com.veldevel.lib.util;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.lib.view.IndexView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Names are sorted and filed under index letters by their pinyin; the index bar maps a touch to
 * the letter under the finger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibPinyinIndexTest {

    @Test
    public void namesSortByPinyinAndFileUnderTheirInitial() {
        assertEquals("zhangsan", PinyinUtils.toPinyin("张三"));
        assertEquals("zs", PinyinUtils.getPinyinInitials("张三"));
        // The space is dropped and the ASCII letters pass through whole after the initials l and
        // s, giving lsabc.
        assertEquals("lsabc", PinyinUtils.getPinyinInitials("李四 abc"));

        List<String> names = new ArrayList<>(Arrays.asList("张三", "Amy", "李四", "王五"));
        // Comparing the pinyin strings orders the Chinese names as lisi, wangwu, zhangsan, with
        // Amy ahead of all three.
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return PinyinUtils.toPinyin(a).compareTo(PinyinUtils.toPinyin(b));
            }
        });
        assertEquals(Arrays.asList("Amy", "李四", "王五", "张三"), names);
        assertEquals("W", PinyinUtils.toPinyin("王五").substring(0, 1).toUpperCase());
    }

    @Test
    public void indexBarReportsEachLetterTheFingerMovesOnto() {
        IndexView indexView = new IndexView(RuntimeEnvironment.getApplication());
        indexView.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
        indexView.layout(0, 0, 40, 270);
        final List<String> letters = new ArrayList<>();
        indexView.setOnLetterTouchChangeListener(new IndexView.OnLetterTouchChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        // 27 cells of 10 px: A at the top, # at the bottom.
        touch(indexView, MotionEvent.ACTION_DOWN, 5);
        // y = 5 and y = 8 both fall in the first 10 px cell, so this move reports nothing new and
        // A is recorded once.
        touch(indexView, MotionEvent.ACTION_MOVE, 8);
        // y = 255 falls in cell 25 counting from 0, which is Z. y = 400 lies past the 270 px bar
        // and is held to the last cell, #.
        touch(indexView, MotionEvent.ACTION_MOVE, 255);
        touch(indexView, MotionEvent.ACTION_MOVE, 400);
        // The up event at the same point adds no further letter.
        touch(indexView, MotionEvent.ACTION_UP, 400);
        assertEquals(Arrays.asList("A", "Z", "#"), letters);
    }

    /**
     * Builds a single-pointer event at x = 20 with equal down and event times, and recycles it
     * after dispatch.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
