package com.selrilia.dabao.app.main.contact.team.model;

/**
 * 领域标签
 */

public class TeamLabels {
    /**
     * 规模范围
     */
    public static String[] sizeRanges = {"1~50", "51~100", "101~500", "501~1000", ">1000"};

    /**
     * 职位
     */
    public static String[] industries = {"负责人", "管理层", "人事", "财务", "行政", "销售", "技术", "员工", "其他"};

    /**
     * 角色
     */
    public static String[] roles = {
            "主管理员", "辅助管理员", "部门管理员", "部门成员", "外部成员"
    };
}
