/*
 * Builds a LicenseCheckServiceImpl over a PluginLicenseManager and a PluginAccessor holding one
 * plugin with the same key, and checks that it reports unlicensed. It then checks the licensed
 * field of the entity that LicenceRestResource.getLicense returns.
 */
package net.zennedex.confluence.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginInformation;
import com.atlassian.upm.api.license.PluginLicenseManager;

import java.lang.reflect.Field;

import net.zennedex.confluence.license.LicenseCheckService;
import net.zennedex.confluence.license.LicenseCheckServiceImpl;

import org.junit.Test;

public class LicenceRestResourceTest {

    @Test
    public void withoutLicenceTheCheckRefuses() throws ReflectiveOperationException {
        String key = "net.zennedex.confluence.pagemover";
        PluginAccessor pluginAccessor = new PluginAccessor();
        pluginAccessor.addPlugin(new Plugin(key, "Page mover", new PluginInformation("some description")));
        LicenseCheckService licenseCheckService = new LicenseCheckServiceImpl(new PluginLicenseManager(key), pluginAccessor);
        // Precondition: the service itself must refuse before the REST answer is checked.
        assertFalse(licenseCheckService.isLicensed());
        Object entity = new LicenceRestResource(licenseCheckService).getLicense().getEntity();
        // getField finds only public fields; setAccessible still lets the read work when the
        // entity's class is not public.
        Field licensed = entity.getClass().getField("licensed");
        licensed.setAccessible(true);
        // The field holds the string "no", not a boolean.
        assertEquals("no", licensed.get(entity));
    }
}
