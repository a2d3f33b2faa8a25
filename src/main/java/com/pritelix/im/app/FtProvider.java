/*
 * Lazily created singleton with no state. getInstance creates it on first call, and isSpeakeOpen
 * has an empty body.
 */
package com.pritelix.im.app;

public class FtProvider {


    private static FtProvider instance;

    private FtProvider(){
    }

    public static FtProvider getInstance(){
        if(instance==null){
            instance=new FtProvider();
        }
        return instance;
    }


    public void isSpeakeOpen(){
    }

}
