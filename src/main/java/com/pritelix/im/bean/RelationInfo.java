/*
 * Plain holder for one relation entry: two boolean flags, the ints constatsid and type, and the
 * Strings literal and relationcode, each with a direct getter and setter and no validation.
 */
package com.pritelix.im.bean;

public class RelationInfo {
    private boolean common;
    private int constatsid;
    private String literal;
    private String relationcode;
    private boolean showrelation;
    private int type;

    public boolean isCommon() {
        return common;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }

    public int getConstatsid() {
        return constatsid;
    }

    public void setConstatsid(int constatsid) {
        this.constatsid = constatsid;
    }

    public String getLiteral() {
        return literal;
    }

    public void setLiteral(String literal) {
        this.literal = literal;
    }

    public String getRelationcode() {
        return relationcode;
    }

    public void setRelationcode(String relationcode) {
        this.relationcode = relationcode;
    }

    public boolean isShowrelation() {
        return showrelation;
    }

    public void setShowrelation(boolean showrelation) {
        this.showrelation = showrelation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Prints all six fields in declaration order and wraps the two Strings in single quotes, so a
     * null literal prints as literal='null'.
     */
    @Override
    public String toString() {
        return "RelationInfo{" +
                "common=" + common +
                ", constatsid=" + constatsid +
                ", literal='" + literal + '\'' +
                ", relationcode='" + relationcode + '\'' +
                ", showrelation=" + showrelation +
                ", type=" + type +
                '}';
    }
}
