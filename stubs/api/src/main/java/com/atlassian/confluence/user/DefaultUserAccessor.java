// Stand-in for the Confluence API: only the members the two plugins call, working in memory.
package com.atlassian.confluence.user;

public class DefaultUserAccessor extends UserAccessor {
}
