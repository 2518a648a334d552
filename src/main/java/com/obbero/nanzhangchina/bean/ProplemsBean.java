/*
 * Holds a problem list response: message, state and a list of the inner ListEntity type. Inside
 * this class, that inner type shadows the package-level ListEntity, and it stores the reply count
 * as a String rather than an int. Getters and setters mirror the public fields, but message has
 * neither, and the inner number field has no accessor.
 */
package com.obbero.nanzhangchina.bean;

import java.util.List;

public class ProplemsBean {

    public String message;
    public int state;
    /**
     * Resolves to the inner ListEntity below, not the package-level class of the same name.
     */
    public List<ListEntity> list;

    public void setState(int state) {
        this.state = state;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getState() {
        return state;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public class ListEntity {
        public String problemId;
        public String title;
        public String time;
        public String states;//是否回复状态：0未回复  1已回复
        public String content;
        public String number;//回复数量

        public void setProblemId(String problemId) {
            this.problemId = problemId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setStates(String states) {
            this.states = states;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getProblemId() {
            return problemId;
        }

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getStates() {
            return states;
        }

        public String getContent() {
            return content;
        }
    }
}
