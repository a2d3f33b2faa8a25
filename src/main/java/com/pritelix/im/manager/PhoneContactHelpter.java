/*
 * Turns the address book's phone rows into ContactModule objects. getAllPhoneContacts queries only
 * the display name and number columns, sorted by name, then cleans each number with cleanNumber
 * and skips empty or repeated ones. The class has only static members and a private constructor,
 * so it is never instantiated.
 */
package com.pritelix.im.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.pritelix.im.bean.ContactModule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone numbers of the device address book (needs READ_CONTACTS).
 */
public class PhoneContactHelpter {

    private static final String TAG = "PhoneContactHelpter";

    private PhoneContactHelpter() {
    }

    /**
     * Returns one ContactModule per distinct phone number, with the contact's display name and the
     * number stripped of spaces and dashes. Returns an empty list when the address book cannot be
     * read (no permission, no provider).
     */
    public static List<ContactModule> getAllPhoneContacts(Context context) {
        List<ContactModule> contacts = new ArrayList<ContactModule>();
        // A null context yields an empty list rather than an exception.
        if (context == null) {
            return contacts;
        }
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Sorting by name ascending means that when one number is stored under several
            // contacts, the name that sorts first is kept.
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor == null) {
                return contacts;
            }
            // getColumnIndex gives -1 for a missing column; the checks below then read null
            // instead of failing.
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            Set<String> seen = new HashSet<String>();
            while (cursor.moveToNext()) {
                String number = numberIndex >= 0 ? cursor.getString(numberIndex) : null;
                number = cleanNumber(number);
                // seen.add returns false for a number already taken, so each cleaned number
                // appears once; e.g. "138 0013 8000" and "138-0013-8000" both become "13800138000"
                // and the second is skipped.
                if (TextUtils.isEmpty(number) || !seen.add(number)) {
                    continue;
                }
                String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                ContactModule module = new ContactModule();
                // A contact with no name is listed under its number.
                module.setName(TextUtils.isEmpty(name) ? number : name.trim());
                module.setPhone(number);
                contacts.add(module);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "READ_CONTACTS not granted", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot read contacts", e);
        } finally {
            // Runs on every path, including the early return for an empty query and after a caught
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Removes spaces, dashes and brackets, e.g. "138-0013 8000" becomes "13800138000".
     */
    private static String cleanNumber(String number) {
        // Null stays null, so the caller's isEmpty check skips it.
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Character.isWhitespace also drops tabs and line breaks; other symbols such as '+'
            // are kept, e.g. "+86 138" becomes "+86138".
            if (c == ' ' || c == '-' || c == '(' || c == ')' || Character.isWhitespace(c)) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
