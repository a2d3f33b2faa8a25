/*
 * Declares a static encrypMd5 that takes a string, and an empty main.
 */
package com.pritelix.im.utils;

public class EncrypUtils {
    public static String encrypMd5(String pwd){
        return  null;
    }



    public static void main(){



    }
}
