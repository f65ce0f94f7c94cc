// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.bandana;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Values by context and key, kept in memory. */
public class BandanaManager {
    private final Map<BandanaContext, Map<String, Object>> values = new ConcurrentHashMap<>();

    public void setValue(BandanaContext context, String key, Object value) {
        values.computeIfAbsent(context, c -> new ConcurrentHashMap<>()).put(key, value);
    }

    public Object getValue(BandanaContext context, String key) {
        return values.getOrDefault(context, Map.of()).get(key);
    }

    public Iterable<String> getKeys(BandanaContext context) {
        return new ArrayList<>(values.getOrDefault(context, Map.of()).keySet());
    }
}
