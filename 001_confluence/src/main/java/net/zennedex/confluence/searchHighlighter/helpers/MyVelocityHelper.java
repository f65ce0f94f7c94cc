/*
 * Exposes plugin settings and license state to templates through simple getters. Each settings
 * getter fetches the settings record again through SettingsService on every call. The license
 * getters delegate to LicenseCheckService. Nothing is cached here beyond the two injected
 * services, and the bean's calls run under Active Objects transactions.
 */
package net.zennedex.confluence.searchHighlighter.helpers;

import com.atlassian.activeobjects.tx.Transactional;

import javax.inject.Named;

import net.zennedex.confluence.searchHighlighter.ao.SettingsService;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

import org.springframework.beans.factory.annotation.Autowired;

@Named
@Transactional
public class MyVelocityHelper {

    private final LicenseCheckService licenseCheckService;
    private final SettingsService settingsService;

    @Autowired
    public MyVelocityHelper(LicenseCheckService licenseCheckService, SettingsService settingsService){
        this.licenseCheckService = licenseCheckService;
        this.settingsService = settingsService;
    }

    public SettingsService getSettingsService(){
        return settingsService;
    }

    public boolean isAutoCompleteEnabled(){
        return settingsService.getSettings().isAutoCompleteEnabled();
    }

    public boolean isSearchArchivedSpaces(){
        return settingsService.getSettings().isSearchArchivedSpaces();
    }

    public boolean isSpaceSearchEnabled(){
        return settingsService.getSettings().isSpaceSearchEnabled();
    }

    public boolean isCategorySearchEnabled() {
        return  settingsService.getSettings().isCategorySearchEnabled();
    }

    public String getActiveTextColor(){
        return settingsService.getSettings().getActiveTextColor();
    }

    public String getInactiveTextColor(){
        return settingsService.getSettings().getInactiveTextColor();
    }

    /**
     * Counts the records returned by getAllSettings, so zero means the service returned none.
     */
    public int settingsLength() {
        return settingsService.getAllSettings().length;
    }

    public boolean isLicensed(){
        return licenseCheckService.isLicensed();
    }

    /**
     * Turns the boolean from isLicensed into the word licensed or unlicensed for display.
     */
    public String getLicensedText(){
        return licenseCheckService.isLicensed() ? "licensed" : "unlicensed";
    }

    /**
     * Delegates directly, so the result is separate from isLicensed and can differ from it.
     */
    public boolean isEvaluation(){
        return licenseCheckService.isEvaluation();
    }
}
