/*
 * Builds one Retrofit instance and caches it in a static field that every caller of the companion
 * shares. initRetrofit creates it on first use with a lenient Gson converter and an OkHttp client.
 * That client's interceptor stamps each request with the caller's timezone and a fixed project id
 * header. Later calls return the cached instance and ignore their arguments until reset clears the
 * field, after which the next initRetrofit builds it again.
 */
package network.api;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.GsonBuilder;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {
    public static final Companion Companion = new Companion(null);
  private static Retrofit retrofit;

  public static final class Companion {
      private Companion() {
    }

      /**
       * Public constructor that takes a marker argument it never reads and delegates to the
       * private one.
       */
      public Companion(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

      /**
       * Reads may wait up to two minutes and connecting up to 60 seconds; the timezone is fixed
       * into the interceptor, so it changes only when the client is rebuilt.
       */
      private OkHttpClient buildOkHttpClient(String timezone) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.readTimeout(2L, TimeUnit.MINUTES);
        okHttpClientBuilder.connectTimeout(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.addInterceptor(new TimezoneInterceptor(timezone));
        return okHttpClientBuilder.build();
    }

    /** Adds the user's timezone and the project id as headers to every request. */
    public static final class TimezoneInterceptor implements Interceptor {
          private final String userTimezone;

          public TimezoneInterceptor(String timezone) {
            this.userTimezone = timezone;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            Intrinsics.checkParameterIsNotNull(chain, "chain");
            Request original = chain.request();
            Headers.Builder headerBuilder = original.headers().newBuilder();
              // add appends rather than replaces, so a request that already carries either header
              // sends it twice.
              headerBuilder.add("UserTimezone", this.userTimezone);
              headerBuilder.add("ProjectId", "40");
              Headers requestHeaders = headerBuilder.build();
              Request.Builder requestBuilder = original.newBuilder();
              requestBuilder.headers(requestHeaders);
              return chain.proceed(requestBuilder.build());
        }
    }

      public final Retrofit initRetrofit(String timezone, String baseUrl) {
        Intrinsics.checkParameterIsNotNull(baseUrl, "baseUrl");
        // Only the first call after start or after reset builds; a later call with another baseUrl
        // or timezone still gets the first instance.
        if (getRetrofit() == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Lenient mode lets Gson accept malformed JSON that strict parsing would reject.
            gsonBuilder.setLenient();
              retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
            retrofitBuilder.client(buildOkHttpClient(timezone));
              setRetrofit(retrofitBuilder.build());
        }
        Retrofit retrofit = getRetrofit();
        if (retrofit != null) {
            return retrofit;
        }
        // Reached only if the field is still null after the build step, and throws
        // NullPointerException.
        Intrinsics.throwNpe();
          throw null;
    }

      /**
       * Clearing the field is the only way to make initRetrofit apply a new timezone or base URL.
       */
      public final void reset() {
        setRetrofit(null);
    }
  }

  /** The Companion's reset, reachable from Kotlin callers as ApiClient.reset(). */
  public static final void reset() {
    Companion.reset();
  }

  public static final Retrofit getRetrofit() {
    return retrofit;
  }

  public static final void setRetrofit(Retrofit value) {
    retrofit = value;
  }
}
