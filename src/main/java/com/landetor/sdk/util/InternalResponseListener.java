/*
 * Turns a raw HTTP string response into a JSON callback: the body is parsed into a JSONObject and
 * handed on with the error flag and the Command given at construction, which stays null with the
 * no-argument constructor.
 */
package com.landetor.sdk.util;

import com.landetor.sdk.L;
import com.landetor.sdk.protocol.commands.Command;
import com.landetor.sdk.util.net.HTTPAsyncTask;
import com.landetor.sdk.util.net.HTTPListener;

import org.json.JSONObject;

public abstract class InternalResponseListener implements HTTPListener
{
    private static final String TAG = "GOW.IRL";

    public abstract void OnResponse(Command command, boolean error, JSONObject response);

    private Command command = null;

    public InternalResponseListener()
    {
    }

    public InternalResponseListener(Command command)
    {
        this.command = command;
    }

    @Override
    public void OnResponse(HTTPAsyncTask task, boolean error, String response) {
        try{
            JSONObject jsonResponse = null;
            try{
                jsonResponse = new JSONObject(response);
            }catch (Exception e){
                L.e(TAG, "RESPONSE PARSE ERROR: "+response);
                e.printStackTrace();
            }
            // The error flag passes through unchanged, so a body that fails to parse arrives as
            // error false with a null JSONObject.
            OnResponse(command, error, jsonResponse);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
