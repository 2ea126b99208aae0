/*
 * Represents one row of the department picker: a department's name, ids, parent and nesting depth,
 * filled from a team record or, for the company itself, built as a root row.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.dept;

public class DeptItem {

    /**
     * 所属部门名字
     */
    private String name;
    /**
     * 所属部门管理者uid
     */
    private int adminUid;
    /**
     * 公司id
     */
    private Long companyId;
    /**
     * 部门id
     */
    private Long departmentId;
    /**
     * 部门介绍
     */
    private String desc;
    /**
     * Holds the team's size.
     */
    private int size;
    /**
     * Holds the parent department's id, copied from the team record.
     */
    private long upDepartment;

    /**
     * The company root uses -1, and top-level departments keep the default 0 because convertTeam
     * never sets a level. Each nested department is one deeper than its parent, so a
     * sub-department is 1 and its child is 2.
     */
    private int level;

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUpDepartment(long upDepartment) {
        this.upDepartment = upDepartment;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
