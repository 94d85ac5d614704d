package de.mivoro.model;

import java.io.Serializable;

/**
 * A single ingredient, known by its name.
 */
public class Ingredient implements Serializable {

    private String name;

    public Ingredient(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
