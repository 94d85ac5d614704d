/*
 * Adds or removes a menu card entry in the user's favorite dishes. Add POSTs the id as the
 * menuCardEntryId parameter to the collection path. Delete sends DELETE to that path with the id
 * appended. Both declare Void as result type.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

public class FavoriteDishesRequest {

    public static class Add extends BaseRequest<Void> {

        public Add(int menuCardEntryId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, "user/favoriteDishes", Void.class, listener, errorListener);
            addParam("menuCardEntryId", menuCardEntryId);
        }
    }

    public static class Delete extends BaseRequest<Void> {

        public Delete(int menuCardEntryId, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
            // For example, menuCardEntryId 7 gives "user/favoriteDishes/7".
            super(Request.Method.DELETE, String.format("user/favoriteDishes/%d", menuCardEntryId), Void.class,
                    listener, errorListener);
        }
    }

}
