// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.spaces;

public class SpaceLogo {
    private final String downloadPath;

    public SpaceLogo(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }
}
