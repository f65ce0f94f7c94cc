// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.labels;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** Labels of spaces, kept in memory by space key. */
public class LabelManager {
    private final Map<String, List<Label>> spaceLabels = new ConcurrentHashMap<>();

    public void addLabel(String spaceKey, Label label) {
        spaceLabels.computeIfAbsent(spaceKey, key -> new CopyOnWriteArrayList<>()).add(label);
    }

    /** A blank name, namespace or space key matches any; owners are not kept. */
    public List<Label> getLabelsByDetail(String labelName, String namespace, String spaceKey, String owner) {
        return spaceLabels.entrySet().stream()
                .filter(entry -> matches(spaceKey, entry.getKey()))
                .flatMap(entry -> entry.getValue().stream())
                .filter(label -> matches(labelName, label.getName()) && matches(namespace, label.getNamespace()))
                .collect(Collectors.toList());
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }
}
