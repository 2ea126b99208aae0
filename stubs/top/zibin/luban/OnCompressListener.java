/* Stand-in for the Luban image-compression library (top.zibin:luban, not served): the compression callbacks. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
