/*
 * Web interface condition that shows the search button only when the app is licensed or in
 * evaluation and the current request carries a non-blank "search" parameter. Each check throws its
 * own checked exception on failure, and shouldDisplay turns either exception into false, so a
 * failed check hides the button instead of raising an error.
 */
package net.zennedex.confluence.searchHighlighter.condition;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;

import net.zennedex.confluence.searchHighlighter.exception.NoSearchParamException;
import net.zennedex.confluence.searchHighlighter.exception.NotLicensedException;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.annotation.Autowired;

public class SearchButtonEnabledCondition extends BaseConfluenceCondition {

    private LicenseCheckService licenseCheckService;

    @Autowired
    public SearchButtonEnabledCondition (LicenseCheckService licenseCheckService){
        this.licenseCheckService = licenseCheckService;
    }

    private void validateSearchParameterIsProvided() throws NoSearchParamException {
        // The request comes from the current Struts servlet context, so this reads the parameter
        // of the request being rendered.
        String searchParameter = ServletActionContext.getRequest().getParameter("search");
        // isBlank counts a missing parameter, an empty value and whitespace alone as absent.
        if(StringUtils.isBlank(searchParameter)) {
            throw NoSearchParamException.create("No search param");
        }
    }

    private void validateAppIsLicensed() throws NotLicensedException {
        // Fails only when both checks are false. An evaluation copy that is not licensed still
        // passes.
        if (!licenseCheckService.isLicensed() && !licenseCheckService.isEvaluation()){
            throw NotLicensedException.create("Not licensed");
        }
    }

    @Override
    protected boolean shouldDisplay(WebInterfaceContext webInterfaceContext) {
        try {
            // The license is checked first, so an unlicensed app returns false before the request
            // parameter is read.
            validateAppIsLicensed();
            validateSearchParameterIsProvided();
            return true;
        } catch (NotLicensedException | NoSearchParamException e){
            return false;
        }
    }
}
