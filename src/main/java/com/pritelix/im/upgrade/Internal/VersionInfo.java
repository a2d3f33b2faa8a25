/*
 * Holds one upgrade record as five strings: update text, server version code and name, download
 * URL and a flag. Its public key constants spell the field names and serve as the preference keys
 * that UpgradeSPHelper writes and reads, and toString prints every field.
 */
package com.pritelix.im.upgrade.Internal;

import com.pritelix.im.bean.BaseBean;

/**
 * 版本升级信息类
 */

public class VersionInfo extends BaseBean {
    /**
     * These keys are shared with UpgradeSPHelper, so renaming one changes where values are stored,
     * and values saved under the old key would read back as empty strings.
     */
    public static final String UPDATEINFO = "Updateinfo";
    public static final String SERVERVERSIONCODE = "ServerVersionCode";
    public static final String UPDATEURL = "UpdateUrl";
    public static final String SERVERVERSIONNAME = "ServerVersionName";
    public static final String FLAG = "Flag";

    private String Updateinfo;
    /**
     * Held as text, not a number, both here and in preferences.
     */
    private String ServerVersionCode;
    private String UpdateUrl;
    private String ServerVersionName;
    private String Flag;


    /**
     * Arguments go in a different order from the fields, with version name third and URL fourth;
     * swapping them compiles and silently assigns each to the other field, since both are Strings.
     */
    public VersionInfo(String updateinfo, String serverversioncode, String serverversionname, String updateurl, String flag) {
        Updateinfo = updateinfo;
        ServerVersionCode = serverversioncode;
        ServerVersionName = serverversionname;
        UpdateUrl = updateurl;
        Flag = flag;
    }

    /**
     * Leaves every field null; getVersionInfo then fills them one setter at a time.
     */
    public VersionInfo() {
        super();
    }

    public String getUpdateinfo() {
        return Updateinfo;
    }

    public void setUpdateinfo(String updateinfo) {
        Updateinfo = updateinfo;
    }

    public String getServerVersionCode() {
        return ServerVersionCode;
    }

    public void setServerVersionCode(String serverVersionCode) {
        ServerVersionCode = serverVersionCode;
    }

    public String getUpdateUrl() {
        return UpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        UpdateUrl = updateUrl;
    }

    public String getServerVersionName() {
        return ServerVersionName;
    }

    public void setServerVersionName(String serverVersionName) {
        ServerVersionName = serverVersionName;
    }

    public String getFlag() {
        return Flag;
    }

    public void setFlag(String flag) {
        Flag = flag;
    }

    @Override
    public String toString() {
        // A null field prints as null inside the quotes.
        return "VersionInfo{" +
                "Updateinfo='" + Updateinfo + '\'' +
                ", ServerVersionCode='" + ServerVersionCode + '\'' +
                ", UpdateUrl='" + UpdateUrl + '\'' +
                ", ServerVersionName='" + ServerVersionName + '\'' +
                ", Flag='" + Flag + '\'' +
                '}';
    }
}
