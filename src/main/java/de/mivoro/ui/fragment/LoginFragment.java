package de.mivoro.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.User;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.LoginRequest;
import de.mivoro.ui.view.AppCrouton;
import de.mivoro.util.AppPreferences;

/**
 * Logs the user in with username and password. On success the user is saved, which tells the
 * drawer, and the host returns to the first section; a failure shows the error listener's message.
 */
public class LoginFragment extends BaseFragment implements Response.Listener<User> {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private EditText mUsername;
    private EditText mPassword;
    private Button mLoginButton;

    public static LoginFragment newInstance(int sectionNumber) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        mUsername = (EditText) v.findViewById(R.id.login_username);
        mPassword = (EditText) v.findViewById(R.id.login_password);
        mLoginButton = (Button) v.findViewById(R.id.login_button);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // "Done" on the keyboard submits as well.
        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    /**
     * Refuses empty fields before any request; otherwise locks the form until the answer arrives.
     */
    private void login() {
        String username = mUsername.getText().toString();
        String password = mPassword.getText().toString();

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            new AppCrouton(getActivity(), getString(R.string.login_error_empty)).show();
            return;
        }

        setUiEnabled(false);
        showLoadingIndicator();

        App.getRequestQueue().add(new LoginRequest(username, password, this, new ErrorListener(getActivity()) {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Wrong credentials are shown by the base listener.
                super.onErrorResponse(volleyError);
                hideLoadingIndicator();
                setUiEnabled(true);
            }
        }));
    }

    @Override
    public void onResponse(User user) {
        hideLoadingIndicator();
        // Saved even if the user has left this screen meanwhile; the login did happen.
        AppPreferences.getInstance(App.getInstance()).saveUser(user);

        if (isAdded()) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
            ((NavigationFragment.NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected(0);
        }
    }

    private void setUiEnabled(boolean enabled) {
        mUsername.setEnabled(enabled);
        mPassword.setEnabled(enabled);
        mLoginButton.setEnabled(enabled);
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }
}
