/*
 * Decides fragment visibility by asking the injected PluginLicenseManager for the license each
 * time Confluence evaluates the condition; no result is cached.
 */
package net.zennedex.confluence.pageeditorformats.condition;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * displays the web fragment only when the app has a valid license.
 */
public class FragmentEnabledCondition extends BaseConfluenceCondition {
    @ComponentImport
    private PluginLicenseManager pluginLicenseManager;

    @Autowired
    public FragmentEnabledCondition(PluginLicenseManager pluginLicenseManager) {
        this.pluginLicenseManager = pluginLicenseManager;
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        // getLicense() is called three times. isDefined() is tested first so get() is never
        // reached on an empty Option, and the null test is checked before the cast and isValid()
        // are reached.
        return pluginLicenseManager.getLicense().isDefined()&&
                pluginLicenseManager.getLicense().get()!=null &&
                ((PluginLicense) pluginLicenseManager.getLicense().get()).isValid();
    }
}
