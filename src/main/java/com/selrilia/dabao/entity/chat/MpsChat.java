/*
 * Chat record that carries extra descriptive fields on top of a base DBChat, whose fields it
 * copies in its constructor. The extra fields are plain values filled by setters after
 * construction. getName is the only accessor with logic: it falls back to mpsName when name holds
 * no usable text.
 */
package com.selrilia.dabao.entity.chat;

import android.text.TextUtils;

import com.selrilia.dabao.entity.db.DBChat;

public class MpsChat extends DBChat {
    private long start;
    private long end;
    private long effective;
    private int flag;
    private String packageName;
    /**
     * May hold the literal text "null", which getName treats the same as no name.
     */
    private String name;
    private String mpsName;
    private String company;
    private String digest;
    private String remain;
    private String module;
    private String link;
    private String cover;
    private String taskId;
    private String desc;

    /**
     * Only base fields are copied, so every field declared here starts null or zero and callers
     * must fill them with the setters before reading.
     */
    public MpsChat(DBChat chat) {
        super(chat);
    }

    public String getCompany() {
        return company;
    }

    public String getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public String getDigest() {
        return digest;
    }

    public long getEffective() {
        return effective;
    }

    public long getEnd() {
        return end;
    }

    public int getFlag() {
        return flag;
    }

    public String getLink() {
        return link;
    }

    public String getModule() {
        return module;
    }

    public String getMpsName() {
        return mpsName;
    }

    /**
     * Returns mpsName when name is null, empty, or the text "null". For example, name "null" with
     * mpsName "Weather" returns "Weather", while name "Alice" returns "Alice". The fallback itself
     * may be null.
     */
    public String getName() {
        if (TextUtils.isEmpty(name) || "null".equals(name))
            return mpsName;
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRemain() {
        return remain;
    }

    public long getStart() {
        return start;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setEffective(long effective) {
        this.effective = effective;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setMpsName(String mpsName) {
        this.mpsName = mpsName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRemain(String remain) {
        this.remain = remain;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
