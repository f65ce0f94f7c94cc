/*
 * Supplies the template context for a header web panel. Each call builds an inline style block for
 * vhighlight elements from the stored inactive and active colors and returns it under the single
 * key cssHtml. The constructor only stores the injected SettingsService and init does nothing, so
 * getContextMap needs no earlier setup.
 */
package net.zennedex.confluence.searchHighlighter.contextprovider;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import net.zennedex.confluence.searchHighlighter.ao.SettingsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class HeaderWebPanelContextProvider implements ContextProvider {

    Logger log = LoggerFactory.getLogger(this.getClass().getName());

    private final SettingsService settingsService;

    @Autowired
    public HeaderWebPanelContextProvider(SettingsService settingsService)
    {

        this.settingsService = settingsService;

        log.warn("######################################################################");
    }

    @Override
    public void init(Map<String, String> map) throws PluginParseException {

    }

    /**
     * The incoming context map is neither read nor changed; every call returns a new map.
     */
    @Override
    public Map<String, Object> getContextMap(Map<String, Object> map) {


        Map<String, Object> veloParams = new HashMap<>();

        StringWriter writer = new StringWriter();


        // Colors are inserted as stored, so yellow and orange give <style>vhighlight {
        // background-color: yellow;    display: inline-block;}vhighlight.selected {
        // background-color: orange;    color: black;}</style>.
        writer.append("<style>vhighlight {    background-color: ")
                .append(settingsService.getSettings().getInactiveTextColor()).append(";")
                .append("    display: inline-block;").append("}")
                .append("vhighlight.selected {")
                .append("    background-color: ")
                .append(settingsService.getSettings().getActiveTextColor()).append(";")
                .append("    color: black;").append("}").append("</style>");
        veloParams.put("cssHtml", writer.toString());
        return veloParams;
    }
}
