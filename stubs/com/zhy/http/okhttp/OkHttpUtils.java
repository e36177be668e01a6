package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Replacement for the okhttputils library (not served): posts a string with the real okhttp3
 * and answers the callback on the main thread. A null media type posts plain text.
 */
public class OkHttpUtils {
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType PLAIN_TEXT = MediaType.parse("text/plain;charset=utf-8");

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static class PostStringBuilder {
        private String url;
        private String content;
        private MediaType mediaType;

        public PostStringBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostStringBuilder content(String content) {
            this.content = content;
            return this;
        }

        public PostStringBuilder mediaType(MediaType mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public RequestCall build() {
            RequestBody body = RequestBody.create(content, mediaType == null ? PLAIN_TEXT : mediaType);
            return new RequestCall(client.newCall(new Request.Builder().url(url).post(body).build()));
        }
    }

    public static class RequestCall {
        private final Call call;

        RequestCall(Call call) {
            this.call = call;
        }

        /**
         * Every answer carries id 0, where the library passes the id set on its builder.
         */
        public void execute(StringCallback callback) {
            Handler main = new Handler(Looper.getMainLooper());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> callback.onError(call, null, e, 0));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String text = response.body().string();
                        if (response.isSuccessful()) {
                            main.post(() -> callback.onResponse(text, 0));
                        } else {
                            main.post(() -> callback.onError(call, response, new IOException("HTTP " + response.code()), 0));
                        }
                    } catch (IOException e) {
                        main.post(() -> callback.onError(call, response, e, 0));
                    }
                }
            });
        }
    }
}
