/*
 * Declares a single query by which an implementing type reports whether it requires authorization.
 */
package de.mivoro.ui.fragment;

public interface Authorizable {

    boolean isAuthorizationRequired();

}
