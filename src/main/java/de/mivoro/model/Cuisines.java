/*
 * Wraps a list of Cuisine values and returns that same list object, typed only as a Collection.
 */
package de.mivoro.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class Cuisines implements Serializable {

    private List<Cuisine> cuisines;

    public Cuisines(List<Cuisine> cuisines) {
        this.cuisines = cuisines;
    }

    public Collection<Cuisine> getCuisines() {
        return cuisines;
    }
}
