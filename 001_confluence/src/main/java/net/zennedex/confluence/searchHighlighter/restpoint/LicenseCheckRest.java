/*
 * Serves GET /config/fetch under the plugin's REST base path without requiring login. It answers
 * with a JSON object whose licensed field is yes when LicenseCheckService.isLicensed is true and
 * no otherwise.
 */
package net.zennedex.confluence.searchHighlighter.restpoint;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

/**
 * The REST Service that reports whether the plugin is licensed.
 *
 */
@Path("/config")
public class LicenseCheckRest {

    private final LicenseCheckService licenseCheckService;

    @Inject
    public LicenseCheckRest(LicenseCheckService licenseCheckService) {
        this.licenseCheckService = licenseCheckService;
    }

    @SuppressWarnings("WeakerAccess")
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/fetch")
    @AnonymousAllowed
    public Response getLicense() {


        if (licenseCheckService.isLicensed()) {
            // The body is an anonymous object whose only public field, licensed, carries the
            // answer, so no separate response type is needed.
            return Response.ok(new Object() { public String licensed = "yes";}).build();
        }
        return Response.ok(new Object() { public String licensed = "no";}).build();
    }

}
