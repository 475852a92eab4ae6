/*
 * Stand-in for JSON ME (org.json.me.JSONArray, the J2ME port of org.json): hands on to
 * org.json.JSONArray, keeping the JSON ME behaviour the DAO relies on (see JSONObject):
 * checked JSONException, getString of any value as its text, nested values as org.json.me objects.
 */
package org.json.me;

public class JSONArray {

	private org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public Object get(int index) throws JSONException {
		return JSONObject.wrap(raw(index));
	}

	public String getString(int index) throws JSONException {
		return raw(index).toString();
	}

	private Object raw(int index) throws JSONException {
		try {
			return json.get(index);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
