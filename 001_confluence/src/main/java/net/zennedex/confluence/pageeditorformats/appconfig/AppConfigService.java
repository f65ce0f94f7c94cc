package net.zennedex.confluence.pageeditorformats.appconfig;

import net.zennedex.confluence.pageeditorformats.api.AppConfigDTO;
import net.zennedex.confluence.pageeditorformats.appconfig.repository.AppConfigRepository;

/**
 * keeps different of app configuration as a one handling layer over the lower layers.
 */
public class AppConfigService {
    /**
     * getting appconfig service for a list of table colors as string.
     * @return the colors as string
     */
    public String getTableColors() {
        // Each call builds a new repository, so this service holds no state of its own.
        return new AppConfigRepository().getTableColors();
    }

    /**
     * save service for configure table color.
     * @param config the color config dto params contain.
     */
    public void saveTableConfiguration(AppConfigDTO config) {
        // config must not be null; its colors string is passed down unchanged.
        new AppConfigRepository().saveTableColors(config.colors);
    }


    /**
     * getting appconfig service for a list of font colors as string.
     * @return the colors as string
     */
    public String getFontColors() {
        return new AppConfigRepository().getFontColors();
    }

    /**
     * save service for configure font color.
     * @param config the color config param to save.
     */
    public void saveFontConfiguration(AppConfigDTO config) {
        new AppConfigRepository().saveFontColors(config.colors);
    }
}
