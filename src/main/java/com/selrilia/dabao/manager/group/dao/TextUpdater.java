package com.selrilia.dabao.manager.group.dao;

/**
 * Text updates from string arguments; each returns an int.
 */
public interface TextUpdater {
    int updateText(String var, String msg);

    int updateTextWithType(String var, String msg, int type);

    int updateTextRange(String extra, String last, String index, String user, int payload);
}
