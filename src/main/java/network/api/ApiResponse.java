package network.api;

import g.b.c.x.a;
import g.b.c.x.c;

import k.e0.f_2;

public final class ApiResponse<T> {
  @a
  @c("DATA")
  public T data;
  @a
  @c("RESULT")
  private String result;

  @a
  @c("LICENSE")
  private String license;

  @a
  @c("MSG")
  public String msg = "";

  @a
  @c("title")
  public String title = "";

  @a
  @c("updatetext")
  public String updateText = "";

  @a
  @c("exittext")
  public String exitText = "";

  public final String getLicense() {
      return license;
  }

  public final String getResult() {
      return result;
  }

  /**
   * A null result counts as failure. Otherwise success depends only on comparing the result with
   * "SUCCESS".
   */
  public final boolean isSuccess() {
        String str = result;
        if (str != null) {
            return f_2.c(str, "SUCCESS", true);
        }
        return false;
    }
}
