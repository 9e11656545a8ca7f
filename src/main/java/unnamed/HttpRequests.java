/*
 * Sends JSON bodies to the server at the base-url setting through one shared OkHttp client. post
 * blocks and parses the answer into the given type. request runs post on an IO thread, with the
 * request object supplying both the path and the body, and hands the result to a callback on the
 * main thread.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ThreadUtils;
import com.garmelio.base.http.IRequestApi;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** JSON posts to the IM server at the base-url setting. */
public final class HttpRequests {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** Posts body to the path; blocks. */
    public static <T> T post(String path, Object body, Type type) throws IOException {
        Request request = new Request.Builder()
                .url(AppSettings.getInstance().getBaseUrl() + "/" + path)
                .post(RequestBody.create(GsonHelper.getGson().toJson(body), JSON))
                .build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status becomes an IOException such as HTTP 500, and the response is closed
            // either way.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return GsonHelper.getGson().fromJson(response.body().string(), type);
        }
    }

    /** The answer reaches callback on the main thread while owner lives. */
    public static <T> void request(LifecycleOwner owner, IRequestApi api, HttpResultCallback<T> callback) {
        // The result type is read from the callback's generic superclass, so callback must be an
        // anonymous subclass such as new HttpResultCallback<HttpData<X>>(listener) { }; the
        // superclass of a plain instance is Object, and the cast throws.
        Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<T>() {
            @Override
            public T doInBackground() throws Throwable {
                return post(api.getApi(), api, type);
            }

            @Override
            public void onSuccess(T result) {
                // Answers that arrive after owner is destroyed are dropped.
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    callback.onSucceed(result);
                }
            }

            @Override
            public void onFail(Throwable t) {
                if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    // A Throwable that is not an Exception is wrapped in one.
                    callback.onFail(t instanceof Exception ? (Exception) t : new Exception(t));
                }
            }
        });
    }
}
