/*
 * Listens for plugin-enabled events. When the enabled plugin is
 * net.zennedex.confluence.vSearchHighlighter, it uninstalls the plugin with key
 * net.zennedex.confluence.Butler if that plugin is installed. The bean registers with the
 * EventPublisher after construction and unregisters before destruction, so events reach it only
 * while it is live.
 */
package net.zennedex.confluence.searchHighlighter.listener;

import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Reacts to plugins being enabled and removes the net.zennedex.confluence.Butler plugin once this
 * plugin is enabled.
 */
@Named
public class PluginEnabledListener {

    @ComponentImport
    private EventPublisher eventPublisher;

    @ComponentImport
    private PluginAccessor pluginAccessor;

    @ComponentImport
    private PluginController pluginController;

    @Autowired
    public PluginEnabledListener(final EventPublisher eventPublisher, final PluginAccessor pluginAccessor,
                                 final PluginController pluginController) {
        this.eventPublisher = eventPublisher;
        this.pluginAccessor = pluginAccessor;
        this.pluginController = pluginController;
    }

    @PostConstruct
    public void init() {
        // Without this registration, the publisher never calls onPluginEnabledEvent.
        eventPublisher.register(this);
    }

    @PreDestroy
    public void destroy() {
        eventPublisher.unregister(this);
    }

    @EventListener
    public void onPluginEnabledEvent(PluginEnabledEvent pluginEnabledEvent) {
        Logger log = LoggerFactory.getLogger(this.getClass());
        log.error(pluginEnabledEvent.getPlugin().getKey());
        if (!pluginEnabledEvent.getPlugin().getKey().equals("net.zennedex.confluence.vSearchHighlighter")) {
            return;
        }
        Plugin foundPlugin = pluginAccessor.getPlugin("net.zennedex.confluence.Butler");


        // getPlugin returns null when no plugin has that key, and then nothing is uninstalled.
        if (null != foundPlugin) {
            pluginController.uninstall(foundPlugin);
        }

    }

}
