/*
 * Accepts meta either as a JSON object or as a string whose content is JSON. Each top-level field
 * is stored under its key as the field's asText value, so a number 3 becomes "3".
 */
package com.ralvotec.heyletsapp.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads feed "meta", an object or a JSON string holding one, into a map of text values.
 */
public class JacksonFeedMetaDeserializer extends JsonDeserializer<HashMap<String, String>> {

    @Override
    public HashMap<String, String> deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        HashMap<String, String> meta = new HashMap<String, String>();
        JsonNode node = p.readValueAsTree();
        // An empty string gives an empty map rather than a parse error. A non-empty string that
        // isn't JSON makes readTree throw, and that IOException leaves this method.
        if (node != null && node.isTextual())
            node = node.asText().isEmpty() ? null : new ObjectMapper().readTree(node.asText());
        if (node != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                meta.put(field.getKey(), field.getValue().asText());
            }
        }
        return meta;
    }

    /**
     * An explicit JSON null for meta becomes an empty map instead of null.
     */
    @Override
    public HashMap<String, String> getNullValue(DeserializationContext ctxt) {
        return new HashMap<String, String>();
    }
}
