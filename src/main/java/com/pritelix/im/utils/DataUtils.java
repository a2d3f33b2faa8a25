/*
 * Treats a null list and a list with zero elements alike, returning true for both.
 */
package com.pritelix.im.utils;

import java.util.List;

public class DataUtils {
        public static <T> boolean iseampty(List<T> data){
            if (data==null||data.size()==0){
                return true;
            }
            return false;
        }
}
