package net.zennedex.confluence.searchHighlighter.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

/** Test double: answers the licence check as the test tells it. */
public class LicenseCheckServiceDouble implements LicenseCheckService {
    private final boolean licensed;

    public LicenseCheckServiceDouble(boolean licensed) {
        this.licensed = licensed;
    }

    @Override
    public boolean isLicensed() {
        return licensed;
    }

    @Override
    public boolean isEvaluation() {
        return false;
    }

    @Override
    public PluginLicense getLicense() {
        return null;
    }
}
