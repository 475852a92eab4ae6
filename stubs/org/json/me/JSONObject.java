/*
 * Stand-in for JSON ME (org.json.me.JSONObject, the J2ME port of org.json): hands on to
 * org.json.JSONObject, keeping the JSON ME behaviour the DAO relies on:
 * - failures are the checked org.json.me.JSONException;
 * - getString returns any value as its text (org.json refuses numbers, booleans and null);
 * - getInt also takes decimals and numeric text, truncated (JSON ME for CLDC 1.1);
 * - nested objects and arrays come back as org.json.me objects.
 */
package org.json.me;

public class JSONObject {

	private org.json.JSONObject json;

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	private Object get(String key) throws JSONException {
		try {
			return json.get(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return json.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String key) throws JSONException {
		return toInt(get(key), "JSONObject[" + org.json.JSONObject.quote(key) + "]");
	}

	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.");
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = get(key);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONArray.");
	}

	/** A number, or text holding one, as int (decimals truncated), as JSON ME for CLDC 1.1. */
	static int toInt(Object value, String where) throws JSONException {
		if (value instanceof Number)
			return ((Number) value).intValue();
		try {
			return (int) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			throw new JSONException(where + " is not a number.");
		}
	}

	/** org.json objects and arrays as org.json.me ones; other values as they are. */
	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}
}
