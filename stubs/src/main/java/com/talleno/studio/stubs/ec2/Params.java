/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here: the parameters of one
 * Query API request (Action=..., InstanceId.1=..., ...), from the query string and a form body.
 */
package com.talleno.studio.stubs.ec2;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Params {

    private final Map<String, String> values = new HashMap<>();

    /** Adds the pairs of a form-encoded text (a query string or an x-www-form-urlencoded body). */
    void addForm(String form) {
        if (form == null)
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            if (!name.isEmpty())
                values.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** The trimmed value, or null when the parameter is missing or empty. */
    String get(String name) {
        String value = values.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    String require(String name) {
        String value = get(name);
        if (value == null)
            throw new EC2Error("MissingParameter", "The request must contain the parameter " + name);
        return value;
    }

    /** The value as a number; the fallback when missing. */
    int integer(String name, int fallback) {
        String value = get(name);
        if (value == null)
            return fallback;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new EC2Error("InvalidParameterValue", "Value (" + value + ") for parameter " + name + " is invalid. Expected a number.");
        }
    }

    int requireInteger(String name) {
        require(name);
        return integer(name, 0);
    }

    /** The non-empty values of prefix.1, prefix.2, ... in the order of their numbers. */
    List<String> list(String prefix) {
        TreeMap<Integer, String> found = new TreeMap<>();
        for (String name : values.keySet()) {
            String rest = name.startsWith(prefix + ".") ? name.substring(prefix.length() + 1) : "";
            if (rest.matches("\\d{1,9}") && get(name) != null)
                found.put(Integer.parseInt(rest), get(name));
        }
        return new ArrayList<>(found.values());
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
