/*
 * Keeps one lazily built FCClient: getInsetance creates it on the first call, and construction
 * runs an empty configuration step.
 */
package cn.pritelix.factorservice;

/**
 * Instruction Fact chat Client
 * 单例模式
 */


public class FCClient {
    private static volatile FCClient client;
    private FCClient() {
        initConfigration();
    }

    public static FCClient getInsetance(){
        if(client==null){
            client=new FCClient();
        }
        return client;
    }

    private void initConfigration() {
    }


}
