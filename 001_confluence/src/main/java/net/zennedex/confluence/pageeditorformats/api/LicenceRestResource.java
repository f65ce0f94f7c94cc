package net.zennedex.confluence.pageeditorformats.api;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *
 * licence check point for the app.
 */
@Path("/licence")
public class LicenceRestResource {
    Logger logs = Logger.getLogger("net.zenneDex");

    private LicenseCheckService licenseCheckService;

    @Autowired
    public LicenceRestResource(LicenseCheckService licenseCheckService) {
        this.licenseCheckService = licenseCheckService;
    }

    /**
     * API method to check if the app licence is ok.
     * @return an object whose licensed field is "yes" or "no".
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/get")
    @AnonymousAllowed
    public Response getLicense() {
        logs.debug("REST POINT");
        // Anonymous callers reach this through @AnonymousAllowed, so the reply carries only a yes
        // or no flag, e.g. {"licensed":"yes"}.
        if(licenseCheckService.isLicensed()){
            // An anonymous object with one public field gives a body with a single licensed
            // property.
            return Response.ok(new Object(){
                public String licensed ="yes";
            }).build();
        }

        return Response.ok(new Object(){public String licensed ="no";}).build();
    }
}
