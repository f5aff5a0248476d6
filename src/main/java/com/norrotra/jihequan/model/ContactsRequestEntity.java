/*
 * Bundles two lists of ContactRequestEntity, nonappUsers and inappUsers, with a long timestamp ts.
 * The constructor and setters keep the caller's list references, and the getters hand those same
 * references back. As a result, later changes to a list show up on both sides.
 */
package com.norrotra.jihequan.model;

import java.util.List;

public class ContactsRequestEntity {

    private List<ContactRequestEntity> nonappUsers;
    private List<ContactRequestEntity> inappUsers;
    private long ts; //成功获取通讯录用户的时间

    /**
     * Leaves both lists null and ts at 0, so code iterating a list must check for null first.
     */
    public ContactsRequestEntity() {
        super();
    }

    public ContactsRequestEntity(List<ContactRequestEntity> nonappUsers,
                                 List<ContactRequestEntity> inappUsers, long ts) {
        super();
        this.nonappUsers = nonappUsers;
        this.inappUsers = inappUsers;
        this.ts = ts;
    }

    /**
     * Prints both lists; a list left null, as the no-arg constructor leaves it, prints as null.
     */
    @Override
    public String toString() {
        return "ContactsRequestEntity{" +
                "nonappUsers=" + nonappUsers +
                ", inappUsers=" + inappUsers +
                ", ts=" + ts +
                '}';
    }

    public List<ContactRequestEntity> getNonappUsers() {
        return nonappUsers;
    }

    public void setNonappUsers(List<ContactRequestEntity> nonappUsers) {
        this.nonappUsers = nonappUsers;
    }

    public List<ContactRequestEntity> getInappUsers() {
        return inappUsers;
    }

    public void setInappUsers(List<ContactRequestEntity> inappUsers) {
        this.inappUsers = inappUsers;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }
}
