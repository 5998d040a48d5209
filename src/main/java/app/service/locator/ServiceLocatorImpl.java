/*
 * Supplies the app's services through one lazily created locator. The preference store and
 * database come from their own shared instances. The API service is built fresh on each call from
 * the base URL and time zone currently stored in preferences, so a change saved by activation
 * takes effect on the next call.
 */
package app.service.locator;

import network.api.ApiClient;
import network.api.ApiService;
import app.data.prefs.PrefsStore;
import app.data.prefs.SharedPrefsStore;

import com.welratec.btrackdriver.data.roomdatabase.AppDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ServiceLocatorImpl implements ServiceLocator {
  @Nullable
  private static ServiceLocator instance;
  public static final ServiceLocatorImpl.Companion Companion = new ServiceLocatorImpl.Companion(null);

  @NotNull
  @Override
  public PrefsStore getPrefsStore() {
    return SharedPrefsStore.Companion.getInstance();
  }

  @NotNull
  @Override
  public AppDatabase getDatabase() {
    return AppDatabase.companion.getDatabase();
  }

  @NotNull
  @Override
  public ApiService getApiService() {
    // An unset time zone comes back as "" here, because getString turns a null default into an
    // empty string.
    String userTimeZone = SharedPrefsStore.Companion.getInstance().getString("userTimeZone", null);
    // Before activation has stored baseurl, the fixed default URL is used.
    String baseUrl = SharedPrefsStore.Companion.getInstance().getString("baseurl", "http://www.tracking-server.example/");
    // initRetrofit is called anew on every getApiService call, with the values read just above.
    return ApiClient.Companion.initRetrofit(userTimeZone, baseUrl).create(ApiService.class);
  }

  /** The Companion's instance, reachable from Kotlin callers as ServiceLocatorImpl.getInstance(). */
  @NotNull
  public static final ServiceLocator getInstance() {
    return Companion.getInstance();
  }

  public static final class Companion {
    @NotNull
    public final ServiceLocator getInstance() {
      // Created on the first call and reused afterwards.
      if (ServiceLocatorImpl.instance == null) {
        ServiceLocatorImpl.instance = new ServiceLocatorImpl();
      }

      ServiceLocator locator = ServiceLocatorImpl.instance;
      if (locator == null) {
        Intrinsics.throwNpe();
      }

      return locator;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
