/*
 * Carries one space's id, key, name and search switch, copied from a Confluence Space when the
 * object is built, plus a logo URL that stays null until setLogoUrl is called; with field access,
 * JAXB reads and writes the private fields directly rather than going through the getters.
 */
package net.zennedex.confluence.searchHighlighter.ao.spaces;

import com.atlassian.confluence.spaces.Space;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A space with its search switch, as the settings and the admin UI show it.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SpaceFilterDTO {
    private long id;
    private String key;
    private String name;
    private boolean searchEnabled;
    private String logoUrl;

    public SpaceFilterDTO(Space space, boolean searchEnabled) {
        this.id = space.getId();
        this.key = space.getKey();
        this.name = space.getName();
        this.searchEnabled = searchEnabled;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    public String getKey() {
        return key;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    /**
     * The only setter: the constructor leaves logoUrl unset, so a caller that wants a logo adds it
     * after building the object.
     */
    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
