/*
 * Unit checks on CharUtils under a plain Application. isNewerVersion must compare dotted versions
 * part by part as numbers, accepting a leading V in either case. nextSeq must hand out distinct
 * values under concurrent calls and consecutive values on one thread. The emoji and length helpers
 * must find, strip and weight characters the way name fields need.
 */
package com.veldevel.lib.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of CharUtils the screens rely on: version comparison for the update check, unique
 * sequence numbers for requests, emoji and length checks for names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibCharUtilsTest {

    @Test
    public void newerVersionComparesNumericPartsNotText() {
        // As text, 1.2.10 would sort before 1.2.9; compared as numbers, its last part 10 beats 9.
        assertTrue(CharUtils.isNewerVersion("1.2.10", "1.2.9"));
        assertFalse(CharUtils.isNewerVersion("1.2.9", "1.2.10"));
        assertTrue(CharUtils.isNewerVersion("V2.0", "v1.9.9"));
        // Missing parts count as 0, so equal versions are not newer.
        assertFalse(CharUtils.isNewerVersion("2.0", "2.0.0"));
        assertTrue(CharUtils.isNewerVersion("2.0.1", "2.0"));
        // An empty version is not newer than 1.0.
        assertFalse(CharUtils.isNewerVersion("", "1.0"));
    }

    @Test
    public void sequenceNumbersAreUniqueAcrossThreads() throws Exception {
        final Set<Long> seen = Collections.synchronizedSet(new HashSet<Long>());
        ExecutorService pool = Executors.newFixedThreadPool(4);
        // 400 tasks run over 4 threads. If two calls ever returned the same value, the set would
        // end up with fewer than 400 entries.
        for (int i = 0; i < 400; i++) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    seen.add(CharUtils.nextSeq());
                }
            });
        }
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        assertEquals(400, seen.size());
        // On one thread, the next call returns exactly one more.
        long a = CharUtils.nextSeq();
        assertEquals(a + 1, CharUtils.nextSeq());
    }

    @Test
    public void emojiIsFoundAndChineseCountsDouble() {
        String withEmoji = "hi\uD83D\uDE00";
        assertTrue(CharUtils.containsEmoji(withEmoji));
        assertFalse(CharUtils.containsEmoji("张三abc"));
        assertTrue(CharUtils.isEmojiChar(withEmoji.charAt(2)));
        assertFalse(CharUtils.isEmojiChar('a'));
        assertEquals("hi", CharUtils.removeEmoji(withEmoji));
        // A name limit of 20 allows 10 Chinese characters or 20 letters.
        assertEquals(20, CharUtils.getLength("机器人名字机器人名字"));
        // Two letters, one Chinese character counted as 2, then one more letter: 1 + 1 + 2 + 1 =
        // 5.
        assertEquals(5, CharUtils.getLength("ab张c"));
    }
}
