/*
 * Copies the contact's vCard, found through the lookup key that its contact URI gives, into a file
 * named after the contact in the cache directory.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a picked contact to a vCard file in the app's cache, to upload it.
 */
public class VCardUtil {
    private static final String TAG = "VCardUtil";

    /** The file's path, or null when the contact could not be read. */
    public static String exportContact(Context context, Uri contactUri) {
        if (context == null || contactUri == null) return null;
        String lookupKey = null;
        String name = "contact";
        try (Cursor cursor = context.getContentResolver().query(contactUri, new String[]{
                ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                lookupKey = cursor.getString(0);
                // Only the first row is read, and a null display name keeps the name "contact".
                if (cursor.getString(1) != null) name = cursor.getString(1);
            }
        }
        if (lookupKey == null) return null;
        Uri vcard = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        // Any character other than a letter, digit, underscore, dot or hyphen becomes an
        // underscore, so "Ann Lee/Work" gives Ann_Lee_Work.vcf.
        File file = new File(context.getCacheDir(), name.replaceAll("[^\\w.-]", "_") + ".vcf");
        try (InputStream in = context.getContentResolver().openInputStream(vcard);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            // Copies 4 KB at a time until read returns -1. A null stream leaves an empty file.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            // Any open, read or write failure is logged and gives null, and the file may stay
            // partly written.
            Log.e(TAG, "exportContact failed: " + e);
            return null;
        }
        return file.getPath();
    }
}
