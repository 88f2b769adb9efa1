/*
 * Holds settings in a map from integer keys to Boolean, Integer or String values, written through
 * the native fill methods and private put overloads and read back by typed getters that fall back
 * to a caller-supplied default.
 */
package com.pellaza.lib.model;

import java.util.HashMap;

public class ServerSettings {

	static {
		try {
			System.loadLibrary("ccstts");
		}
		catch (Exception e) {
		}
	}

	public final HashMap<Integer, Object> values = new HashMap<>();

	public native void fillSettings();

	public native void fillSettingsForId(int serverId);

	private void put(
		final int key,
		final boolean value ) {
		String.format("put key: %d - value: %b", key, value);
		values.put(key, value);
	}

	private void put(
		final int key,
		final int value ) {
		String.format("put key: %d - value: %d", key, value);
		values.put(key, value);
	}

	private void put(
		final int key,
		final String value ) {
		String.format("put key: %d - value: %s", key, value);
		values.put(key, value);
	}

	/**
	 * Returns defValue when the key is absent or maps to a non-Integer; for example, a key holding
	 * the String "x" yields defValue instead of throwing.
	 */
	public int getInt(
		final int key,
		final int defValue ) {
		final Object value = values.get(key);
		if (value != null) {
			try {
				return ((Integer)value).intValue();
			}
			catch (ClassCastException e) {
				return defValue;
			}
		}
		return defValue;
	}

	/**
	 * Same fallback as getInt: a missing key, or a Boolean or Integer value, yields defValue.
	 */
	public String getString(
		final int key,
		final String defValue ) {
		final Object value = values.get(key);
		if (value != null) {
			try {
				return (String)value;
			}
			catch (ClassCastException e) {
				return defValue;
			}
		}
		return defValue;
	}
}
