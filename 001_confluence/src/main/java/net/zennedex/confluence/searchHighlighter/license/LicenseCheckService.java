package net.zennedex.confluence.searchHighlighter.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

/**
 * License state of this plugin as seen by the rest of the code.
 */
public interface LicenseCheckService {

    /*
     * tests if a valid license provided
     */
    boolean isLicensed();
    /**
     * True only when a license exists and is flagged as an evaluation.
     */
    boolean isEvaluation();
    PluginLicense getLicense();

}
