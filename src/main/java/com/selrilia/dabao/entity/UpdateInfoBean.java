/*
 * Models the update-record response returned by ServerAPi.getRxUpdateInfo. It holds a result
 * string and a list of records, each record carrying version, description, apk and system strings.
 */
package com.selrilia.dabao.entity;

import java.util.List;

public class UpdateInfoBean {

    private String result;
    private List<RecordListBean> recordList;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<RecordListBean> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<RecordListBean> recordList) {
        this.recordList = recordList;
    }

    public static class RecordListBean {

        private String version;
        private String describ;
        private String apk;
        private String system;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDescrib() {
            return describ;
        }

        public void setDescrib(String describ) {
            this.describ = describ;
        }

        public String getApk() {
            return apk;
        }

        public void setApk(String apk) {
            this.apk = apk;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        @Override
        public String toString() {
            return "RecordListBean{" +
                    "version='" + version + '\'' +
                    ", describ='" + describ + '\'' +
                    ", apk='" + apk + '\'' +
                    ", system='" + system + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // recordList is appended as a List, so each element prints through RecordListBean.toString
        // inside brackets, for example recordList=[RecordListBean{version='2', ...}]. A null list
        // prints as null.
        return "UpdateInfoBean{" +
                "result='" + result + '\'' +
                ", recordList=" + recordList +
                '}';
    }
}
