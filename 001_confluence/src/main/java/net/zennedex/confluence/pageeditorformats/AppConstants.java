/*
 * Bandana keys under which the table and font color lists are stored.
 */
package net.zennedex.confluence.pageeditorformats;

public class AppConstants {
    public static final String BANDANA_TABLE_COLORS_KEY = "BANDANA_TABLE_COLORS_KEY";
    public static final String BANDANA_FONT_COLORS_KEY = "BANDANA_FONT_COLORS_KEY";
}
