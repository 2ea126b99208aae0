/*
 * Orders contact entries for display, dispatching on the runtime type of the pair. Members and
 * teams sort by the first pinyin letter of their names, with non-letters grouped as "#" ahead of
 * A–Z. Departments sort by level value, and friends sort robots first, then by their stored letter
 * and pinyin. Each helper returns 0 when a name or letter is missing, so such items tie and keep
 * their relative order under a stable sort. compare then reduces the helper's value to -1, 0 or 1.
 */
package com.selrilia.dabao.app.main.contact.util;

import android.text.TextUtils;

import com.selrilia.dabao.app.main.contact.team.manager.edit.dept.DeptItem;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.PinyinUtils;

import java.util.Comparator;

/**
 * 联系人排序
 */
public class ContactComparator implements Comparator<Object> {

    @Override
    public int compare(Object o1, Object o2) {
        int result = 1;
        int value = 1;
        try {
            if (o1 instanceof DBMember && o2 instanceof DBMember) {
                value = compareMembers(o1, o2);
            }

            if (o1 instanceof DBCompanyTeam && o2 instanceof DBCompanyTeam) {
                value = compareTeams(o1, o2);
            }

            if (o1 instanceof DeptItem && o2 instanceof DeptItem) {
                value = compareDepts(o1, o2);
            }

            if (o1 instanceof DBFriend && o2 instanceof DBFriend) {
                value = compareFriends(o1, o2);
            }

            // Only the sign is kept: for example, "D" against "B" gives 2, which is returned as 1.
            if (value < 0) {
                return -1;
            } else if (value > 0) {
                result = 1;
            } else {
                result = value;
            }
        } catch (IllegalArgumentException ex) {
            result = value;
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 比较成员
     */
    private int compareMembers(Object o1, Object o2) {
        int result = 0;
        DBMember dbMember1 = (DBMember) o1;
        DBMember dbMember2 = (DBMember) o2;

        // A null item or an empty name yields 0, treating the pair as equal.
        if (dbMember1 != null && dbMember2 != null
                && !TextUtils.isEmpty(dbMember1.getName())
                && !TextUtils.isEmpty(dbMember2.getName())) {
            // Names are converted to pinyin so Chinese and Latin names share one A–Z ordering;
            // only the uppercased first character is used.
            String name1 = PinyinUtils.toPinyin(dbMember1.getName());
            String name2 = PinyinUtils.toPinyin(dbMember2.getName());

            String letter1 = TextUtils.isEmpty(name1) ? "#" : name1.substring(0, 1).toUpperCase();
            String letter2 = TextUtils.isEmpty(name2) ? "#" : name2.substring(0, 1).toUpperCase();

            // The single character must be a letter; digits or symbols, e.g. "3" from "3号", become
            // "#".
            if (!InputValidator.matches(letter1, "[a-zA-Z]*")) {
                letter1 = "#";
            }

            if (!InputValidator.matches(letter2, "[a-zA-Z]*")) {
                letter2 = "#";
            }

            // Only first letters count, so "Adam" and "Alice" tie at 0. "#" sorts before any
            // letter, and other letters compare alphabetically, e.g. "A" versus "C" gives -2.
            if (letter1.equals(letter2)) {
                result = 0;
            } else if(letter1.equals("#") && !letter2.equals("#")) {
                result = -1;
            } else if(!letter1.equals("#") && letter2.equals("#")) {
                result = 1;
            } else {
                result = letter1.compareToIgnoreCase(letter2);
            }
        }
        return result;
    }

    /**
     * 比较部门
     */
    private int compareTeams(Object o1, Object o2) {
        int result = 0;
        DBCompanyTeam dbTeam1 = (DBCompanyTeam) o1;
        DBCompanyTeam dbTeam2 = (DBCompanyTeam) o2;

        // Same first-letter scheme as compareMembers, applied to team names.
        if (dbTeam1 != null && dbTeam2 != null && !TextUtils.isEmpty(dbTeam1.getName()) && !TextUtils.isEmpty(dbTeam2.getName())) {
            String name1 = PinyinUtils.toPinyin(dbTeam1.getName());
            String name2 = PinyinUtils.toPinyin(dbTeam2.getName());

            String letter1 = TextUtils.isEmpty(name1) ? "#" : name1.substring(0, 1).toUpperCase();
            String letter2 = TextUtils.isEmpty(name2) ? "#" : name2.substring(0, 1).toUpperCase();

            if (!InputValidator.matches(letter1, "[a-zA-Z]*")) {
                letter1 = "#";
            }

            if (!InputValidator.matches(letter2, "[a-zA-Z]*")) {
                letter2 = "#";
            }

            if (letter1.equals(letter2)) {
                result = 0;
            } else if(letter1.equals("#") && !letter2.equals("#")) {
                result = -1;
            } else if(!letter1.equals("#") && letter2.equals("#")) {
                result = 1;
            } else {
                result = letter1.compareToIgnoreCase(letter2);
            }
        }
        return result;
    }

    /**
     * 比较好友姓名，机器人排在最前
     */
    private int compareFriends(Object o1, Object o2) {
        int result = 0;
        DBFriend dbFriend1 = (DBFriend) o1;
        DBFriend dbFriend2 = (DBFriend) o2;
        // Friends that are equal, or have no stored letter, tie at 0.
        if (dbFriend1 != null && dbFriend2 != null && !dbFriend1.equals(dbFriend2)
                && dbFriend1.getLetter() != null && dbFriend2.getLetter() != null) {
            // The robot label outranks everything, so robots come first whichever side they are
            // on.
            if ("机器人".equals(dbFriend1.getLetter()) && !"机器人".equals(dbFriend2.getLetter())) {
                result = -1;
            } else if ("机器人".equals(dbFriend2.getLetter()) && !"机器人".equals(dbFriend1.getLetter())) {
                result = 1;
            } else if ("#".equals(dbFriend1.getLetter()) || "#".equals(dbFriend2.getLetter())) {
                if (dbFriend1.getUid() == -1) {
                    result = -1;
                } else if (dbFriend2.getUid() == -1) {
                    result = 1;
                }
            }

            // Reached only when no earlier rule decided; "#" again precedes real letters.
            if (result == 0) {
                if (dbFriend1.getLetter().equals(dbFriend2.getLetter())) {
                    result = 0;
                } else if ("#".equals(dbFriend1.getLetter()) && !"#".equals(dbFriend2.getLetter())) {
                    result = -1;
                } else if ("#".equals(dbFriend2.getLetter()) && !"#".equals(dbFriend1.getLetter())) {
                    result = 1;
                } else {
                    // Letters differ and neither is "#": full pinyin decides, e.g. "li" against
                    // "wang" is negative. An empty pinyin leaves the pair tied.
                    String name1 = dbFriend1.getPinyin();
                    String name2 = dbFriend2.getPinyin();
                    if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
                        result = name1.compareToIgnoreCase(name2);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 按层级比较部门
     */
    private int compareDepts(Object o1, Object o2) {
        int result = 0;
        DeptItem dept1 = (DeptItem) o1;
        DeptItem dept2 = (DeptItem) o2;

        // Departments order by level alone, smaller value first, so 0x01000000 comes before
        // 0x01020000. Names only gate the comparison.
        if (dept1 != null && dept2 != null && !TextUtils.isEmpty(dept1.getName())
                && !TextUtils.isEmpty(dept2.getName())) {
            int level1 = dept1.getLevel();
            int level2 = dept2.getLevel();
            if (level1 == level2) {
                result = 0;
            } else if (level1 > level2) {
                result = 1;
            } else if (level1 < level2) {
                result = -1;
            } else {
                String name1 = PinyinUtils.toPinyin(dept1.getName());
                String name2 = PinyinUtils.toPinyin(dept2.getName());

                String letter1 = TextUtils.isEmpty(name1) ? "#" : name1.substring(0, 1).toUpperCase();
                String letter2 = TextUtils.isEmpty(name2) ? "#" : name2.substring(0, 1).toUpperCase();

                if (!InputValidator.matches(letter1, "[a-zA-Z]*")) {
                    letter1 = "#";
                }

                if (!InputValidator.matches(letter2, "[a-zA-Z]*")) {
                    letter2 = "#";
                }

                if (letter1.equals(letter2)) {
                    result = 0;
                } else if (letter1.equals("#") && !letter2.equals("#")) {
                    result = -1;
                } else if (!letter1.equals("#") && letter2.equals("#")) {
                    result = 1;
                } else {
                    result = letter1.compareToIgnoreCase(letter2);
                }
            }
        }
        return result;
    }
}
