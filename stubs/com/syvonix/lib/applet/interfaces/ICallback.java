/*
 * Stand-in for the applet runtime's callback that answers an applet API call.
 */
package com.syvonix.lib.applet.interfaces;

import org.json.JSONObject;

public interface ICallback {
    void onSuccess(JSONObject result);

    void onFail();

    void onFail(JSONObject result);
}
