/*
 * GET of the user's favorite ingredients, parsed into an Ingredients object and passed to the
 * listener.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.Ingredients;

public class FavoriteIngredientsRequest extends BaseRequest<Ingredients> {

    public FavoriteIngredientsRequest(Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "user/favoriteIngredients", Ingredients.class, listener, errorListener);
    }
}
