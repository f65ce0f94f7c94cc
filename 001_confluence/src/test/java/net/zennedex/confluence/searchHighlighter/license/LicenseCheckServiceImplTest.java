/*
 * Builds the real LicenseCheckServiceImpl over a licence manager that holds no licence and a
 * plugin accessor that knows the plugin. It then checks that the service and both REST resources
 * built on it report the plugin as unlicensed.
 */
package net.zennedex.confluence.searchHighlighter.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.lang.reflect.Field;

import javax.ws.rs.core.Response;

import net.zennedex.confluence.pageeditorformats.api.LicenceRestResource;
import net.zennedex.confluence.searchHighlighter.restpoint.LicenseCheckRest;

import org.junit.Test;

public class LicenseCheckServiceImplTest {

    @Test
    public void withoutLicenceTheCheckRefuses() throws ReflectiveOperationException {
        String key = "net.zennedex.confluence.vSearchHighlighter";
        PluginAccessor pluginAccessor = new PluginAccessor();
        pluginAccessor.addPlugin(new Plugin(key, "Search highlighter", new PluginInformation("some description")));
        // The licence manager is built with only the plugin key and no licence, so isLicensed must
        // be false and getLicense must return null.
        LicenseCheckService licenseCheckService = new LicenseCheckServiceImpl(new PluginLicenseManager(key), pluginAccessor);
        assertFalse(licenseCheckService.isLicensed());
        assertNull(licenseCheckService.getLicense());
        // Both REST resources must answer with an entity whose licensed field is the string "no".
        assertEquals("no", licensed(new LicenseCheckRest(licenseCheckService).getLicense()));
        assertEquals("no", licensed(new LicenceRestResource(licenseCheckService).getLicense()));
    }

    private static Object licensed(Response response) throws ReflectiveOperationException {
        // Reads the licensed field by reflection because each resource answers with an entity of
        // its own type; getField finds only public fields.
        Field field = response.getEntity().getClass().getField("licensed");
        field.setAccessible(true);
        return field.get(response.getEntity());
    }
}
