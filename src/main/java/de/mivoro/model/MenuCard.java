/*
 * Holds a restaurant id and the menu sections that belong to it.
 */
package de.mivoro.model;

import java.util.ArrayList;
import java.util.List;

public class MenuCard {

    private long restaurantId;

    private List<MenuCardSection> sections;

    public MenuCard(long restaurantId, List<MenuCardSection> sections) {
        this.restaurantId = restaurantId;
        this.sections = sections;
    }

    public long getRestaurantId() {
        return restaurantId;
    }

    public List<MenuCardSection> getSections() {
        return sections;
    }

    /**
     * Builds a new list of only those sections whose entries are non-null and non-empty, keeping
     * the original order. It returns null, not an empty list, when sections is null. A null
     * element inside sections makes the loop throw.
     */
    public List<MenuCardSection> getFilteredSections() {
        List<MenuCardSection> ret = null;

        if (sections != null) {
            ret = new ArrayList<MenuCardSection>();

            for (MenuCardSection section : sections) {
                if (section.getEntries() != null && !section.getEntries().isEmpty()) {
                    ret.add(section);
                }
            }
        }

        return ret;
    }
}
