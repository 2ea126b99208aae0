/*
 * One group member as a uid plus that member's remarks string. It serves as the list element in
 * GroupInfo, InviteMembers, GroupAddMemberNote and GroupNoteOfflineMessage.
 */
package com.veldevel.net;

/**
 * 群成员
 */
public class GroupMember {

    private int memberUid;
    private String memberRemarks;

    public int getMemberUid() {
        return memberUid;
    }

    public void setMemberUid(int memberUid) {
        this.memberUid = memberUid;
    }

    public String getMemberRemarks() {
        return memberRemarks;
    }

    public void setMemberRemarks(String memberRemarks) {
        this.memberRemarks = memberRemarks;
    }
}
