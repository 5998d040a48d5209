/*
 * Declares a string-keyed preference store with typed put and get calls, removal, and two bulk
 * saves that write a whole login or activation record at once. Readers that take no default return
 * a fixed fallback: zero, false or an empty string.
 */
package app.data.prefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PrefsStore {
  void putInt(@NotNull String key, int value);

  void putBoolean(@NotNull String key, boolean value);

  void putLong(@NotNull String key, long value);

  void putString(@NotNull String key, @NotNull String value);

  /**
   * Never null: an absent key yields an empty string.
   */
  @NotNull
  String getStringOrEmpty(@NotNull String key);

  void remove(@NotNull String key);

  int getInt(@NotNull String key, int defaultValue);

  int getIntOrZero(@NotNull String key);

  long getLong(@NotNull String key);

  boolean getBoolean(@NotNull String key);

  @NotNull
  String getString(@NotNull String key, @Nullable String defaultValue);

  void saveLogin(int driverId, @NotNull String password, @NotNull String otp, @NotNull String mobileNumber, @NotNull String imeiNumber, int vehicleId, @NotNull String deviceIMEINumber, int schoolId, boolean isPassword);

  void saveActivation(@NotNull String activationKey, @NotNull String baseURL, @NotNull String senderId, @NotNull String serverName, @NotNull String ipAddress);
}
