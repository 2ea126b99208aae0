/*
 * Callback for the start, progress, success and failure of a file operation, each keyed by the
 * file's path.
 */
package com.selrilia.dabao.app.common.file.callback;

/**
 * 文件监听器
 */
public interface FileOperationCallback {
    void onStart(String path);

    void onProgress(String path, long progress);

    void onSuccess(String path);

    void onFailure(String path);
}
