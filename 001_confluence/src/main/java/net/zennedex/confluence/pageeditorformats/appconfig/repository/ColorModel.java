package net.zennedex.confluence.pageeditorformats.appconfig.repository;

/**
 * a named color of a palette, written as {"name": ..., "value": ...}.
 */
public class ColorModel {
    /**
     * Set once here; the class has no getters or setters, so only field-level serialisation reads
     * these.
     */
    private final String name;
    private final String value;

    public ColorModel(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
