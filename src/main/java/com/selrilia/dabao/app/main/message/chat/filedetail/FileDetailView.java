/*
 * Lets FileDetailPresenter update the detail screen's state text and progress and read the file's
 * path, id, type and expected size.
 */
package com.selrilia.dabao.app.main.message.chat.filedetail;

import com.selrilia.dabao.app.base.BaseView;

/**
 * Description : 文件详情界面
 */
public interface FileDetailView extends BaseView {
    void showState(String text);
    void showProgress(int progress);
    String getFilePath();
    long getFileId();
    int getFileType();
    long getFileSize();
}
