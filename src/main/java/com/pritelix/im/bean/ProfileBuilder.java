/*
 * Empty class, separate from the nested Profile.ProfileBuilder factory.
 */
package com.pritelix.im.bean;

public class ProfileBuilder {
}
