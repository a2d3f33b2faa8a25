/*
 * Describes one plugin entry: two int values for its name resource and image, tagged with a
 * PluginType, all as public mutable fields set by the constructor.
 */
package com.pritelix.im.bean;

public class PluginBean {
    public PluginType type;
    public int pluginName;
    public int pluginImg;
    public PluginBean(int pluginNameResId, int pluginImg, PluginType pluginType) {
        this.pluginName = pluginNameResId;
        this.pluginImg = pluginImg;
        this.type = pluginType;
    }

    public enum PluginType {
        Images,
        Videos,
        MediaStore,
        Location,
        Card,
        VideoCall,
        MideaCall
    }

}
