/*
 * Tracks file uploads and downloads in flight, keyed by local path, so several callers asking for
 * the same path share one network request and each gets its own broadcast when it ends. Each
 * request seq maps to a path in seqCache, and each path maps to one FileTransferInfo holding every
 * seq waiting on it. Requests go out through NetApi, and replies come back through
 * dispatchResponse, which routes by command id to the upload, upload-finish or download handler.
 * An upload the server lacks takes three steps: the first request, an HTTP PUT on a pool thread,
 * and a finish request whose reply settles it. Only onUploadResult and onDownloadResult end a
 * transfer; clear() just drops all tracking.
 */
package com.selrilia.dabao.manager.net.file;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.DownloadFileResultInfo;
import com.veldevel.net.NetApi;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class FileNetManager {
    private Context context;
    private NetApi netApi;
    /**
     * One entry per local path while a transfer is in flight; removed only by the two result
     * methods or clear().
     */
    private Map<String, FileTransferInfo> pendingFiles;
    /**
     * Request seq to local path; once a seq's entry is deleted, replies carrying it can no longer
     * be matched.
     */
    private LongSparseArray<String> seqCache;

    public FileNetManager(Context context) {
        this.netApi = NetApi.getInstance();
        this.pendingFiles = new HashMap<>();
        this.seqCache = new LongSparseArray<>();
        this.context = context;
    }

    /**
     * Returns null when the seq is unknown or its path has no pending entry, as after the transfer
     * has ended or clear() ran.
     */
    private synchronized FileTransferInfo findInfoBySeq(long seq) {
        FileTransferInfo fileTransferInfo = null;
        String path = this.seqCache.get(seq);
        if (!TextUtils.isEmpty(path)) {
            fileTransferInfo = this.pendingFiles.get(path);
        }
        return fileTransferInfo;
    }

    /**
     * Ends a download for every caller sharing the path: the entry leaves pendingFiles, then each
     * waiting seq is deleted from seqCache and gets its own broadcast carrying that seq. An
     * unknown seq does nothing, so a late second reply broadcasts nothing.
     */
    private synchronized void onDownloadResult(int result, long seq) {
        Logger.logInfo("FileNetManager", "文件下载结果，result=" + result + ",seq=" + seq);
        FileTransferInfo fileTransferInfo = this.findInfoBySeq(seq);
        if (fileTransferInfo != null) {
            this.pendingFiles.remove(fileTransferInfo.getPath());
            Logger.logInfo("FileNetManager", "文件下载通知=" + fileTransferInfo.toString());
            Enumeration<Long> enumeration = fileTransferInfo.getSeqs().elements();
            while (enumeration.hasMoreElements()) {
                long sq = enumeration.nextElement();
                this.seqCache.delete(sq);
                BroadcastManager.FileBroadcasts.sendFileDownloadResponse(this.context, result, fileTransferInfo.getPath(), fileTransferInfo.getFileId(), fileTransferInfo.getFileType(), sq);
            }
        }

    }

    /**
     * Not synchronized, so the file fetch below holds no lock; only the lookup and the result step
     * lock.
     */
    private void onDownloadResponse(int result, Object obj, long seq) {
        Logger.logInfo("FileNetManager", "文件下载响应,result=" + result + ",seq=" + seq);
        FileTransferInfo fileTransferInfo = this.findInfoBySeq(seq);
        // With no entry the -1 reaches no one, since onDownloadResult finds nothing either.
        if (fileTransferInfo == null) {
            this.onDownloadResult(-1, seq);
        } else {
            DownloadFileResultInfo resultInfo = null;
            if (obj instanceof DownloadFileResultInfo) {
                resultInfo = (DownloadFileResultInfo) obj;
            }
            // A body of any other type, or null, passes the server's result code straight through.
            if (resultInfo == null) {
                this.onDownloadResult(result, seq);
            } else {
                String filePath = fileTransferInfo.getPath();
                // The file is written to the path the caller gave; success maps to 0, failure to
                // -1.
                boolean succeed = HttpUtil.downloadFileWithClient(resultInfo.getDown_url(), filePath);
                this.onDownloadResult(succeed ? 0 : -1, seq);
            }
        }

    }

    /**
     * Same pattern as onDownloadResult; each broadcast carries the fileId, which stays 0 for an
     * upload unless a reply set it.
     */
    private synchronized void onUploadResult(int result, long seq) {
        Logger.logInfo("FileNetManager", "文件上传结果，result=" + result + ",seq=" + seq);
        FileTransferInfo fileTransferInfo = this.findInfoBySeq(seq);
        if (fileTransferInfo != null) {
            this.pendingFiles.remove(fileTransferInfo.getPath());
            Logger.logInfo("FileNetManager", "文件上传通知=" + fileTransferInfo.toString());
            Enumeration<Long> enumeration = fileTransferInfo.getSeqs().elements();
            while (enumeration.hasMoreElements()) {
                long sq = enumeration.nextElement();
                this.seqCache.delete(sq);
                BroadcastManager.FileBroadcasts.sendFileUploadResponse(this.context, result, fileTransferInfo.getFileId(), fileTransferInfo.getFileType(), sq);
            }
        }

    }

    private void onUploadResponse(final int result, Object obj, final long seq) {
        Logger.logInfo("FileNetManager", "文件上传响应,seq=" + seq);
        FileTransferInfo fileTransferInfo = this.findInfoBySeq(seq);
        if (fileTransferInfo == null) {
            this.onUploadResult(-1, seq);
        } else {
            // Three outcomes: no usable body passes the result through; exist 0 sends the data;
            // any other exist value means the server already holds the file.
            UploadFileResultInfo info = null;
            if (obj instanceof UploadFileResultInfo) {
                info = (UploadFileResultInfo) obj;
            }
            if (info == null) {
                this.onUploadResult(result, seq);
            } else if (info.getExist() == 0) {
                Logger.logInfo("FileNetManager", "文件不存在，seq=" + seq);
                // Copies into final locals so the Runnable can capture them; the seqs stay pending
                // until uploadToUrl or the finish reply settles them, and this method returns
                // without waiting.
                final String path = fileTransferInfo.getPath();
                final String url = info.getUploadUrl();
                final UploadFileResultInfo resultInfo = info;
                ImageLoader.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        FileNetManager.this.uploadToUrl(url, path, result, seq, resultInfo);
                    }
                });
            } else {
                // The server's file id is stored so every broadcast reports it, and the upload
                // ends without sending any data.
                long fileId = info.getFileIds();
                Logger.logInfo("FileNetManager", "文件存在,fileId=" + fileId + ",seq=" + seq);
                fileTransferInfo.setFileId(fileId);
                this.onUploadResult(result, seq);
            }
        }

    }

    /**
     * Last step of a three-step upload: takes the file id from the finish reply when present,
     * otherwise keeps the earlier value, then ends the upload with the reply's result.
     */
    private void onUploadFinishResponse(int result, Object obj, long seq) {
        Logger.logInfo("FileNetManager", "上传文件完成响应，seq=" + seq);
        FileTransferInfo fileTransferInfo = this.findInfoBySeq(seq);
        if (fileTransferInfo == null) {
            this.onUploadResult(-1, seq);
        } else {
            UploadFileFihishiInfo fileInfo = null;
            if (obj instanceof UploadFileFihishiInfo) {
                fileInfo = (UploadFileFihishiInfo) obj;
            }
            if (fileInfo != null) {
                fileTransferInfo.setFileId(fileInfo.getFileId());
            }
            this.onUploadResult(result, seq);
        }

    }

    /**
     * Drops all tracking without broadcasting; replies arriving later for dropped seqs find no
     * entry and are ignored.
     */
    public synchronized void clear() {
        this.pendingFiles.clear();
        this.seqCache.clear();
    }

    /**
     * Ids 39, 40, and 41 or 98 go to the upload, upload-finish and download handlers; any other id
     * is ignored.
     */
    public void dispatchResponse(int cmdId, int result, Object body, long seq) {
        switch (cmdId) {
            case 39: {
                this.onUploadResponse(result, body, seq);
                return;
            }
            case 40: {
                this.onUploadFinishResponse(result, body, seq);
                return;
            }
            case 41:
            case 98: {
                this.onDownloadResponse(result, body, seq);
                return;
            }
            default: {
                return;
            }
        }
    }

    public synchronized void uploadFile(long devId, String path, int fileType, long seq) {
        Logger.logInfo("FileNetManager", "文件上传请求， id=" + devId + ",path=" + path + ",seq=" + seq);
        // Registered before anything is sent, so a failed send can still be resolved through this
        // seq.
        this.seqCache.put(seq, path);
        FileTransferInfo fileTransferInfo = this.pendingFiles.get(path);
        if (fileTransferInfo == null) {
            fileTransferInfo = new FileTransferInfo(devId, path, 0, fileType, seq);
            this.pendingFiles.put(path, fileTransferInfo);
            // A fresh entry is sent at once. For example, seq 5 uploads a.jpg, then seq 6 asks for
            // a.jpg: only one request goes out, and both 5 and 6 get broadcasts when it ends.
            int resultCode = this.netApi.onUploadFiles(fileTransferInfo.toUploadFile(), seq);
            if (resultCode != 0) {
                // A non-zero send code ends the upload at once for every seq on it.
                this.onUploadResult(resultCode, seq);
            }
        } else {
            // Joins the pending upload with no timeout check, unlike downloadFile.
            fileTransferInfo.addSeq(seq);
            Logger.logInfo("FileNetManager", "正在上传，等待结果，path=" + path + ",seq=" + seq);
        }
    }

    /**
     * 请求下载文件
     *
     * @param fileType 文件类型
     * @param fileId   文件唯一标识
     */
    public synchronized void downloadFile(long devId, String path, long fileId, int fileType, long seq) {
        int resultCode;
        Logger.logInfo("FileNetManager", "文件下载请求，fileId=" + fileId + ",seq=" + seq + ",path=" + path);
        this.seqCache.put(seq, path);
        FileTransferInfo fileTransferInfo = this.pendingFiles.get(path);
        if (fileTransferInfo == null) {
            fileTransferInfo = new FileTransferInfo(devId, path, fileId, fileType, seq);
            this.pendingFiles.put(path, fileTransferInfo);
        } else {
            Logger.logInfo("FileNetManager", "已经在下载，等待结果，fileId=" + fileId + ",seq=" + seq);
            fileTransferInfo.addSeq(seq);
            // A repeat either waits or, if the entry is more than two minutes old, resets the
            // clock and resends under the new seq. Example: first at 0 s, second at 90 s just
            // waits, third at 150 s resends; a reply for any seq in the set ends all of them.
            if (!fileTransferInfo.isTimeout()) {
                return;
            } else {
                Logger.logInfo("FileNetManager", "上次请求超时，重新请求,fileId=" + fileId + ",seq=" + seq);
                fileTransferInfo.refreshTime();
            }
        }

        // A positive devId uses the request that carries the device id; otherwise the plain
        // request by file id is sent.
        if (devId > 0) {
            resultCode = this.netApi.downloadRobotFileInfo(fileTransferInfo.toDownloadFileInfo(), seq);
        } else {
            resultCode = this.netApi.onDownloadFiles(fileTransferInfo.toDownloadFile(), seq);
        }
        if (resultCode != 0) {
            this.onDownloadResult(resultCode, seq);
        }

    }

    /**
     * Runs on a pool thread. If the path or URL is empty, the upload ends with the result code of
     * the earlier response. If the PUT fails, it ends with -1.
     */
    public void uploadToUrl(String uploadUrl, String path, int result, long seq, UploadFileResultInfo res) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(uploadUrl)) {
            boolean succeed = HttpUtil.uploadFileByPut(uploadUrl, path);
            if (!succeed) {
                this.onUploadResult(-1, seq);
            } else {
                // The finish request uses the req id and file type from the earlier reply and an
                // MD5 freshly computed from the local file; the upload stays pending until its
                // reply.
                this.sendUploadFinish(res.getReq_id(), res.getFileType(), CharUtils.getFileMd5(path), seq);
            }
        } else {
            this.onUploadResult(result, seq);
        }

    }

    /**
     * 上传文件完成
     */
    private void sendUploadFinish(String reqId, int fileType, String md5, long seq) {
        Logger.logInfo("FileNetManager", "上传文件完成请求， seq=" + seq);
        UploadFileFinish uploadFileFinish = new UploadFileFinish();
        uploadFileFinish.setFileType(fileType);
        uploadFileFinish.setCancelFlag(0);
        uploadFileFinish.setReq_id(reqId);
        uploadFileFinish.setMd5(md5);
        int resultCode = this.netApi.onUploadFileFinish(uploadFileFinish, seq);
        // A failed send ends the upload for every waiting seq.
        if (resultCode != 0) {
            this.onUploadResult(resultCode, seq);
        }

    }
}
