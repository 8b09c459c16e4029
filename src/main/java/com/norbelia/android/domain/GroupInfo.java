/*
 * Holds the reply listing a league's groups: a code, a memo and a list of Group entries, each an
 * id with a name.
 */
package com.norbelia.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Server reply holding the groups (id, name) of a league.
 */
public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int code;
    private String memo;
    /**
     * value stays null until set, so callers must check it before walking the groups.
     */
    private ArrayList<Group> value;

    @Override
    public String toString() {
        return "GroupInfo{" +
                "code=" + code +
                ", memo='" + memo + '\'' +
                ", value=" + value +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public ArrayList<Group> getValue() {
        return value;
    }

    public void setValue(ArrayList<Group> value) {
        this.value = value;
    }

    /**
     * Static nested, so a Group can be created and serialized without a GroupInfo.
     */
    public static class Group implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * id is a long and reads 0 when unset, so 0 cannot be told apart from an absent id.
         */
        private long id;
        private String name;

        @Override
        public String toString() {
            return "Group{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
