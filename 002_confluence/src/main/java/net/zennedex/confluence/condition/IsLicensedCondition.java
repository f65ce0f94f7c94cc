/*
 * Gates plugin web resources on the license check: shouldDisplay asks the injected
 * LicenseCheckService on every call and treats a missing service as unlicensed.
 */
package net.zennedex.confluence.condition;

import com.atlassian.plugin.PluginParseException;
import com.atlassian.webresource.api.QueryParams;
import com.atlassian.webresource.api.url.UrlBuilder;
import com.atlassian.webresource.spi.condition.UrlReadingCondition;

import java.util.Map;

import net.zennedex.confluence.license.LicenseCheckService;

import org.springframework.beans.factory.annotation.Autowired;

public class IsLicensedCondition implements UrlReadingCondition {
    private final LicenseCheckService licenseCheckService;

    @Autowired
    public IsLicensedCondition(LicenseCheckService licenseCheckService) {
        this.licenseCheckService = licenseCheckService;
    }

    @Override
    public void init(Map<String, String> initParams) throws PluginParseException {

    }

    /**
     * Adds nothing to the URL, so nothing from this condition ends up in the resource URL, and
     * shouldDisplay ignores its QueryParams.
     */
    @Override
    public void addToUrl(UrlBuilder urlBuilder) {

    }

    @Override
    public boolean shouldDisplay(QueryParams queryParams) {
        return licenseCheckService != null && licenseCheckService.isLicensed();
    }
}
