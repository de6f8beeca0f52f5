/*
 * Filters request parameters: wrap returns a new insertion-ordered map that keeps only non-null
 * values, so null parameters are dropped instead of sent.
 */
package com.raltedor.retrofit2.params;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ParamsUtils {

    private ParamsUtils() {
    }

    /** A copy of the request parameters without the entries whose value is null. */
    public static Map<String, String> wrap(Map<String, String> params) {
        Map<String, String> result = new LinkedHashMap<>();
        // A null map yields an empty map, never null.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }
}
