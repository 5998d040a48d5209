/*
 * Declares the access points for the app's three shared services: the network API, the local
 * database and the preference store.
 */
package app.service.locator;

import com.welratec.btrackdriver.data.roomdatabase.AppDatabase;

import network.api.ApiService;
import app.data.prefs.PrefsStore;

import org.jetbrains.annotations.NotNull;

public interface ServiceLocator {
  @NotNull
  ApiService getApiService();

  @NotNull
  AppDatabase getDatabase();

  @NotNull
  PrefsStore getPrefsStore();
}
