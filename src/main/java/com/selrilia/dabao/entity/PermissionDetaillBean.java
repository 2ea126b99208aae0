/*
 * Holds a result code and a list of permission entries, each pairing a name with a package string.
 * Both classes are Serializable and have fixed serialVersionUID values. Gson maps the JSON key
 * package onto the packageX field, because package is a reserved word in Java.
 */
package com.selrilia.dabao.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PermissionDetaillBean implements Serializable{

    private static final long serialVersionUID = 6128116096756071380L;
    private int result;
    /**
     * Null until it is set, or when parsed input has no such key, so getPermission can return
     * null.
     */
    private List<PermissionBean> permission;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<PermissionBean> getPermission() {
        return permission;
    }

    public void setPermission(List<PermissionBean> permission) {
        this.permission = permission;
    }

    public static class PermissionBean implements Serializable{
        private static final long serialVersionUID = 6118016096756071380L;
        private String name;
        @SerializedName(value = "package")
        private String packageX;

        /**
         * Takes the package first and the name second, so callers must pass the arguments in that
         * order.
         */
        public PermissionBean(String packageX, String name) {
            this.packageX = packageX;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageX() {
            return packageX;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }
    }

    @Override
    public String toString() {
        return "PermissionDetaillBean{" +
                "result=" + result +
                ", permission=" + permission +
                '}';
    }
}
