/*
 * Builds an object from a string and a parameter map.
 */
package app.hits;

import java.util.HashMap;

public interface HitParamFilter {
    Object buildParams(String str, HashMap<String, String> hashMap);
}
