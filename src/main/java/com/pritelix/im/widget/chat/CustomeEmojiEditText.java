/*
 * Empty public class that declares no fields, methods or supertype.
 */
package com.pritelix.im.widget.chat;

public class CustomeEmojiEditText  {
}
