/*
 * Holds a profile's id, name and picture as Strings with no accessors; the nested
 * ProfileBuilder.buildBasicInfo returns a new Profile with fixed sample values on each call.
 */
package com.pritelix.im.bean;

public class Profile {
    private String id;
    private String name;
    private String picture;

    public Profile(){

    }

    public Profile(String id, String name, String picture){
        this.id = id;
        this.name = name;
        this.picture = picture;
    }

    public static class ProfileBuilder{
        public  static Profile buildBasicInfo(){
            return new Profile("00000000000", "Sample","www.baidu.com");
        }
    }



}
