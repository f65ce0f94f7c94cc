// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class BlogPost extends ContentEntityObject {
}
