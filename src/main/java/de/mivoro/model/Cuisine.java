/*
 * Holds one cuisine as two strings, an adjective form and a nominative form, which are set once in
 * the constructor and only read afterwards.
 */
package de.mivoro.model;

import java.io.Serializable;

public class Cuisine implements Serializable {

    private String adjective;
    private String nominative;

    public Cuisine(String adjective, String nominative) {
        this.adjective = adjective;
        this.nominative = nominative;
    }

    public String getAdjective() {
        return adjective;
    }

    public String getNominative() {
        return nominative;
    }
}
