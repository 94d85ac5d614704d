/*
 * POSTs username and password as request parameters to "login" and parses the reply into a User.
 * The BaseRequest headers are still added.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.User;

public class LoginRequest extends BaseRequest<User> {

    public LoginRequest(String username, String password, Response.Listener<User> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "login", User.class, listener, errorListener);
        addParam("username", username);
        addParam("password", password);
    }
}
