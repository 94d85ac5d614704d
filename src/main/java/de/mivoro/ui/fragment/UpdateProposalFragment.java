/*
 * Lets the user propose a deletion or an update for one restaurant. The restaurant is passed as a
 * serializable argument from newInstance and is read back in onCreateView, which also binds the
 * form widgets. The send menu action then combines its id with the spinner's type, the message and
 * the e-mail into one UpdateProposalRequest on the app's Volley queue. Success closes the hosting
 * activity, while failure re-enables sending.
 */
package de.mivoro.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.mivoro.App;
import de.mivoro.R;
import de.mivoro.model.Restaurant;
import de.mivoro.model.UpdateProposal;
import de.mivoro.request.ErrorListener;
import de.mivoro.request.UpdateProposalRequest;

public class UpdateProposalFragment extends BaseFragment {
    private static final String ARG_RESTAURANT = "restaurant";
    @InjectView(R.id.message)
    EditText mMessage;
    @InjectView(R.id.email)
    EditText mEmail;
    @InjectView(R.id.spinner)
    Spinner mSpinner;
    private Restaurant mRestaurant;

    public static UpdateProposalFragment newInstance(final Restaurant restaurant) {
        final UpdateProposalFragment instance = new UpdateProposalFragment();

        final Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_RESTAURANT, restaurant);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.update_proposal, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.action_send:
                showLoadingIndicator();
                // Disabling the send item stops a second request from being sent while this one is
                // pending; only the error path enables it again.
                item.setEnabled(false);
                App.getRequestQueue().add(new UpdateProposalRequest(mRestaurant.getId(), getType(),
                        mMessage.getText().toString(), mEmail.getText().toString(), new Response.Listener<UpdateProposal>() {
                    @Override
                    public void onResponse(final UpdateProposal updateProposal) {
                        // A successful proposal closes the whole screen, unless it was left already.
                        hideLoadingIndicator();
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }, new ErrorListener(getActivity()) {
                    @Override
                    public void onErrorResponse(final VolleyError volleyError) {
                        // The inherited ErrorListener handles the error first, and then the form
                        // is unlocked for another attempt.
                        super.onErrorResponse(volleyError);
                        hideLoadingIndicator();
                        item.setEnabled(true);
                    }
                }));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The restaurant is read here from the argument stored by newInstance, before any send
        // action can use it.
        mRestaurant = (Restaurant) getArguments().get(ARG_RESTAURANT);

        final View view = inflater.inflate(R.layout.fragment_update_proposal, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    public UpdateProposal.Type getType() {
        final UpdateProposal.Type type;

        // The selected item id picks the type: 0 gives DELETE, while 1 and any other id, such as
        // 2, give UPDATE.
        switch ((int) mSpinner.getSelectedItemId()) {
            case 0:
                type = UpdateProposal.Type.DELETE;
                break;

            case 1:
            default:
                type = UpdateProposal.Type.UPDATE;
                break;
        }

        return type;
    }

    @Override
    public boolean isAuthorizationRequired() {
        return false;
    }
}
