/*
 * Reads and writes typed values in one private preferences file, which it reaches through the
 * application instance, so no call works before MyApplication.onCreate has set that instance. set
 * chooses the editor method from the value's runtime type. get chooses the reader from the
 * default's type, so a caller must pass a default of the stored type. Other objects go through
 * serialize and deserialize.
 */
package com.elvavio.jxm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.elvavio.jxm.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's one preferences file. Boolean, String, Integer, Long and Float are stored as such; any
 * other Serializable value is stored as a Base64 string of its Java serialisation.
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "jxm_preferences";

	private static SharedPreferences getPreferences() {
		return MyApplication.getInstances().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void set(String key, Object value) {
		SharedPreferences.Editor editor = getPreferences().edit();
		// Order matters: Boolean, String and the boxed numbers are also Serializable, so testing
		// them first keeps them in their native types. A null value matches no branch and throws.
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Serializable) {
			editor.putString(key, serialize((Serializable) value));
		} else {
			throw new IllegalArgumentException("Cannot store " + value + " under " + key);
		}
		// apply writes to disk in the background, but the in-memory value is visible to the next
		// get at once.
		editor.apply();
	}

	/**
	 * Reads key as the type of def, which is returned when the key is absent (or a stored object can
	 * no longer be read).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key, T def) {
		SharedPreferences sp = getPreferences();
		// An absent key returns def itself, including a null def.
		if (!sp.contains(key)) {
			return def;
		}
		// The stored type must match def's type: a value set as Integer and read with a Long
		// default makes SharedPreferences throw ClassCastException.
		if (def instanceof Boolean) {
			return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) def));
		} else if (def instanceof String) {
			return (T) sp.getString(key, (String) def);
		} else if (def instanceof Integer) {
			return (T) Integer.valueOf(sp.getInt(key, (Integer) def));
		} else if (def instanceof Long) {
			return (T) Long.valueOf(sp.getLong(key, (Long) def));
		} else if (def instanceof Float) {
			return (T) Float.valueOf(sp.getFloat(key, (Float) def));
		}
		// Any other default, null included, means the value is read back as a serialised object
		// string.
		Object value = deserialize(sp.getString(key, null));
		return value == null ? def : (T) value;
	}

	/** Wipes every key: the logged-out state. */
	public static void clear() {
		getPreferences().edit().clear().apply();
	}

	private static String serialize(Serializable value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			// Base64 turns the serialised bytes into text that putString can hold.
			return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object deserialize(String text) {
		// A null string stands for a key with no stored string, and gives null, so get returns
		// def.
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
