package com.fentadex.sdk.listener;

import org.json.JSONObject;

/**
 * Callbacks of HttpClient.postAsync, called on its request thread. Only onSuccess must be written.
 */
public abstract class HttpListener {

    /**
     * The answer's status was "0".
     */
    public abstract void onSuccess(JSONObject data);

    /**
     * The server refused the request, or handling its answer failed.
     */
    public void onError(Exception exception, boolean onPostExecute) {
    }

    /**
     * The request itself failed.
     */
    public void onHttpError(Exception exception) {
    }

    /**
     * The raw answer, before it is read.
     */
    public void onHttpSuccess(String result) {
    }
}
