/*
 * POSTs a proposed change to a restaurant's data with id, type, notice and sourceEmail parameters.
 * ErrorListener maps the notice and sourceEmail field names to messages for error 42201.
 */
package de.mivoro.request;

import com.android.volley.Request;
import com.android.volley.Response;

import de.mivoro.model.UpdateProposal;

public class UpdateProposalRequest extends BaseRequest<UpdateProposal> {

    public UpdateProposalRequest(long restaurantId, UpdateProposal.Type type, String notice, String email, Response.Listener<UpdateProposal> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.POST, "restaurantUpdateProposals", UpdateProposal.class, listener, errorListener);
        addParam("restaurantId", restaurantId);
        addParam("type", type);
        addParam("notice", notice);
        addParam("sourceEmail", email);
    }
}
