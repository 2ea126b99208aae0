/*
 * Holds a set of int settings for a defence configuration, plus a result code and a list of
 * FamilyMemberBean. The copy constructor and clone() both produce a snapshot of the current
 * values. getDiff then compares such a snapshot with an edited bean and returns a JSON-style
 * object text holding only the changed settings. It reads the fields directly, so either kind of
 * copy can serve as the old side.
 */
package com.selrilia.dabao.entity;

import java.util.List;

public class DefenceBasicBean implements Cloneable{
    private int result;
    private int cover_enabled;
    private int broder_enabled;
    private int invasion_enabled;
    private int video_talk_enabled;
    private int picture_storage;
    private int video_storage;
    private int alarm_enabled;
    private int alarm_audio;
    /**
     * The copy constructor never copies this list, getDiff never compares it, and clone() leaves
     * both beans sharing the same list object, since Object.clone is shallow.
     */
    private List<FamilyMemberBean> family_member;

    public DefenceBasicBean(){
    }

    /**
     * Copies result and the eight setting ints; family_member stays null in the new bean, so a
     * copy made this way cannot be used to read the member list.
     */
    public DefenceBasicBean(DefenceBasicBean old) {
        this.result = old.getResult();
        this.cover_enabled = old.getCover_enabled();
        this.broder_enabled = old.getBroder_enabled();
        this.invasion_enabled = old.getInvasion_enabled();
        this.video_talk_enabled = old.getVideo_talk_enabled();
        this.picture_storage = old.getPicture_storage();
        this.video_storage = old.getVideo_storage();
        this.alarm_enabled = old.getAlarm_enabled();
        this.alarm_audio = old.getAlarm_audio();
    }

    /**
     * 获取有差异的部分
     */
    public static String getDiff(DefenceBasicBean oldBean, DefenceBasicBean newBean) {
        // result is not compared, so only the eight settings can appear; each changed one is
        // written as "name":newValue using the new bean's value.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // cover_enabled is tested first, so it is the only entry that never needs a leading comma.
        if (newBean.cover_enabled != oldBean.cover_enabled) {
            sb.append("\"cover_enabled\":").append(newBean.cover_enabled);
        }
        if (newBean.broder_enabled != oldBean.broder_enabled) {
            // sb.length() > 1 is true once anything follows "{"; e.g. if only broder_enabled
            // becomes 1 and alarm_audio becomes 3, the result is
            // {"broder_enabled":1,"alarm_audio":3}.
            sb.append(sb.length() > 1 ? "," : "").append("\"broder_enabled\":").append(newBean.broder_enabled);
        }
        if (newBean.invasion_enabled != oldBean.invasion_enabled) {
            sb.append(sb.length() > 1 ? "," : "").append("\"invasion_enabled\":").append(newBean.invasion_enabled);
        }
        if (newBean.video_talk_enabled != oldBean.video_talk_enabled) {
            sb.append(sb.length() > 1 ? "," : "").append("\"video_talk_enabled\":").append(newBean.video_talk_enabled);
        }
        if (newBean.picture_storage != oldBean.picture_storage) {
            sb.append(sb.length() > 1 ? "," : "").append("\"picture_storage\":").append(newBean.picture_storage);
        }
        if (newBean.video_storage != oldBean.video_storage) {
            sb.append(sb.length() > 1 ? "," : "").append("\"video_storage\":").append(newBean.video_storage);
        }
        if (newBean.alarm_enabled != oldBean.alarm_enabled) {
            sb.append(sb.length() > 1 ? "," : "").append("\"alarm_enabled\":").append(newBean.alarm_enabled);
        }
        if (newBean.alarm_audio != oldBean.alarm_audio) {
            sb.append(sb.length() > 1 ? "," : "").append("\"alarm_audio\":").append(newBean.alarm_audio);
        }
        // The closing brace is always added, so two beans with equal settings give "{}".
        sb.append("}");
        return sb.toString();
    }

    @Override
    public Object clone() {
        // Object.clone copies every field as is, including the family_member reference; since the
        // class implements Cloneable the catch is not reached and the clone is returned.
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public int getAlarm_audio() {
        return alarm_audio;
    }

    public int getAlarm_enabled() {
        return alarm_enabled;
    }

    public int getBroder_enabled() {
        return broder_enabled;
    }

    public int getCover_enabled() {
        return cover_enabled;
    }

    public List<FamilyMemberBean> getFamily_member() {
        return family_member;
    }

    public int getInvasion_enabled() {
        return invasion_enabled;
    }

    public int getPicture_storage() {
        return picture_storage;
    }

    public int getResult() {
        return result;
    }

    public int getVideo_storage() {
        return video_storage;
    }

    public int getVideo_talk_enabled() {
        return video_talk_enabled;
    }

    public void setAlarm_audio(int alarm_audio) {
        this.alarm_audio = alarm_audio;
    }

    public void setAlarm_enabled(int alarm_enabled) {
        this.alarm_enabled = alarm_enabled;
    }

    public void setBroder_enabled(int broder_enabled) {
        this.broder_enabled = broder_enabled;
    }

    public void setCover_enabled(int cover_enabled) {
        this.cover_enabled = cover_enabled;
    }

    public void setFamily_member(List<FamilyMemberBean> family_member) {
        this.family_member = family_member;
    }

    public void setInvasion_enabled(int invasion_enabled) {
        this.invasion_enabled = invasion_enabled;
    }

    public void setPicture_storage(int picture_storage) {
        this.picture_storage = picture_storage;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVideo_storage(int video_storage) {
        this.video_storage = video_storage;
    }

    public void setVideo_talk_enabled(int video_talk_enabled) {
        this.video_talk_enabled = video_talk_enabled;
    }

    @Override
    public String toString() {
        // family_member is printed through the list's own toString, which prints each
        // FamilyMemberBean's toString.
        return "DefenceBasicBean{" +
                "result=" + result +
                ", cover_enabled=" + cover_enabled +
                ", broder_enabled=" + broder_enabled +
                ", invasion_enabled=" + invasion_enabled +
                ", video_talk_enabled=" + video_talk_enabled +
                ", picture_storage=" + picture_storage +
                ", video_storage=" + video_storage +
                ", alarm_enabled=" + alarm_enabled +
                ", alarm_audio=" + alarm_audio +
                ", family_member=" + family_member +
                '}';
    }
}
