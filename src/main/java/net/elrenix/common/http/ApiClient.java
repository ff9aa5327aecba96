package net.elrenix.common.http;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttpClient. The system property {@code elrenix.api} (a base address such as
 * http://127.0.0.1:8080) sends the requests for {@link #HOST} to that server instead.
 */
public class ApiClient {

    public static final String HOST = "api.app.example";

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String base = System.getProperty("elrenix.api");
                if (base != null && request.url().host().equals(HOST)) {
                    HttpUrl to = HttpUrl.get(base);
                    HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return client;
    }
}
