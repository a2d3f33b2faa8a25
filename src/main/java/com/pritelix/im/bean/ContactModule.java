/*
 * Holds a contact's full name and phone number; getName and setName work on fullname, getPhone and
 * setPhone on telnum, with no checks on either value.
 */
package com.pritelix.im.bean;

public class ContactModule {
    private String fullname;
    private String telnum;

    public String getName() {
        return fullname;
    }

    public void setName(String name) {
        this.fullname = name;
    }

    public String getPhone() {
        return telnum;
    }

    public void setPhone(String phone) {
        this.telnum = phone;
    }

    @Override
    public String toString() {
        return "ContactModule{" +
                ", phone='" + telnum + '\'' +
                ", name='" + fullname + '\'' +
                '}';
    }
}
