/*
 * Lazily created singleton whose getOutFamily method has an empty body.
 */
package com.pritelix.im.manager;

import android.content.Context;

public class FamilyDbHelper {

    private static FamilyDbHelper dbHelper;

    private FamilyDbHelper(){}

    public static FamilyDbHelper newInstance(){
        if (dbHelper== null){
            dbHelper = new FamilyDbHelper();
        }
        return dbHelper;
    }

    public void getOutFamily(Context context){
    }
}
