/*
 * Requests a captcha from the register endpoint through the shared HTTP client and hands the token
 * header and the decoded image to one listener. load only enqueues the call. The reply is handled
 * off the main thread, and both outcomes are posted back through the activity's runOnUiThread, so
 * the listener runs on the UI thread.
 */
package net.elrenix.user.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import net.elrenix.common.http.ApiClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a captcha image and the token that goes with it from the sign-up server; the listener
 * hears of it on the main thread.
 */
public class CaptchaLoader {

    public interface CaptchaListener {
        void onLoaded(String token, Bitmap captchaBitmap);

        void onError(String msg);
    }

    private final Activity activity;
    /**
     * Read on the callback thread when the reply arrives and not null-checked, so it must be set
     * before load is called.
     */
    private CaptchaListener listener;

    private CaptchaLoader(Activity activity) {
        this.activity = activity;
    }

    public static CaptchaLoader create(Activity activity) {
        return new CaptchaLoader(activity);
    }

    public void setListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void load() {
        Request request = new Request.Builder().url("https://" + ApiClient.HOST + "/register/captcha").build();
        ApiClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(() -> listener.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The header and image are taken before close, because the body stream can't be
                // read once the response is closed.
                String token = response.header("token");
                Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                response.close();
                // A non-2xx status, a missing token header or a body that doesn't decode as an
                // image each go to onError with the code, e.g. "captcha error: HTTP 500".
                if (!response.isSuccessful() || token == null || bitmap == null) {
                    activity.runOnUiThread(() -> listener.onError("captcha error: HTTP " + response.code()));
                } else {
                    activity.runOnUiThread(() -> listener.onLoaded(token, bitmap));
                }
            }
        });
    }

    /** A new captcha, with a new token. */
    public void refresh() {
        load();
    }
}
