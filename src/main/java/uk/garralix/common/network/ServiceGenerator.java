/*
 * Builds Retrofit service proxies from one shared Gson-converting builder and one shared OkHttp
 * builder with timeouts. The one-argument form passes no headers. The two-argument form copies the
 * client, may add an interceptor that stamps the given headers on each request, adds BASIC
 * logging, and hands the client to the shared Retrofit builder before creating the proxy. The base
 * URL is whatever that static builder holds at call time.
 */
package uk.garralix.common.network;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import uk.garralix.common.common.Constant;

/**
 * Builds Retrofit services for the host from Constant.getHttpsHost(). One static OkHttp builder
 * and one Retrofit builder are shared by every call; each call adds its interceptors to a copy.
 */
public class ServiceGenerator {
    /**
     * Every service is built from a copy of this builder, so a setting made here reaches every
     * later createService call.
     */
    private static OkHttpClient.Builder httpClient =
            new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS);

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(Constant.getHttpsHost())
                    .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

   public static <S> S createService(
           Class<S> serviceClass, final HashMap<String, String> headers) {


    new CookieManager().setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Each service gets its own copy of the shared builder, so its interceptors stay its own.
        OkHttpClient.Builder client = httpClient.build().newBuilder();
        // A null or empty map adds no header interceptor.
        if (headers != null && !headers.isEmpty()) {
            client.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder();

                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        // header() replaces any value already set under that name rather than
                        // adding a second one.
                        requestBuilder.header(entry.getKey(), entry.getValue());
                    }

                    requestBuilder.method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }


        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added after the header interceptor, it sees the final headers; BASIC logs only request
        // and response lines.
        client.addInterceptor(logging);

        // client() mutates the shared builder, so each call replaces the client of the previous
        // one there.
        Retrofit retrofit = builder.client(client.build()).build();
        return retrofit.create(serviceClass);
    }

}
