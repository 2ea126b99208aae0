/*
 * Adapts a FileOperationListener to the FileOperationCallback interface so that events raised on
 * any thread reach the listener on the Android main thread. Each callback method captures its
 * arguments in a Runnable and hands it to an executor that posts to a Handler bound to the main
 * Looper. The listener therefore runs asynchronously, in the order the events were posted.
 */
package com.selrilia.dabao.app.common.file.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 主线程文件监听器
 */
public class MainThreadFileCallback implements FileOperationCallback {
    private FileOperationListener listener;
    private Executor executor;

    public MainThreadFileCallback(FileOperationListener listener) {
        this.listener = listener;
        // The Handler is tied to the main Looper rather than the constructing thread's looper, so
        // this object can be built on a background thread and still deliver on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor = new Executor() {
            @Override
            public void execute(Runnable runnable) {
                handler.post(runnable);
            }
        };
    }

    @Override
    public void onStart(final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onStart(path);
            }
        });
    }

    @Override
    public void onProgress(final String path, final long progress) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(path, progress);
            }
        });
    }

    @Override
    public void onSuccess(final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(path);
            }
        });
    }

    @Override
    public void onFailure(final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(path);
            }
        });
    }
}
