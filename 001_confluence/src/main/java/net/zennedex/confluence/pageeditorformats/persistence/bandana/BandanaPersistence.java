/*
 * Wraps Confluence's Bandana key-value store in the global context, so each call sees the same
 * application-wide keys.
 */
package net.zennedex.confluence.pageeditorformats.persistence.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import net.zennedex.confluence.pageeditorformats.locator.AppLocator;

public class BandanaPersistence {

    public void setValue(String key, String value){
        AppLocator.getBandanaManager().setValue(new ConfluenceBandanaContext(), key, value);
    }

    public String getValue(String key){
        // String.valueOf turns a missing key's null into the text "null", so callers never receive
        // null here.
        return String.valueOf(AppLocator.getBandanaManager().getValue(new ConfluenceBandanaContext(), key));
    }

    public boolean existKey(String key){
        // Scans every global key, so the cost grows with the number of stored keys.
        for (String s : (Iterable<String>) AppLocator.getBandanaManager().getKeys(new ConfluenceBandanaContext())) {
            if (s.equals(key)) return true;
        }
        return false;
    }

}
