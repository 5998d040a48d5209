package network.api;

import java.util.concurrent.TimeUnit;

import k.z.d.g_2;
import k.z.d.i_2;

import m.a0;
import m.d0;
import m.f0;
import m.w;
import m.x;

import p.u;

/**
 * Holds a single shared Retrofit instance. Every caller gets the same client until reset() clears
 * it.
 */
public final class ApiClient {
    public static final Companion Companion = new Companion(null);
  private static u retrofit;

  public static final class Companion {
      private Companion() {
    }

      public Companion(g_2 defaultConstructorMarker) {
        this();
    }

      /**
       * Every request sent through this client passes through TimezoneInterceptor. The timezone is
       * fixed when the client is built.
       */
      private a0 buildOkHttpClient(String timezone) {
        a0.a okHttpClientBuilder = new a0.a();
        okHttpClientBuilder.b(2L, TimeUnit.MINUTES);
        okHttpClientBuilder.a(60L, TimeUnit.SECONDS);
        okHttpClientBuilder.a(new TimezoneInterceptor(timezone));
        return okHttpClientBuilder.a();
    }

    /** Adds the user's timezone and the project id as headers to every request. */
    public static final class TimezoneInterceptor implements x {
          private final String userTimezone;

          public TimezoneInterceptor(String timezone) {
            this.userTimezone = timezone;
        }

        @Override
        public f0 a(x.a chain) {
            i_2.b(chain, "chain");
            d0 original = chain.g();
            w.a headerBuilder = original.h().i();
              headerBuilder.b("UserTimezone", this.userTimezone);
              // The project id is the same fixed value on every request.
              headerBuilder.b("ProjectId", "40");
              w requestHeaders = headerBuilder.a();
              d0.a requestBuilder = original.g();
              requestBuilder.a(requestHeaders);
              return chain.a(requestBuilder.a());
        }
    }

      public final u initRetrofit(String timezone, String baseUrl) {
        i_2.b(baseUrl, "baseUrl");
        // Builds only when nothing is cached. Once an instance exists, the timezone and baseUrl of
        // later calls are ignored until reset().
        if (getRetrofit() == null) {
            u.b retrofitBuilder = new u.b();
            retrofitBuilder.a(baseUrl);
            g.b.c.g_2 gsonBuilder = new g.b.c.g_2();
            gsonBuilder.b();
              retrofitBuilder.a(p.z.a.a.a(gsonBuilder.a()));
            retrofitBuilder.a(buildOkHttpClient(timezone));
              setRetrofit(retrofitBuilder.a());
        }
        u retrofit = getRetrofit();
        if (retrofit != null) {
            return retrofit;
        }
        i_2.a();
          throw null;
    }

      /**
       * After this, the next initRetrofit call builds a new client from its own arguments.
       */
      public final void reset() {
        setRetrofit(null);
    }
  }

  public static final u getRetrofit() {
    return retrofit;
  }

  public static final void setRetrofit(u uVar) {
    retrofit = uVar;
  }
}
