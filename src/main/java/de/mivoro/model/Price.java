package de.mivoro.model;

import java.io.Serializable;

/**
 * A price of a dish; prices sort ascending by value, so the cheapest comes first.
 */
public class Price implements Serializable, Comparable<Price> {

    private double value;

    public Price(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int compareTo(Price another) {
        return Double.compare(value, another.value);
    }
}
