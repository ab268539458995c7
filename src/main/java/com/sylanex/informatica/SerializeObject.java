/*
 * Converts a Serializable to Base64 text through an ObjectOutputStream, and converts such text
 * back through an ObjectInputStream. It also writes and reads whole text files in the app's
 * private storage. Lists can therefore be saved with WriteSettings(objectToString(...)) and
 * restored with stringToObject(ReadSettings(...)). Every method absorbs its exceptions: the
 * conversions and ReadSettings answer null, and WriteSettings silently does nothing.
 */
package com.sylanex.informatica;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable into text (Java serialisation in Base64) and back, and keeps such text in
 * the app's private files.
 */
public class SerializeObject {

    /**
     * Returns null when the object can't be serialised.
     */
    public static String objectToString(Serializable object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            // DEFAULT Base64 output includes line breaks; decoding with the same flag accepts
            // them.
            return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the text is not a serialised object.
     */
    public static Object stringToObject(String encoded) {
        try {
            // Invalid Base64, or bytes that do not form a serialised object, end in the catch
            // below, so the caller receives null rather than an exception.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.DEFAULT)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void WriteSettings(Context context, String data, String filename) {
        try {
            // MODE_PRIVATE replaces any earlier content of the file, so every write stores the
            // whole text from the beginning.
            FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A failed write is only printed, and the caller cannot tell; a later ReadSettings
            // then returns the older content or null.
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's whole text, or null when there is no such file.
     */
    public static String ReadSettings(Context context, String filename) {
        try {
            FileInputStream in = context.openFileInput(filename);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The file is copied in 4096-byte chunks until read returns -1, then decoded as UTF-8
            // all at once, so a multi-byte character split across two chunks still decodes
            // correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            in.close();
            return data.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
