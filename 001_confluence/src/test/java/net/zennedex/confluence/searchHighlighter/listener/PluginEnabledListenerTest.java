/*
 * Checks that PluginEnabledListener, once init has run, reacts to PluginEnabledEvent. Enabling an
 * unrelated plugin leaves the Butler plugin installed, while enabling the search highlighter
 * plugin removes Butler through the PluginController that shares the same accessor.
 */
package net.zennedex.confluence.searchHighlighter.listener;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import org.junit.Test;

public class PluginEnabledListenerTest {

    private static Plugin plugin(String key) {
        return new Plugin(key, key, new PluginInformation("some description"));
    }

    @Test
    public void enablingThisPluginUninstallsButler() {
        String butler = "net.zennedex.confluence.Butler";
        EventPublisher eventPublisher = new EventPublisher();
        PluginAccessor pluginAccessor = new PluginAccessor();
        pluginAccessor.addPlugin(plugin(butler));
        // init is called before any event is published, so the listener is registered when the
        // events arrive.
        new PluginEnabledListener(eventPublisher, pluginAccessor, new PluginController(pluginAccessor)).init();
        // An event for another plugin key must leave Butler in place.
        eventPublisher.publish(new PluginEnabledEvent(plugin("net.zennedex.confluence.other")));
        assertNotNull(pluginAccessor.getPlugin(butler));
        eventPublisher.publish(new PluginEnabledEvent(plugin("net.zennedex.confluence.vSearchHighlighter")));
        assertNull(pluginAccessor.getPlugin(butler));
    }
}
