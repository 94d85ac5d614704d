/*
 * Groups a menu card section's name and description with its list of entries, all set once in the
 * constructor and read through getters.
 */
package de.mivoro.model;

import java.io.Serializable;
import java.util.List;

/**
 * One named section of a menu card with its dishes.
 */
public class MenuCardSection implements Serializable {

    private String name;
    private String description;
    private List<MenuCardSectionEntry> entries;

    public MenuCardSection(String name, String description, List<MenuCardSectionEntry> entries) {
        this.name = name;
        this.description = description;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the very list the constructor received, so the caller and whoever built the section
     * share it.
     */
    public List<MenuCardSectionEntry> getEntries() {
        return entries;
    }
}
