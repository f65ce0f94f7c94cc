/*
 * Answers license questions by reading the plugin's license through PluginLicenseManager and its
 * own plugin description through PluginAccessor, looked up by the license manager's plugin key.
 * getLicense reuses isLicensed, so it returns the license only when that check passes and null
 * otherwise.
 */
package net.zennedex.confluence.license;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.stereotype.Component;

@Component
public class LicenseCheckServiceImpl implements LicenseCheckService
{

    @ComponentImport
    private PluginLicenseManager licenseMan;
    @ComponentImport
    private PluginAccessor pluginAccessor;

    public LicenseCheckServiceImpl(
            PluginLicenseManager licenseMan,
            PluginAccessor pluginAccessor)
    {
        this.licenseMan = licenseMan;
        this.pluginAccessor = pluginAccessor;
    }

    @Override
    public PluginLicense getLicense() {
        if(isLicensed()){
            return (PluginLicense) licenseMan.getLicense().get();
        }
        return null;
    }

    @Override
    public boolean isLicensed() {
        Plugin plugin = pluginAccessor.getPlugin(licenseMan.getPluginKey());
        String pluginDescription = plugin.getPluginInformation().getDescription();
        // A marker in the plugin description bypasses the license check
        if(pluginDescription.contains("V-NO-LICENSE-CHECK")){
            return true;
        }
        // Without the marker, the result is true only if a license is defined and valid;
        // definedness is checked first so get() is never called on an empty value.
        if (!licenseMan.getLicense().isDefined())
        {
            return false;
        }
        else if (!((PluginLicense) licenseMan.getLicense().get()).isValid())
        {
            return false;
        }
        return true;
    }

    @Override
    public boolean isEvaluation(){
        // An undefined license yields false instead of calling get() on an empty value.
        if (!licenseMan.getLicense().isDefined()){
            return false;
        }
        else if (((PluginLicense) licenseMan.getLicense().get()).isEvaluation())
        {
            return true;
        }
        return false;
    }
}
