/*
 * Serves the JSON endpoints behind the color configuration. Each handler builds a fresh
 * AppConfigService, which reads or writes through AppConfigRepository into Bandana, so no state
 * persists between requests apart from the injected license service. Reads return the stored JSON
 * list, or a generated default list when nothing of at least ten characters is stored. Font colors
 * can be fetched by both GET and POST on the same path.
 */
package net.zennedex.confluence.pageeditorformats.api;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import javax.inject.Inject;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zennedex.confluence.pageeditorformats.appconfig.AppConfigService;
import net.zennedex.confluence.pageeditorformats.locator.AppLocator;
import net.zennedex.confluence.searchHighlighter.license.LicenseCheckService;

/**
 * rest api for reading and saving the table and font color configuration.
 * Every call requires a valid app license, and saving requires an administrator.
*/

@Path("/butlerAPI")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class AppAPIs {

    // Injected once by the constructor and shared by every handler for its license check.
    private final LicenseCheckService licenseCheckService;
    @Inject
    public AppAPIs(LicenseCheckService licenseCheckService) {
        this.licenseCheckService = licenseCheckService;
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/configTableColors")
    public Response configTableColors(final AppConfigDTO model) {
        // The license is checked before permissions, so an unlicensed non-admin gets 402 rather
        // than 403.
        if(!licenseCheckService.isLicensed())
            return Response.ok("You have no license!").status(402).build();
        // AuthenticatedUserThreadLocal.get() yields the user of the current request, which is
        // passed to the permission manager looked up at call time.
        if(!AppLocator.getPermissionManager().isConfluenceAdministrator(AuthenticatedUserThreadLocal.get()))
            return Response.status(Response.Status.FORBIDDEN).build();
        // model.colors is stored as sent, without parsing. A value shorter than ten characters is
        // still saved, but later reads return the defaults instead.
        new AppConfigService().saveTableConfiguration(model);
        return Response.ok().build();
    }
    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/getTableColors")
    public Response getTableColors() {
        if(!licenseCheckService.isLicensed())
            return Response.ok("You have no license!").status(402).build();
        // The body is the JSON string of color entries, either stored or default.
        return Response.ok(new AppConfigService().getTableColors()).build();
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/configFontColors")
    public Response configFontColors(final AppConfigDTO model) {
        if(!licenseCheckService.isLicensed())
            return Response.ok("You have no license!").status(402).build();
        if(!AppLocator.getPermissionManager().isConfluenceAdministrator(AuthenticatedUserThreadLocal.get()))
            return Response.status(Response.Status.FORBIDDEN).build();
        new AppConfigService().saveFontConfiguration(model);
        return Response.ok().build();
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/getFontColors")
    public Response getFontColors() {
        if(!licenseCheckService.isLicensed())
            return Response.ok("You have no license!").status(402).build();
        return Response.ok(new AppConfigService().getFontColors()).build();

    }
    // This GET handler shares the path of the POST above and returns the same font color list.
    @GET
    @Produces({MediaType.APPLICATION_JSON})
    @Path("/getFontColors")
    public Response getGetFontColors() {
        if(!licenseCheckService.isLicensed())
            return Response.ok("You have no license!").status(402).build();
        return Response.ok(new AppConfigService().getFontColors()).build();

    }
}
