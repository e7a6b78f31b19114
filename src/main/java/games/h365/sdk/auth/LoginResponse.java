/*
 * Reads a login reply in JSON the same way as AuthenticationResponse, but with three codes: 0
 * gives SUCCESS, 1 gives FAILURE and any other number gives EXCEPTION. For example, {"code":1}
 * gives FAILURE with null data.
 */
package games.h365.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse {
    private LoginCode code;
    private String data;

    public LoginResponse(LoginCode code, String data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Throws JSONException for text that is not an object or lacks a usable "code".
     */
    public static LoginResponse parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        LoginCode code;

        switch (jsonObject.getInt("code")) {
            case 0:
                code = LoginCode.SUCCESS;
                break;
            case 1:
                code = LoginCode.FAILURE;
                break;
            default:
                code = LoginCode.EXCEPTION;
                break;
        }

        // A missing "data" field stays null rather than becoming an empty text.
        return new LoginResponse(code, jsonObject.optString("data", null));
    }

    public LoginCode getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public enum LoginCode {
        SUCCESS, FAILURE, EXCEPTION
    }
}
