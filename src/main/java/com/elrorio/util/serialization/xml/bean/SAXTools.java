package com.elrorio.util.serialization.xml.bean;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Helpers for SAX parsing.
 */
public class SAXTools {

    private SAXTools() {
    }

    /**
     * Returns the attributes as a map of their qualified names to their values.
     */
    public static Map<String, String> attributes2Map(Attributes attributes) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0, length = attributes.getLength(); i < length; i++) {
            map.put(attributes.getQName(i), attributes.getValue(i));
        }
        return map;
    }

}
