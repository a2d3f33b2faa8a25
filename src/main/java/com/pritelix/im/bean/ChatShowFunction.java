/*
 * Pairs a display label with one of four fixed actions, so a list of labels can carry the action
 * each one stands for.
 */
package com.pritelix.im.bean;

public class ChatShowFunction {
    private String name;
    private ShowFunction function;

    public ChatShowFunction(String name, ShowFunction function) {
        this.name = name;
        this.function = function;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ShowFunction getFunction() {
        return function;
    }

    public void setFunction(ShowFunction function) {
        this.function = function;
    }

    /**
     * Constants are used exactly as spelled, TRANSIMIT included; renaming one changes what name()
     * and valueOf() use.
     */
    public enum ShowFunction{
        DELETE, TRANSIMIT, COPY ,COLLECT;
    }
}
