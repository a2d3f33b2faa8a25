/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from the app's
 * calls. Not the library's code.
 */
package com.baidu.location;

/** A location fix's address parts. Any part may be null when it is not known. */
public class BDLocation {
    private final String city;
    private final String street;
    private final String buildingName;

    /** A fix with no address known. */
    public BDLocation() {
        this(null, null, null);
    }

    public BDLocation(String city, String street, String buildingName) {
        this.city = city;
        this.street = street;
        this.buildingName = buildingName;
    }

    public String getCity() {
        return city;
    }

    public String getStreet() {
        return street;
    }

    public String getBuildingName() {
        return buildingName;
    }

    @Override
    public String toString() {
        return "BDLocation{city=" + city + ", street=" + street + ", buildingName=" + buildingName + "}";
    }
}
