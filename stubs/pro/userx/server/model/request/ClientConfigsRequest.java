/*
 * Stand-in for the analytics SDK's client-config request body (not served): the body that the
 * settings download posts. The stand-in server reads none of it, so it carries no fields.
 */
package pro.userx.server.model.request;

import android.content.Context;

public class ClientConfigsRequest {

    public ClientConfigsRequest(Context context) {
    }
}
