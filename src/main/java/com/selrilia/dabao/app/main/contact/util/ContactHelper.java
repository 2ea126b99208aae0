/*
 * Static helpers shared by contact screens. It copies lists, checks name length, and converts
 * company robots and servers into DBMember rows. It also maps role codes to string resources and
 * decodes department levels. A level packs one byte per depth, with the top byte for the first
 * level, and the icon and parent lookups both work by masking those bytes.
 */
package com.selrilia.dabao.app.main.contact.util;

import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBMember;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人工具类，记录通用的方法
 */
public class ContactHelper {

    /**
     * Returns null instead of an empty list for null or empty input, so callers must null-check.
     * Otherwise it returns a new list holding the same elements in order.
     */
    public static List<Object> copyNonEmpty(List srcList) {
        List<Object> desList = null;
        if(srcList != null && !srcList.isEmpty()) {
            desList = new ArrayList<>();
            for (int index = 0; index < srcList.size(); ++index) {
                desList.add(srcList.get(index));
            }
            if(desList.isEmpty()) {
                desList = null;
            }
        }
        return desList;
    }

    /**
     * 判断姓名是否超过限制长度
     */
    public static boolean isLongName(String name) {
        // True only when CharUtils.getLength exceeds 20; null or empty names are never long.
        boolean isLong = false;
        if (!TextUtils.isEmpty(name)) {
            int number = CharUtils.getLength(name);
            if (number > 20) {
                isLong = true;
            }
        }
        return isLong;
    }

    /**
     * 将机器人转换成DBMember类
     * @param robot 机器人
     * @param companyId 公司Id
     * @return DBMember类
     */
    public static DBMember robotToMember(CompanyRobot robot, int companyId) {
        // Type 1 marks the row as a robot, versus 2 for servers. Owner is the current
        // Constant.UID, and department 0 places it outside any department.
        DBMember selfMember = new DBMember();
        selfMember.setUid(robot.getDevUid());
        selfMember.setOwnerId(Constant.UID);
        selfMember.setName(robot.getName());
        selfMember.setType(1);
        selfMember.setVersion(robot.getVersion());
        selfMember.setCompanyId((long) companyId);  //设置所属公司
        selfMember.setDepartmentId(0L);
        return selfMember;
    }

    /**
     * 将公司网点转换成DBMember类
     * @param server 网点对象
     * @param companyId 公司Id
     * @return DBMamber类
     */
    public static DBMember serverToMember(CompanyServer server, int companyId) {
        // The server account is stored in the title field. Type 2 distinguishes these rows from
        // robots.
        DBMember selfMember = new DBMember();
        selfMember.setUid(server.getUid());
        selfMember.setOwnerId(Constant.UID);
        selfMember.setName(server.getName());
        selfMember.setTitle(server.getAccount());
        selfMember.setType(2);
        selfMember.setVersion(server.getVersion());
        selfMember.setCompanyId((long) companyId);  //设置所属公司
        selfMember.setDepartmentId(0L);
        return selfMember;
    }

    /**
     * 返回一个领域内角色对应的名称
     */
    public static int roleNameRes(int role) {
        // Codes 1–4 and 999 map to role names; any other code, including 0, yields the
        // please-choose-department string.
        switch (role) {
            case 1:     //主管理员
                return R.string.team_main_admin;
            case 2:     //副管理员
                return R.string.team_assistant_admin;
            case 3:     //部门主管
                return R.string.team_department_header;
            case 4:     //部门成员
                return R.string.team_group_member;
            case 999:
                return R.string.team_company_member;
            default:
                return R.string.please_choose_department;
        }
    }

    /**
     * 返回部门讲对应的图标
     */
    public static int getDepartmentIcon(int level) {
        //一级部门
        if ((level & 0x00ffffff) == 0) {
            // Only the top byte is set, e.g. 0x05000000, so this is a first-level department.
            return R.mipmap.team_first_dept_icon;
        }

        //二级部门
        if ((level & 0x0000ffff) == 0) {
            // Only the top two bytes are set, e.g. 0x05030000, so this is a second-level
            // department.
            return R.mipmap.team_second_dept_icon;
        }

        //三级部门
        if ((level & 0x000000ff) == 0) {
            // The lowest byte is clear, e.g. 0x05030200, so this is a third-level department.
            return R.mipmap.team_third_dept_icon;
        }

        //四级部门
        if ((level & 0x00000000) == 0) {
            return R.mipmap.team_forth_dept_icon;
        }

        return R.mipmap.icon_department;
    }

    /**
     * 清除层级掩码中最低一级的部分
     * @param level 层级掩码
     * @return 上一级层级
     */
    public static int lowestFlagBits(int level) {
        // flags select each byte from the top down; vals[i] keeps only the bytes above position i.
        int[] flags = {0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff};
        int[] vals = {0x00000000, 0xff000000, 0xffff0000, 0xffffff00};

        int result = 0;

        // The loop stops at the first zero byte, so result is the index of the deepest set byte,
        // assuming earlier bytes are all set.
        for (int index=0; index<flags.length; ++index) {
            if((flags[index] & level) == 0) {
                break;
            }
            result = index;
        }

        // For 0x05030000, bytes 0 and 1 are set, so result=1 and the mask 0xff000000 gives the
        // parent 0x05000000. A first-level 0x05000000 yields 0, and 0x05030201 yields 0x05030200.
        return (level & vals[result]);
    }
}
