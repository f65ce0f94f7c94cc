package net.zennedex.confluence.pageeditorformats.api;

/**
 * the dto class by the struct to gather color config.
 */
public class AppConfigDTO {
    /**
     * constructor for the class to have the colors string empty.
     */
    public AppConfigDTO() {
        super();
        // Starts empty so a body without colors stores "" instead of null.
        this.colors ="";
    }

    /**
     *  string variable as the holding variable.
     */
    public  String colors;
}
