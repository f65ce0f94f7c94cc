/*
 * Answers GET /licence/get with a JSON object whose licensed field is "yes" or "no", according to
 * the injected LicenseCheckService's isLicensed().
 */
package net.zennedex.confluence.rest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zennedex.confluence.license.LicenseCheckService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/licence")
public class LicenceRestResource {
    Logger logs = LoggerFactory.getLogger("net.zenneDex");

    private final LicenseCheckService licenseCheckService;

    @Autowired
    public LicenceRestResource(LicenseCheckService licenseCheckService) {
        this.licenseCheckService = licenseCheckService;
    }

    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/get")
    public Response getLicense() {
        // Both branches return HTTP 200, so callers must read the licensed field rather than the
        // status code.
        if (licenseCheckService.isLicensed()) {
            // An anonymous object with a public field serves as the response body, which the JSON
            // provider renders as an object with a licensed key.
            return Response.ok(new Object() {
                @SuppressWarnings("unused")
				public String licensed = "yes";
            }).build();
        }

        return Response.ok(new Object() {
            @SuppressWarnings("unused")
			public String licensed = "no";
        }).build();
    }
}
