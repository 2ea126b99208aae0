/*
 * TextWatcher that removes emoji characters from an EditText's text and caps its length, measured
 * either in UTF-8 bytes or by CharUtils.getLength. Each edit increments editSeq and queues work on
 * a single background thread. The worker records that sequence in taskSeq, and postText writes a
 * result only if its sequence still equals editSeq, so work for an edit that has since been
 * replaced is dropped. Text that had no emoji and is within the limit is left as typed. Changed
 * text goes back to the field through the static handler.
 */
package com.selrilia.dabao.view;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrilia.dabao.entity.DeviceBean;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmojiLimitWatcher implements TextWatcher {
    /**
     * Built in the static initializer, so it is bound to the Looper of the thread that first loads
     * this class; postText runs its updates there.
     */
    public static final WatcherHandler handler = new WatcherHandler();
    /**
     * Counted in bytes or in CharUtils.getLength units depending on countBytes; both constructors
     * overwrite the default of 20.
     */
    private int maxBytes = 20;
    /**
     * One worker thread, so queued edits are processed in the order they were typed.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private EditText editText;
    private boolean countBytes = false;
    /**
     * editSeq counts edits on the calling thread, and taskSeq holds the sequence of the edit the
     * worker is handling now.
     */
    private int editSeq = 0;
    private int taskSeq = 0;
    private ArrayList<DeviceBean> deviceList;
    private RecyclerView.ViewHolder viewHolder;

    public EmojiLimitWatcher(EditText editText, int maxCount) {
        this.maxBytes = maxCount;
        this.editText = editText;
    }

    public EmojiLimitWatcher(EditText editText, int maxCount, boolean countBytes) {
        this.maxBytes = maxCount;
        this.editText = editText;
        this.countBytes = countBytes;
    }

    /**
     * seq is taken when posting, so if another edit happens before the Runnable runs, seq no
     * longer equals editSeq and the write is skipped.
     */
    private void postText(final String text) {
        final int seq = taskSeq;
        handler.post(new Runnable() {
            public void run() {
                Logger.error(null, "最终字符 =" + text);
                if (editText != null && seq == editSeq) {
                    editText.setText(text);
                    // Puts the cursor at the end of the replaced text.
                    editText.setSelection(editText.getText().toString().length());
                }
            }

        });
    }

    /**
     * Byte mode: text with no emoji within maxBytes is left alone, text that had emoji but fits is
     * written back without them, and anything larger is cut from the end. Example: with maxBytes
     * 4, "abcdé" is 6 UTF-8 bytes, so é is removed and "abcd" (4 bytes) is posted.
     */
    private void applyByteLimit(String str, boolean hasAmIoj) {
        try {
            int byteLength = str == null ? 0 : str.getBytes("UTF-8").length;

            if (!hasAmIoj && byteLength <= maxBytes)
                Logger.error(null, "无imoji 且bytelength小于等于max ok!!");

            else if (byteLength <= maxBytes) {
                postText(str);
            } else {
                StringBuilder builder = new StringBuilder("");
                builder.append(str);
                trimByByteCount(builder, str.length());
                postText(builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the char just before pos, then recurses one position lower until CharUtils.getLength
     * fits maxBytes; callers pass the full length, so characters are removed from the end.
     */
    private void trimByCharCount(StringBuilder builder, int pos) {
        builder.delete(pos - 1, pos);
        int length = CharUtils.getLength(builder.toString());
        if (length > maxBytes) {
            trimByCharCount(builder, pos - 1);
        }
    }

    /**
     * Same trimming from the end as trimByCharCount, but it measures UTF-8 bytes; an encoding
     * failure stops with whatever is left.
     */
    private void trimByByteCount(StringBuilder builder, int pos) {
        builder.delete(pos - 1, pos);
        try {
            String text = builder.toString();
            int byteLength = text.getBytes("UTF-8").length;
            if (byteLength <= maxBytes) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        trimByByteCount(builder, pos - 1);
    }

    /**
     * Slot 0 is the text with every char that CharUtils.isEmojiChar flags removed, and slot 1 is
     * non-empty when at least one such char was found. The test runs per UTF-16 char, not per code
     * point.
     */
    private String[] splitEmoji(String str) {
        String[] rets = {"", ""};
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (!CharUtils.isEmojiChar(ch)) {
                builder.append(ch);
            } else {
                if (rets[1].equals("")) {
                    rets[1] = "has_imoji";
                }
            }
        }
        rets[0] = builder.toString();

        return rets;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (editable != null) {
            final String text = editable.toString();
            final int seq = ++editSeq;

            if (deviceList != null && viewHolder != null && viewHolder.getAdapterPosition() < deviceList.size()) {
                DeviceBean mItem = deviceList.get(viewHolder.getAdapterPosition());
                mItem.setDevice_name(text);
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Set before any processing so that postText tags this task's result with its
                    // own edit.
                    taskSeq = seq;
                    String[] strs = splitEmoji(text);
                    String str = "";
                    // Cuts the text first to at most twice maxBytes chars, which limits how far
                    // the trimming recursion has to walk; with maxBytes 20, at most 40 chars
                    // remain.
                    if (strs[0].length() >= maxBytes * 2) {
                        str = strs[0].substring(0, maxBytes * 2);
                    } else {
                        str = strs[0];
                    }
                    boolean has_emoji = strs[1].equals("has_imoji");
                    if (countBytes) {
                        applyByteLimit(str, has_emoji);
                    } else {
                        // Char-count mode uses the same three cases as applyByteLimit, measured
                        // with CharUtils.getLength instead of bytes.
                        int length = CharUtils.getLength(str);
                        if (!has_emoji && length <= maxBytes) {
                            Logger.error(null, "无imoji 且长度小于等于max ok!!");
                        } else if (length <= maxBytes) {
                            postText(str);
                        } else {
                            StringBuilder builder = new StringBuilder("");
                            builder.append(str);
                            trimByCharCount(builder, str.length());
                            postText(builder.toString());
                        }
                    }
                }
            });
        }
    }

    private static class WatcherHandler extends Handler {
    }

}
