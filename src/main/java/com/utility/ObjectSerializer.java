/*
 * Writes the object with Java serialization into a byte buffer and Base64-encodes the bytes
 * without line breaks; deserialize reverses both steps.
 */
package com.utility;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that fits in SharedPreferences, and back.
 */
public class ObjectSerializer {

	public static String serialize(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The cast makes a non-Serializable object fail here, and the failure is reported as
			// an IOException that names its class.
			out.writeObject((Serializable) object);
		} catch (ClassCastException e) {
			throw new IOException("Not serializable: " + object.getClass().getName(), e);
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	public static Object deserialize(String text) throws IOException, ClassNotFoundException {
		// Null or empty text gives null.
		if (text == null || text.length() == 0) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
			return in.readObject();
		} catch (IllegalArgumentException e) {
			throw new IOException("Not a serialized object", e);
		}
	}
}
