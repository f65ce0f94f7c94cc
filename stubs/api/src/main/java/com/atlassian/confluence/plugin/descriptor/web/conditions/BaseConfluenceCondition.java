// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public abstract class BaseConfluenceCondition implements Condition {
    @Override
    public void init(Map<String, String> params) {
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        // The context map is ignored here, unlike Confluence, which builds the WebInterfaceContext
        // from it.
        return shouldDisplay(new WebInterfaceContext() { });
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext webInterfaceContext);
}
