/*
 * Contract for querying whether the plugin is licensed or evaluating, and for fetching its
 * license.
 */
package net.zennedex.confluence.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

import org.springframework.stereotype.Component;

@Component
public interface LicenseCheckService {
    boolean isLicensed();
    boolean isEvaluation();
    PluginLicense getLicense();
}
