/*
 * Checks the palette REST calls of AppAPIs against in-memory Bandana storage and a permission
 * stub. Palettes that an administrator saves are read back as the same JSON, other users get 403
 * and change nothing, and missing or unusable palettes read as built-in defaults. JUnit makes a
 * new instance per test, so every test starts with empty storage.
 */
package net.zennedex.confluence.pageeditorformats.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.component.ComponentLocator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import net.zennedex.confluence.searchHighlighter.license.LicenseCheckServiceDouble;

import org.junit.Before;
import org.junit.Test;

public class AppAPIsTest {
    private final BandanaManager bandanaManager = new BandanaManager();
    private final PermissionManager permissionManager = new PermissionManager();
    private final AppAPIs appAPIs = new AppAPIs(new LicenseCheckServiceDouble(true));

    @Before
    public void setUp() {
        // AppAPIs reaches its collaborators through the static ComponentLocator. This one returns
        // the permission stub when asked for PermissionManager and the Bandana stub for any other
        // type.
        ComponentLocator.setComponentLocator(new ComponentLocator() {
            @Override
            protected <T> T getComponentInternal(Class<T> type) {
                return type.cast(type == PermissionManager.class ? permissionManager : bandanaManager);
            }
        });
        // admin is an administrator and user is not; each test starts signed in as admin.
        permissionManager.addUser("admin", true, List.of());
        permissionManager.addUser("user", false, List.of());
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("admin"));
    }

    private static AppConfigDTO config(String colors) {
        AppConfigDTO config = new AppConfigDTO();
        config.colors = colors;
        return config;
    }

    @Test
    public void savedPalettesComeBack() {
        // Both palettes must come back as the exact strings that were saved, so stored JSON whose
        // spacing or key order differs would fail these checks.
        String table = "[{\"name\":\"Scandal\",\"value\":\"#E3FCEF\"}]";
        String font = "[{\"name\":\"Red\",\"value\":\"#FF0000\"}]";
        assertEquals(200, appAPIs.configTableColors(config(table)).getStatus());
        assertEquals(200, appAPIs.configFontColors(config(font)).getStatus());
        assertEquals(table, appAPIs.getTableColors().getEntity());
        assertEquals(font, appAPIs.getFontColors().getEntity());
        // getGetFontColors returns the same stored font palette as getFontColors.
        assertEquals(font, appAPIs.getGetFontColors().getEntity());
    }

    @Test
    public void onlyAdministratorsSavePalettes() {
        // Records what is stored before the refused writes, so the end of the test can show that
        // nothing changed.
        String fonts = (String) appAPIs.getFontColors().getEntity();
        String tables = (String) appAPIs.getTableColors().getEntity();
        AuthenticatedUserThreadLocal.set(new ConfluenceUser("user"));
        assertEquals(403, appAPIs.configTableColors(config("[{\"name\":\"Red\",\"value\":\"#FF0000\"}]")).getStatus());
        assertEquals(403, appAPIs.configFontColors(config("[{\"name\":\"Red\",\"value\":\"#FF0000\"}]")).getStatus());
        assertEquals(tables, appAPIs.getTableColors().getEntity());
        assertEquals(fonts, appAPIs.getFontColors().getEntity());
    }

    @Test
    public void missingOrShortPalettesGiveTheDefaults() {
        // With nothing saved, the font palette is the 40-colour default, starting with Black
        // #000000 and then Burnt orange.
        String fonts = (String) appAPIs.getGetFontColors().getEntity();
        List<Map<String, String>> palette = new Gson().fromJson(fonts, new TypeToken<List<Map<String, String>>>() { }.getType());
        assertEquals(40, palette.size());
        assertEquals(Map.of("name", "Black", "value", "#000000"), palette.get(0));
        assertTrue(fonts.startsWith("[{\"name\":\"Black\",\"value\":\"#000000\"},{\"name\":\"Burnt orange\""));
        // An empty table list and the one-item "[#000000]" font list are both saved without
        // checking the status. Reading back then gives the default table palette, which starts
        // with Athens Gray, and the unchanged default font palette.
        appAPIs.configTableColors(config("[]"));
        appAPIs.configFontColors(config("[#000000]"));
        assertTrue(((String) appAPIs.getTableColors().getEntity()).startsWith("[{\"name\":\"Athens Gray\",\"value\":\"#F4F5F7\"}"));
        assertEquals(fonts, appAPIs.getFontColors().getEntity());
    }
}
