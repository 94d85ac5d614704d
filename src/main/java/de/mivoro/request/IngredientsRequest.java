/*
 * GET of ingredients whose names start with the given text. The text passes through
 * StringUtils.urlEncode before it is placed in the startsWith query parameter.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.Ingredients;
import de.mivoro.util.StringUtils;

public class IngredientsRequest extends BaseRequest<Ingredients> {

    public IngredientsRequest(CharSequence ingredientName, Response.Listener<Ingredients> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, String.format("ingredients?startsWith=%s", StringUtils.urlEncode(ingredientName)), Ingredients.class, listener, errorListener);
    }
}
