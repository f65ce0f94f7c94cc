/*
 * A stub LicenseCheckService whose answers are fixed when it is built: isLicensed and isEvaluation
 * return the constructor values, and getLicense always returns null.
 */
package net.zennedex.confluence.searchHighlighter.license;

import com.atlassian.upm.api.license.entity.PluginLicense;

/** Test double: answers the licence check as the test tells it. */
public class LicenseCheckServiceDouble implements LicenseCheckService {
    private final boolean licensed;
    private final boolean evaluation;

    /**
     * The one-argument form is for tests that care only about the licensed flag; evaluation is
     * false.
     */
    public LicenseCheckServiceDouble(boolean licensed) {
        this(licensed, false);
    }

    public LicenseCheckServiceDouble(boolean licensed, boolean evaluation) {
        this.licensed = licensed;
        this.evaluation = evaluation;
    }

    @Override
    public boolean isLicensed() {
        return licensed;
    }

    @Override
    public boolean isEvaluation() {
        return evaluation;
    }

    @Override
    public PluginLicense getLicense() {
        return null;
    }
}
