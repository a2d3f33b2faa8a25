/*
 * Declares an empty class in the db package, with no fields or methods.
 */
package com.pritelix.im.db;

public class GroupChatMemberDao {
}
