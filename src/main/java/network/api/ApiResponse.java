/*
 * Generic envelope that Gson fills from the server's keys, with the payload in data and the status
 * and message text beside it.
 */
package network.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import kotlin.text.StringsKt;

public final class ApiResponse<T> {
  @Expose
  @SerializedName("DATA")
  public T data;
  @Expose
  @SerializedName("RESULT")
  private String result;

  @Expose
  @SerializedName("LICENSE")
  private String license;

  @Expose
  @SerializedName("MSG")
  public String msg = "";

  @Expose
  @SerializedName("title")
  public String title = "";

  @Expose
  @SerializedName("updatetext")
  public String updateText = "";

  @Expose
  @SerializedName("exittext")
  public String exitText = "";

  public final String getLicense() {
      return license;
  }

  public final String getResult() {
      return result;
  }

  /**
   * The match ignores case, so "success" or "Success" also count, and a missing RESULT gives
   * false.
   */
  public final boolean isSuccess() {
        String str = result;
        if (str != null) {
            return StringsKt.equals(str, "SUCCESS", true);
        }
        return false;
    }
}
