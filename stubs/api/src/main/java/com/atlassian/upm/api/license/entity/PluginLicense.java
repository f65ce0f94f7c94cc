// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.upm.api.license.entity;

public interface PluginLicense {
    boolean isValid();

    boolean isEvaluation();
}
