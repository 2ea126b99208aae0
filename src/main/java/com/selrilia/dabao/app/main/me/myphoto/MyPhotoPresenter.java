/*
 * Finds .jpg and .jpeg files in a per-account capture folder and video folder and turns each into
 * a ScreenShot, with times parsed from its file name. It hands the view a newest-first list in
 * which a date String comes before each day's ScreenShots. Loading, recounting checks and deleting
 * run on new threads through RxJava and lock on this presenter, so they take turns on the shared
 * list; their results reach MyPhotoView on the main thread. Deleting runs confirmDelete, then
 * deleteSelected, then deleteChecked. deleteChecked removes checked files, drops date headers left
 * with no photo under them and swaps the remaining items into the view's list.
 */
package com.selrilia.dabao.app.main.me.myphoto;

import android.content.Context;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.PhotoGroup;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.TimeUtil;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.CharUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyPhotoPresenter extends BasePresenter {

    private MyPhotoView photoView;
    private PromptDialog deleteDialog;
    public MyPhotoPresenter(Context context, MyPhotoView photoView) {
        super(context);
        this.photoView = photoView;
    }

    /**
     * type is the folder index from loadPhotos, where 1 means the video folder. Video items get
     * start, end and capture times from the second and third name fields; snapshots get only a
     * capture time, from the second field. Parsed seconds are stored as milliseconds, e.g.
     * a_100_160.jpg gives start 100000, end 160000 and a duration formatted from 60.
     */
    private ScreenShot createScreenShot( int type, File subFile ){
        Logger.error(null,"图片路径="+subFile.getPath());
        ScreenShot item = new ScreenShot();
        item.setIsGrouped(0);
        item.setFilePath(subFile.getPath());
        item.setFileName(subFile.getName());
        if( type == 1 ){ // video
            item.setHasRecord(1);
            item.setRecordPath(getRecordPath(item.getFilePath()));
            item.setVideoStartTime(parseStartTime(item.getFileName()) * 1000L);
            item.setCaptureTime(parseStartTime(item.getFileName()) * 1000L);
            item.setVideoEndTime(parseEndTime(item.getFileName()) * 1000L);
            item.setRecordTotalTime(TimeUtil.formatDuration(parseEndTime(item.getFileName()) - parseStartTime(item.getFileName())));
        }else{ // snapshot
            item.setHasRecord(0);
            item.setCaptureTime(parseCaptureTime(item.getFileName()) * 1000L);
        }
        // This date string, built from the capture time, is the key groupShots compares to put
        // photos under the same day header.
        item.setGroupTime(TimeUtil.formatDate("yyyy年MM月dd日",item.getCaptureTime()));
        Logger.error(null,"shot.getGroupTime="+item.getGroupTime()+"，shot.getCaptureTime()="+item.getCaptureTime());
        return item;
    }

    /**
     * Swaps the file's extension for .rec, e.g. /d/a_1_2.jpg becomes /d/a_1_2.rec; loadPhotos only
     * passes files ending in .jpg or .jpeg, so a dot is always present.
     */
    private String getRecordPath(String filePath) {
        if( filePath == null ){
            return "";
        }
        return filePath.substring(0, filePath.lastIndexOf(".")) + ".rec";
    }

    /**
     * Returns headers and shots flattened for the adapter and refills groupd with one PhotoGroup
     * per day. A single shot comes back as its header plus itself, without sorting. Otherwise
     * shots are sorted newest first, so each day's shots sit together and the inner loop can stop
     * at the first different date. E.g. shots dated D1, D1, D2 give [D1, s1, s2, D2, s3].
     */
    private ArrayList<Object> groupShots(ArrayList<PhotoGroup> groupd, ArrayList<ScreenShot> lists) {
        ArrayList<Object> shots = new ArrayList<Object>();
        int total_shots = lists.size();
        Logger.error(null,"总图片数="+total_shots);
        if( total_shots == 0){
            return shots;
        }
        if( total_shots == 1){
            shots.add(lists.get(0).getGroupTime() );
            shots.add(lists.get(0));
            return shots;
        }

        Collections.sort(lists, new CaptureTimeComparator());

        groupd.clear();
        for (int i = 0; i < total_shots; i++) {
            // isGrouped marks shots already placed in a group; createScreenShot starts every shot
            // at 0, and a shot set to 1 is never used to start a new group.
            if( lists.get(i).getIsGrouped() == 0){
                PhotoGroup group = new PhotoGroup();
                group.addShot(lists.get(i));
                lists.get(i).setIsGrouped(1);
                group.setDate(lists.get(i).getGroupTime());
                groupd.add(group);
                int j = i + 1;
                while( j < total_shots){
                    if( lists.get(j).getGroupTime().equals(group.getDate())
                            && lists.get(j).getIsGrouped() ==  0){
                        group.addShot(lists.get(j));
                        lists.get(j).setIsGrouped(1);
                    }else if( !lists.get(j).getGroupTime().equals(group.getDate()) ){
                        break;
                    }
                    j++;
                }
            }
        }
        for (int i = 0; i < groupd.size(); i++) {
            Logger.error(null,"groupd[" + i + "]child  size=" + groupd.get(i).getShotList().size());
        }
        for (PhotoGroup group : groupd) {
            shots.add(group.getDate());
            for (ScreenShot shot : group.getShotList() ) {
                shots.add(shot);
            }
        }
        return shots;
    }

    /**
     * Puts newer capture times first: comparing a smaller time with a larger one returns 1, so
     * e.g. 5000 sorts after 9000.
     */
    private class CaptureTimeComparator implements Comparator {
        public int compareCaptureTime(ScreenShot shot, ScreenShot shot1) {
            if( shot.getCaptureTime() < shot1.getCaptureTime()){
                return  1;
            }else if( shot.getCaptureTime() > shot1.getCaptureTime()){
                return -1;
            }else{
                return 0;
            }
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareCaptureTime((ScreenShot) object1, (ScreenShot) object2);
        }
    }

    /**
     * Edits the list in place so that no date header is left without a photo after it. A lone
     * header empties the list, a header in the last position is dropped, and a header directly
     * followed by another header is dropped. E.g. [D1, D2, s3] becomes [D2, s3], and [D1, s1, D2]
     * becomes [D1, s1].
     */
    private void removeGroupHeaders(ArrayList<Object> objects) {
        if( objects == null ){
            return;
        }
        int size = objects.size();
        if(objects.size() == 1 && objects.get(0) != null && objects.get(0) instanceof String ){
            objects.clear();
            return;
        }
        ArrayList<Object> temp = new ArrayList<Object>();
        // Header positions come from the untouched original and removals happen on this copy, so a
        // removal does not shift the positions still to be checked.
        temp.addAll(objects);

        ArrayList<Integer> index = new ArrayList<Integer>();
        int pos = 0;

        for(Object obj : objects) {
            if( obj != null && obj instanceof String ){
                index.add(pos);
            }
            pos++;
        }

        if( index.size() == 0 ){
            return;
        }

        // Headers are visited in ascending position, so a header at the end of the list is the
        // last one visited and the loop can stop there.
        for (int i = 0; i < index.size(); i++) {
            if( index.get(i) == size - 1 ){
                temp.remove(objects.get(index.get(i)));
                break;
            }
            if( i + 1 < index.size() ){
                if( index.get(i+1) - index.get(i) <= 1 ){
                    temp.remove(objects.get(index.get(i)));
                }
            }
        }
        objects.clear();
        objects.addAll(temp);
    }


    /**
     * Removes .jpg, then takes the second underscore-separated field of the name as seconds; a
     * missing field or non-numeric text falls back to a fixed default instead of failing the load.
     */
    private long parseStartTime(String fileName) {
        long defaultTime = 1451577600L;
        try{
            String temp = fileName.replace(".jpg", "");
            return Long.valueOf(temp.split("_")[1]);
        }catch (Exception o_o){
            return defaultTime;
        }
    }

    /**
     * Same as parseStartTime but reads the third field, e.g. a_100_160.jpg gives 160.
     */
    private long parseEndTime(String fileName) {
        long defaultTime = 1451577600L;
        try{
            String temp = fileName.replace(".jpg", "");
            return Long.valueOf(temp.split("_")[2]);
        }catch (Exception o_o){
            return defaultTime;
        }
    }

    /**
     * Reads the same second field as parseStartTime, for snapshot names.
     */
    private long parseCaptureTime(String fileName) {
        long defaultTime = 1451577600L;
        try{
            String temp = fileName.replace(".jpg", "");
            return Long.valueOf(temp.split("_")[1]);
        }catch (Exception o_o){
            return defaultTime;
        }
    }

    /**
     * 获取存放图片或视频的文件夹路径
     * @param flag  capture表示截图的文件夹，video表示录像的文件夹
     */
    private String getPhotoDir(String flag){
        StringBuilder dirBuilder = new StringBuilder("");
        //路径   /data/user/0/com.selrilia.dabao/files + / + qhlink/
        dirBuilder.append(context.getApplicationContext().getFilesDir() + "/qhlink/");
        //路径   /data/user/0/com.selrilia.dabao/files/qhlink/+账号的uid
        dirBuilder.append(DabaoHelper.loadUid(context));
        //路径   /data/user/0/com.selrilia.dabao/files/qhlink/+账号的uid+/video或者/capture
        dirBuilder.append("/" + flag);
        // Creating the folder when it is absent means a new account simply yields an empty scan.
        File dirPath = new File(dirBuilder.toString());
        if (!dirPath.exists()) { //判断该dirPath文件夹是否存在，如果不存在，就创建一个
            dirPath.mkdirs();
        }
        return dirBuilder.toString();
    }

    /**
     * Returns true only when the path names an existing regular file and the delete succeeds; a
     * null path, a folder or a missing file gives false.
     */
    private boolean deleteFile(String path) {
        boolean result = false;
        if( path != null ){
            File file = new File(path);
            if( file != null && file.exists() && file.isFile()){
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Runs off the main thread and holds the same lock as loadPhotos and updateCheckAllState, so
     * the view's list is not rescanned or recounted in the middle of a delete. Checked ScreenShots
     * are deleted and left out, while headers and unchecked shots are kept; headers left empty are
     * then removed. informer[0] gets the number of image files deleted and informer[1] the number
     * that failed; a video item's .rec file is deleted too but not counted.
     */
    private synchronized void deleteChecked( int[] informer ) {
        ArrayList<Object> objects = photoView.getPhotoList();
        ArrayList<Object> temp = new ArrayList<Object>();
        int success = 0;
        int failed = 0;
        for(Object obj : objects){
            if( obj!= null && obj instanceof ScreenShot){
                if( ((ScreenShot) obj).isChecked() == 1 ){
                    boolean result = deleteFile(((ScreenShot) obj).getFilePath());
                    if( result ){
                        success++;
                    }else{
                        failed++;
                    }
                    if( ((ScreenShot) obj).getHasRecord() == 1){
                        deleteFile(((ScreenShot) obj).getRecordPath());
                    }
                }else{
                    temp.add(obj);
                }
            }else{
                temp.add(obj);
            }
        }
        removeGroupHeaders(temp);
        // Only swaps the view's list contents; deleteSelected refreshes the adapter and the empty
        // state afterwards on the main thread.
        photoView.updatePhotos(temp);
        informer[0] = success;
        informer[1] = failed;
    }

    /**
     * Scans capture first, then video, on a new thread, so indexes 0 and 1 passed to
     * createScreenShot mark snapshot and video items; the grouped list goes to showPhotos on the
     * main thread. The subscription is kept in disposables.
     */
    public void loadPhotos() {
        disposables.add(
                Flowable.just(1)
                .map(new Function<Integer, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(Integer integer) throws Exception {
                        synchronized (MyPhotoPresenter.this){
                            ArrayList<PhotoGroup> groupList = new ArrayList<PhotoGroup>();
                            ArrayList<ScreenShot> shots = new ArrayList<ScreenShot>();
                            //dirs 文件夹中有两个路径，一个是capture文件夹，另一个是video文件夹
                            String[] dirs = new String[]{getPhotoDir("capture"), getPhotoDir("video")};
                            for (int i = 0; i < dirs.length; i++) {

                                File dirPath = new File(dirs[i]);
                                Logger.error(null,"filepath="+dirPath.getPath());
                                if (dirPath != null && dirPath.exists() && dirPath.isDirectory()) { 
                                    File[] localfiles = dirPath.listFiles();
                                    if( localfiles != null ){
                                        Logger.error(null,"subFile.length="+localfiles.length);
                                        for (File file : localfiles) {
                                            // Only names ending in .jpg or .jpeg, in any letter
                                            // case, become items; other files in the folders are
                                            // skipped.
                                            if (file.getName() != null && (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".jpeg")) ) {
                                                shots.add(createScreenShot(i, file)); //创建一张自定义的截图，并保存到shots中
                                            }
                                        }
                                    }

                                }
                            }
                            //按拍摄时间排序并按日期分组
                            return groupShots(groupList, shots);
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> objects) throws Exception {
                        photoView.showPhotos(objects);
                    }
                }));

    }

    /**
     * Clears every check mark, leaves selection mode, resets the all-checked flag so the label
     * reads check_all, and hides the delete bar while keeping its space.
     */
    public void unCheckAll() {
        ArrayList<Object> photoList = photoView.getPhotoList();
        for(Object obj : photoList){
            if( obj != null && obj instanceof ScreenShot){
                ((ScreenShot) obj).setChecked(0);
            }
        }
        photoView.getPhotoAdapter().setSelectMode(false);
        photoView.getPhotoAdapter().notifyDataSetChanged();
        photoView.setAllChecked(false);
        photoView.getCheckAllText().setText( photoView.isAllChecked() ? context.getString(R.string.uncheck_all) : context.getString(R.string.check_all));
        photoView.getDeleteBar().setVisibility(View.INVISIBLE);
    }

    /**
     * Check marks are written from the flag's old value before the flag is flipped. If not all
     * were checked, every shot is set to 1 and the label becomes uncheck_all; if all were, every
     * shot is set to 0 and the label becomes check_all.
     */
    public void toggleCheckAll() {
        ArrayList<Object> photoList = photoView.getPhotoList();
        for(Object obj : photoList){
            if( obj != null && obj instanceof ScreenShot){
                ((ScreenShot) obj).setChecked( photoView.isAllChecked() ? 0 : 1);
            }
        }
        photoView.getPhotoAdapter().notifyDataSetChanged();
        photoView.setAllChecked( photoView.isAllChecked() ? false : true );
        photoView.getCheckAllText().setText( photoView.isAllChecked() ? context.getString(R.string.uncheck_all) : context.getString(R.string.check_all));
    }

    /**
     * Counts shots and checked shots on a new thread, then on the main thread changes the label
     * and flag in only two cases. All checked (1) sets uncheck_all and the flag to true; exactly
     * one unchecked (0) sets check_all and the flag to false. Any other count (3) leaves both
     * alone, e.g. 5 shots with 3 checked changes nothing.
     */
    public void updateCheckAllState() {
        disposables.add(
                Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        synchronized (MyPhotoPresenter.this) {
                            int total = 0;
                            int selectItem = 0;
                            ArrayList<Object> photoList = photoView.getPhotoList();
                            for (Object obj : photoList) {
                                if (obj != null && obj instanceof ScreenShot) {
                                    total++;
                                    if (((ScreenShot) obj).isChecked() == 1) {
                                        selectItem++;
                                    }
                                }
                            }
                            if (total == selectItem) {
                                return 1; // 选中所有
                            } else if (total - 1 == selectItem) {
                                return 0; // 只差一个未选中
                            } else {
                                return 3; // 其他情况
                            }
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(integer != 3){
                            photoView.getCheckAllText().setText( (integer == 0) ?
                                    context.getString(R.string.check_all) : context.getString(R.string.uncheck_all));
                            photoView.setAllChecked( integer == 0 ? false : true);
                        }
                    }
                })
        );

    }

    /**
     * Counts checked shots first: with none it only shows a message, otherwise it asks for
     * confirmation in a dialog built on first use and reused afterwards.
     */
    public void confirmDelete() {
        int num = 0;
        ArrayList<Object> photoList = photoView.getPhotoList();
        for(Object obj : photoList){
            if( obj != null && obj instanceof ScreenShot && ((ScreenShot) obj).isChecked() == 1 ){
                num ++;
            }
        }
        if( num == 0 ){
            photoView.deliver(context.getString(R.string.no_item_selected));
        }else{
            if( deleteDialog == null){
                deleteDialog = new PromptDialog(context);
                deleteDialog.setMessage(context.getString(R.string.sure_to_delete_choosed_item));
                deleteDialog.setRightButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        deleteSelected(); //删除选中的图片
                    }
                });
            }
            deleteDialog.show();
        }
    }



    /**
     * Shows the loading dialog and runs deleteChecked on a new thread. Then, on the main thread,
     * it hides the dialog, redraws the grid from the updated list, refreshes the empty state and
     * reports how many files were deleted. It uses the file_num string only when more than one was
     * deleted.
     */
    public void deleteSelected() {
        photoView.showLoadingDialog();
        disposables.add(
                Flowable.just(1)
                .map(new Function<Integer, int[]>() {
                    @Override
                    public int[] apply(Integer integer) throws Exception {
                        int[] informer = new int[2];
                        deleteChecked(informer);
                        return informer;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<int[]>() {
                    @Override
                    public void accept(int[] informer) throws Exception {
                        photoView.hideLoadingDialog();
                        photoView.getPhotoAdapter().notifyDataSetChanged();
                        photoView.updateEmptyState();
                        photoView.deliver(
                                informer[0] + ""
                                + ((CharUtils.isChineseLanguage(context)) ? "" : "")
                                + (informer[0] > 1 ?  (context.getString(R.string.file_num)) : (context.getString(R.string.file_num_single)))
                                + ((CharUtils.isChineseLanguage(context)) ? "" : "")
                                + (context.getString(R.string.delete_succ)));
                    }
                })
        );
    }


    private void showTitle() {
        photoView.getTitleView().setText(context.getString(R.string.mycenter_my_photos));
        photoView.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * Sets and shows the screen title; the activity calls it once from initData.
     */
    public void initPage() {
        showTitle();
    }
}
