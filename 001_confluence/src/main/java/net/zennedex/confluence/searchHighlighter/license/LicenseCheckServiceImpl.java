/*
 * Decides license state from this plugin's Universal Plugin Manager license. isLicensed returns
 * true at once when the plugin's description contains the marker V-NO-LICENSE-CHECK. Otherwise it
 * needs a defined license that reports itself valid. getLicense relies on isLicensed, while
 * isEvaluation reads the license directly and ignores the marker.
 */
package net.zennedex.confluence.searchHighlighter.license;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LicenseCheckServiceImpl implements LicenseCheckService {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    @ComponentImport
    private PluginLicenseManager licenseMan;

    @ComponentImport
    private PluginAccessor pluginAccessor;

    /**
     * Constructor.
     *
     * @param licenseMan the plugin license manager
     * @param pluginAccessor the plugin accessor
     */
    @Autowired
    public LicenseCheckServiceImpl(PluginLicenseManager licenseMan, PluginAccessor pluginAccessor) {
        this.licenseMan = licenseMan;
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public PluginLicense getLicense() {
        if (isLicensed()) {
            return licenseMan.getLicense().get();
        }
        // No valid license, return null
        return null;
    }

    @Override
    public boolean isLicensed() {
        if (isNoLicenseCheckVersion()) {
            return true;
        }
        // The undefined check comes first, so get is reached only when a license exists.
        return (licenseMan.getLicense().isDefined() && licenseMan.getLicense().get().isValid());
    }

    private boolean isNoLicenseCheckVersion() {
        // The marker is read from the plugin registered under the key the license manager reports.
        Plugin plugin = pluginAccessor.getPlugin(licenseMan.getPluginKey());
        String pluginDescription = plugin.getPluginInformation().getDescription();

        if (pluginDescription.contains("V-NO-LICENSE-CHECK")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEvaluation() {
        // Unlike isLicensed, this ignores the description marker, so a marked plugin with no
        // license reports false.
        return (licenseMan.getLicense().isDefined() && licenseMan.getLicense().get().isEvaluation());
    }

}
