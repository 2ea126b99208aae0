/*
 * Lets FileBrowserPresenter hand a sorted directory listing to its screen.
 */
package com.selrilia.dabao.app.common.file;

import com.selrilia.dabao.app.base.BaseView;

import java.io.File;
import java.util.List;

public interface FileSystemView extends BaseView {
    void showFiles(List<File> fileList);
}
