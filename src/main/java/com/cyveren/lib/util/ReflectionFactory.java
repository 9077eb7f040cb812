/*
 * Maps a JSON object onto a Java object by reflection. getFields lists the public fields,
 * inherited ones included, and each is matched to a key of the same name. Each match is set by the
 * field's declared type. create builds and fills a new instance in one step.
 */
package com.cyveren.lib.util;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills an object's public fields from the JSON keys of the same name.
 */
public class ReflectionFactory {

	/**
	 * Sets each public, non-static field whose name is a key, by the field's type: String
	 * (a JSON null gives the text "null"), int, long, boolean, float, double. Fields of other
	 * types, and keys whose value does not convert, are left as they are.
	 */
	public static void fillProperty(JSONObject json, Object target) {
		for (Field f : target.getClass().getFields()) {
			int mod = f.getModifiers();
			// Static and final fields are never written, and a field with no matching key keeps
			// its current value.
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(f.getName()))
				continue;
			String name = f.getName();
			Class<?> type = f.getType();
			try {
				// Values convert as org.json does: getInt on "12" gives 12, getInt on 3.7 gives 3,
				// and getBoolean accepts true or "true".
				if (type == String.class)
					f.set(target, json.getString(name));
				else if (type == int.class)
					f.setInt(target, json.getInt(name));
				else if (type == long.class)
					f.setLong(target, json.getLong(name));
				else if (type == boolean.class)
					f.setBoolean(target, json.getBoolean(name));
				else if (type == float.class)
					f.setFloat(target, (float) json.getDouble(name));
				else if (type == double.class)
					f.setDouble(target, json.getDouble(name));
			} catch (Exception e) {
				// a value of the wrong kind leaves the field's default
			}
		}
	}

	/**
	 * A new instance of the class (no-argument constructor) filled by fillProperty.
	 */
	public static Object create(JSONObject json, Class<?> clazz) throws Exception {
		// A class without a no-argument constructor throws NoSuchMethodException. Private
		// constructors work because of setAccessible.
		Constructor<?> c = clazz.getDeclaredConstructor();
		c.setAccessible(true);
		Object o = c.newInstance();
		fillProperty(json, o);
		return o;
	}
}
