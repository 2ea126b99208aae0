/*
 * Lists one directory at a time for a FileSystemView and remembers it in currentPath, so back
 * navigation can walk up toward external storage. loadDirectory validates the path, sorts the
 * children with directories first and then by case-insensitive name, and pushes the list to the
 * view. navigateUp loads the parent of currentPath unless currentPath is the storage root.
 */
package com.selrilia.dabao.app.common.file;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.veldevel.lib.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowserPresenter extends BasePresenter {
    private String currentPath;

    private FileSystemView view;

    public FileBrowserPresenter(Context context, FileSystemView view) {
        super(context);
        this.view = view;
    }

    public void loadDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            view.showToastResId(R.string.qh_the_file_path_is_empty);
        } else {
            File file = new File(path);
            if (!file.exists()) {
                view.showToastResId(R.string.qh_the_file_not_exist);
            } else if (file.isDirectory()) {
                currentPath = path;
                File[] files = file.listFiles();
                if (files != null) {
                    List<File> fileList = Arrays.asList(files);
                    Collections.sort(fileList, new FileNameComparator());
                    view.showFiles(fileList);
                }
            }
        }
    }


    /**
     * Returns true whenever it tried to go up, even if the parent could not be shown, and false at
     * the storage root or before any load, which lets the activity finish instead. Example: from
     * <root>/Download it loads <root> and returns true; a second call returns false.
     */
    public boolean navigateUp() {
        boolean flag = false;
        if (!TextUtils.isEmpty(currentPath) && !currentPath.equals(FileUtils.getExternalStoragePath())) {
            flag = true;
            File file = new File(currentPath);
            String parentPath = file.getParent();
            loadDirectory(parentPath);
        }
        return flag;
    }

    /**
     * Directories first, then by name ignoring case.
     */
    public static class FileNameComparator implements Comparator {
        public int compareFiles(File file1, File file2) {
            if (file1 == null || file2 == null || file1.equals(file2)) {
                return 0;
            } else if (file1.isDirectory() && file2.isFile()) {
                return -1;
            } else if (file1.isFile() && file2.isDirectory()) {
                return 1;
            } else {
                // Two files of the same kind sort by name with case ignored, so "apple" comes
                // before "Banana".
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFiles((File) lhs, (File) rhs);
        }
    }
}
