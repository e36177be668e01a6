package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Replacement for the okhttputils library (not served): the answer to a request, on the main thread.
 * onError gets the response when the server answered with an error status, else null.
 */
public abstract class StringCallback {
    /**
     * The library's onError has no Response parameter.
     */
    public abstract void onError(Call call, Response response, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
