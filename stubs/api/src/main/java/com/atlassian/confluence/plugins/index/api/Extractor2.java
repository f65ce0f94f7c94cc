// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugins.index.api;

import java.util.Collection;

public interface Extractor2 {
    StringBuilder extractText(Object searchable);

    Collection<FieldDescriptor> extractFields(Object searchable);
}
