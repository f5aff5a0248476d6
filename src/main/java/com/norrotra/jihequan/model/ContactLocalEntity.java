package com.norrotra.jihequan.model;

/**
 * A contact from the phone's address book, uploaded to find friends already using the app.
 */
public class ContactLocalEntity {

    private String phone;
    private String name;
    private String status;

    public ContactLocalEntity(String phone, String name, String status) {
        this.phone = phone;
        this.name = name;
        this.status = status;
    }

    @Override
    public String toString() {
        return "ContactLocalEntity{" + "phone='" + phone + '\'' + ", name='" + name + '\''
                + ", status='" + status + '\'' + '}';
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
