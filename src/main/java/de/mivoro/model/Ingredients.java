/*
 * Wraps a list of Ingredient values and returns that same list object, typed as a Collection
 * rather than a List.
 */
package de.mivoro.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public class Ingredients implements Serializable {

    private List<Ingredient> ingredients;

    public Ingredients(List<Ingredient> ingredientList) {
        this.ingredients = ingredientList;
    }

    public Collection<Ingredient> getIngredients() {
        return ingredients;
    }
}
