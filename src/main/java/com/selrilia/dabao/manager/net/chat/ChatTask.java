package com.selrilia.dabao.manager.net.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 消息工厂
 */
public interface ChatTask<T extends DBChat> {
    /**
     * 发送消息
     *
     * @param seq 序列号
     * @return 发送结果
     */
    int send(long seq);

    /**
     * 文件/语音上传完毕
     *
     * @param fileId   文件ID
     * @param fileType 文件类型
     * @param seq      消息序列号
     * @return 发送结果
     */
    int onUploadFinished(long fileId, int fileType, long seq);

    /**
     * 生成聊天数据(如果返回false,则重新请求相应数据后，回来再加载)
     *
     * @param attachDB   需要加载数据库中数据
     * @param isIncoming 是否收到的消息
     * @param seq        消息序列号
     */
    boolean prepare(boolean attachDB, boolean isIncoming, long seq);

    /**
     * 获取聊天对象
     */
    T getChat();

    /**
     * 获取序列号
     */
    long getSeq();
}
