package net.zennedex.confluence.pageeditorformats.appconfig.repository;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.zennedex.confluence.pageeditorformats.AppConstants;
import net.zennedex.confluence.pageeditorformats.persistence.bandana.BandanaPersistence;

/**
 * this repo class is the app config persistence and roe extractor layer.
 */
public class AppConfigRepository {
    private BandanaPersistence persistence=new BandanaPersistence();

    /**
     * config repository service for saving the table colors list in json type.
     * colors param is the same variable.
     * @param colors json object that contain the table colors list.
     */
    public void saveTableColors(String colors) {
        // Stored as is; any value of 10 or more characters is later returned verbatim by
        // getTableColors.
        persistence.setValue(AppConstants.BANDANA_TABLE_COLORS_KEY,colors);
    }

    /**
     * getting the table color config as json object.
     * @return table config appstring.
     */
    public String getTableColors() {
        // A stored value shorter than 10 characters counts as unset and the defaults are returned
        // instead. For example, an empty save "" or "[]" (2 characters) falls back, so an empty
        // list can never be kept. existKey is checked first so length() is only called for a key
        // that exists.
        if(persistence.existKey(AppConstants.BANDANA_TABLE_COLORS_KEY) &&
                persistence.getValue(AppConstants.BANDANA_TABLE_COLORS_KEY).length()>=10)
        return persistence.getValue(AppConstants.BANDANA_TABLE_COLORS_KEY);
        else
            return getTableDefaultColors();
    }

    /**
     * saving the mentioned font color.
     * @param colors string value that hold the font color list.
     */
    public void saveFontColors(String colors) {
        // Same as table colors: stored unchecked, and read back only when at least 10 characters
        // long.
        persistence.setValue(AppConstants.BANDANA_FONT_COLORS_KEY,colors);
    }

    /**
     * getting the font color list as json object.
     * @return font color list json object.
     */
    public String getFontColors() {
        // Same rule as for tables: a missing key or a value under 10 characters yields the font
        // defaults.
        if(persistence.existKey(AppConstants.BANDANA_FONT_COLORS_KEY)
           && persistence.getValue(AppConstants.BANDANA_FONT_COLORS_KEY).length()>=10)
            return persistence.getValue(AppConstants.BANDANA_FONT_COLORS_KEY);
        else
            return getFontDefaultColors();
    }

    /**
     * the font color default list.
     * @return a list of generated colors string for def list.
     */
    private String getFontDefaultColors() {
        // Forty name and hex pairs built on every call; Gson keeps list order in the JSON array,
        // so entries come out in the order added here.
        ArrayList<ColorModel> colorModels = new ArrayList<>();
        colorModels.add(new ColorModel("Black", "#000000"));
        colorModels.add(new ColorModel("Burnt orange", "#993300"));
        colorModels.add(new ColorModel("Dark olive", "#333300"));
        colorModels.add(new ColorModel("Dark green", "#003300"));
        colorModels.add(new ColorModel("Dark azure", "#003366"));
        colorModels.add(new ColorModel("Navy blue", "#000080"));
        colorModels.add(new ColorModel("Indigo", "#333399"));
        colorModels.add(new ColorModel("Very dark grey", "#333333"));
        colorModels.add(new ColorModel("Maroon", "#800000"));
        colorModels.add(new ColorModel("Orange", "#FF6600"));
        colorModels.add(new ColorModel("Olive", "#808000"));
        colorModels.add(new ColorModel("Green", "#008000"));
        colorModels.add(new ColorModel("Teal", "#008080"));
        colorModels.add(new ColorModel("Blue", "#0000FF"));
        colorModels.add(new ColorModel("Greyish blue", "#666699"));
        colorModels.add(new ColorModel("Grey", "#7A869A"));
        colorModels.add(new ColorModel("Red", "#FF0000"));
        colorModels.add(new ColorModel("Amber", "#FF9900"));
        colorModels.add(new ColorModel("Yellow green", "#99CC00"));
        colorModels.add(new ColorModel("Sea green", "#339966"));
        colorModels.add(new ColorModel("Turquoise", "#33CCCC"));
        colorModels.add(new ColorModel("Royal blue", "#3366FF"));
        colorModels.add(new ColorModel("Purple", "#800080"));
        colorModels.add(new ColorModel("Medium grey", "#A5ADBA"));
        colorModels.add(new ColorModel("Magenta", "#FF00FF"));
        colorModels.add(new ColorModel("Gold", "#FFCC00"));
        colorModels.add(new ColorModel("Yellow", "#FFFF00"));
        colorModels.add(new ColorModel("Lime", "#00FF00"));
        colorModels.add(new ColorModel("Aqua", "#00FFFF"));
        colorModels.add(new ColorModel("Sky blue", "#00CCFF"));
        colorModels.add(new ColorModel("Red violet", "#993366"));
        colorModels.add(new ColorModel("Light grey", "#C1C7D0"));
        colorModels.add(new ColorModel("Pink", "#FF99CC"));
        colorModels.add(new ColorModel("Peach", "#FFCC99"));
        colorModels.add(new ColorModel("Light yellow", "#FFFF99"));
        colorModels.add(new ColorModel("Pale green", "#CCFFCC"));
        colorModels.add(new ColorModel("Pale cyan", "#CCFFFF"));
        colorModels.add(new ColorModel("Light sky blue", "#99CCFF"));
        colorModels.add(new ColorModel("Plum", "#CC99FF"));
        colorModels.add(new ColorModel("White", "#FFFFFF"));
        Gson gson = new Gson();
        return gson.toJson(colorModels);
    }

    /**
     * the table color default list.
     * @return the colors as string.
     */
    private String getTableDefaultColors() {
        // Five light shades, built on every call and serialized the same way as the font defaults.
        ArrayList<ColorModel> colorModels = new ArrayList<>();
        colorModels.add(new ColorModel("Athens Gray", "#F4F5F7"));
        colorModels.add(new ColorModel("Fair Pink", "#FFEBE5"));
        colorModels.add(new ColorModel("Scandal", "#E3FCEF"));
        colorModels.add(new ColorModel("Pattens Blue", "#DEEBFF"));
        colorModels.add(new ColorModel("Early Dawn", "#FFFAE5"));
        Gson gson = new Gson();
        return gson.toJson(colorModels);

    }
}
