/*
 * Java-serializes an object to bytes and writes each byte as two letters, and reverses both steps
 * on the way back. FontSetActivity reads its font names this way, and Utils stores the language
 * list in the same form.
 */
package com.bratato.myphotokeyboard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string of letters that fits in SharedPreferences, and back.
 * Each byte becomes two letters 'a'..'p' (high and low half).
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes.toByteArray()) {
            // Example: byte 0x3C gives 'a'+3 = 'd' then 'a'+12 = 'm', so "dm". The & 0xF keeps
            // negative bytes in 0..15.
            sb.append((char) ('a' + ((b >> 4) & 0xF)));
            sb.append((char) ('a' + (b & 0xF)));
        }
        return sb.toString();
    }

    public static Object deserialize(String str) throws IOException {
        // Null or empty input returns null instead of throwing, so callers must handle null.
        if (str == null || str.length() == 0) return null;
        byte[] data = new byte[str.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (((str.charAt(i * 2) - 'a') << 4) + (str.charAt(i * 2 + 1) - 'a'));
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class is reported as IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
