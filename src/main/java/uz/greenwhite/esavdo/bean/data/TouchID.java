/*
 * Pairs a login with a password and converts the pair to and from a JSON string with the keys
 * "login" and "password".
 */
package uz.greenwhite.esavdo.bean.data;

import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchID {

  public final String login;
  public final String password;

  public TouchID(String login, String password) {
    this.login = login;
    this.password = password;
  }

  public static String stringify(TouchID v) {
    // Returns an empty string if JSONObject.put throws, after printing the stack trace.
    String result = "";
    try {
      result = new JSONObject()
          .put("login", v.login)
          .put("password", v.password).toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return result;
  }

  @Nullable
  public static TouchID parse(String json) {
    // Returns null when the text is not valid JSON or lacks either key, since getString throws
    // JSONException for a missing key.
    TouchID result = null;
    try {
      JSONObject o = new JSONObject(json);

      result = new TouchID(
          o.getString("login"),
          o.getString("password")
      );
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return result;
  }
}
