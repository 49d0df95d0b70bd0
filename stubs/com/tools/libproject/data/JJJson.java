package com.tools.libproject.data;

import org.json.JSONException;
import org.json.JSONObject;

/** Replacement for the JSON helper library: reads one JSON object; a body that is no JSON object reads as empty. */
public class JJJson {
    private JSONObject json;

    public JJJson(String text) {
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    /** The key's number, or -1 where it is missing or no number. */
    public int JsonInt(String key) {
        return json.optInt(key, -1);
    }

    /** The key's value as text, or "" where it is missing. */
    public String JsonString(String key) {
        return json.optString(key, "");
    }
}
