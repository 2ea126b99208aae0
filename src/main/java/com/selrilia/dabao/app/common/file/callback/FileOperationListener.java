/*
 * Listener with the same four path-keyed events; MainThreadFileCallback delivers them to it on the
 * main thread.
 */
package com.selrilia.dabao.app.common.file.callback;

/**
 * 文件监听器
 */
public interface FileOperationListener {
    void onStart(String path);

    void onProgress(String path, long progress);

    void onSuccess(String path);

    void onFailure(String path);
}
