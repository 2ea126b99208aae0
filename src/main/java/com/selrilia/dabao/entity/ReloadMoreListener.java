package com.selrilia.dabao.entity;

/**
 * Listener interface
 */
public interface ReloadMoreListener {
    /**
     * more load callback
     */
    public void onReloadMore();
}
