/*
 * Holds the home list of the family search reply; homes stays null until setHomes runs, so readers
 * must check it before iterating.
 */
package com.pritelix.im.bean;

import com.pritelix.im.bean.chat.FamilyFriends;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the family search request (/api/10041005).
 */
public class ReponseFamilyInfo implements Serializable {
    private List<FamilyFriends> homes;

    public List<FamilyFriends> getHomes() {
        return homes;
    }

    public void setHomes(List<FamilyFriends> homes) {
        this.homes = homes;
    }
}
