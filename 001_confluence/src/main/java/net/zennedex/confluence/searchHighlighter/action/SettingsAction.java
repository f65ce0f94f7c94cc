/*
 * A Confluence action whose default handler fills one public field with a fixed string and returns
 * the displaySettings result.
 */
package net.zennedex.confluence.searchHighlighter.action;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class SettingsAction extends ConfluenceActionSupport {

  public String myVariable;

  public String doDefault() {
    myVariable = "Test";
    return "displaySettings";
  }

}
