/*
 * Process-wide holder for networking and preferences. initialize must run with a Context before
 * getService, getRetrofit or the preference methods are used, since they return or dereference
 * fields that setContext fills. setContext builds an OkHttp client whose interceptor stamps every
 * request with a time token, wraps it in Retrofit with Gson conversion against API_URL, and opens
 * the private "chh_pref" preferences. The instance is created eagerly and shared, so a later
 * setContext replaces the client, service and preferences for all callers.
 */
package com.calsatia.chinhuaheng.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Connector {

    private static String TAG = "Connector";

    /**
     * Must end with '/', because Retrofit resolves relative paths against it and generateMediaUrl
     * appends paths without a leading slash.
     */
    public static String API_URL = "https://goldshop.example/";

    public static String PHONE_NUMBER = "";

    private static Connector ourInstance = new Connector();
    private Context mContext;
    private Retrofit mRetrofit;
    private API mService;

    private Drawable tempGraph;
    private SharedPreferences preferences;

    public static Connector getInstance() {
        return ourInstance;
    }

    private Connector() {
    }

    /**
     * Each call rebuilds the whole client stack, so any service obtained earlier keeps pointing at
     * the old Retrofit instance.
     */
    public void setContext(Context context) {
        this.mContext = context;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new RetrofitInterceptor())
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        mService = mRetrofit.create(API.class);

        preferences = context.getSharedPreferences("chh_pref", Context.MODE_PRIVATE);

    }

    public static void initialize(Context context) {

        Connector.getInstance().setContext(context);

    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public API getService() {
        return mService;
    }

    /**
     * Only server-relative media paths are rewritten: "/media/a.jpg" drops its leading slash and
     * becomes API_URL + "media/a.jpg". Null, absolute URLs and any other paths come back
     * unchanged.
     */
    public String generateMediaUrl(String path) {
        if (path != null && path.startsWith("/media")) {
            return API_URL + path.substring(1);
        } else {
            return path;
        }
    }

    public void savePreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never saved, which callers use to mean that nothing is cached.
     */
    public String getPreference(String key) {
        return preferences.getString(key, null);
    }

    public Drawable getTempGraph() {
        return tempGraph;
    }

    /**
     * Held only in memory on the shared instance and not persisted, so it is lost when the process
     * ends.
     */
    public void setTempGraph(Drawable tempGraph) {
        this.tempGraph = tempGraph;
    }

    public class RetrofitInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // timestamp in seconds followed by a check digit built from its alternating digit sums
            String t = Long.toString(System.currentTimeMillis() / 1000);
            int token = 0;
            boolean add = false;
            // Digit signs alternate starting with minus. For t = "1700000000" the sum is -1 +7 -0
            // … = 6, so "_" becomes "17000000006". Math.abs keeps the check digit in 0–9 when the
            // sum is negative.
            for (int i = 0; i < t.length(); i++) {
                char digit = t.charAt(i);
                if (add) {
                    token += (digit - '0');
                } else {
                    token -= (digit - '0');
                }
                add = !add;
            }
            t += Math.abs(token) % 10;
            // The token is appended as query parameter "_" and leaves any existing parameters in
            // place.
            HttpUrl url = request.url().newBuilder().addQueryParameter("_", t).build();
            request = request.newBuilder().url(url).build();
            return chain.proceed(request);
        }
    }

}
