package com.ralvotec.heyletsapp.interfaces;

import org.json.JSONObject;

/**
 * Interface for lists which need to parse JSON
 */
public interface JsonParser {
    /**
     * Triggers a JSON parse
     * @param jsonObject the JSON object to parse
     * @param direction a value indicating how the parsed objects should be inserted into
     *                  the list
     */
    void parseJsonFeed(JSONObject jsonObject, int direction);
}
