/*
 * Turns an authentication reply in JSON into a code and an optional data text. parse maps the
 * numeric "code" 0 to 4 onto SUCCESS and four named errors, and any other number onto EXCEPTION.
 * For example, {"code":3} gives UUID_ERROR with null data, and {"code":9,"data":"x"} gives
 * EXCEPTION with data "x".
 */
package games.h365.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse {
    private AuthenticationCode code;
    private String data;

    public AuthenticationResponse(AuthenticationCode code, String data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Throws JSONException when the text is not a JSON object or has no usable "code"; an unknown
     * number does not throw.
     */
    public static AuthenticationResponse parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        AuthenticationCode code;

        switch (jsonObject.getInt("code")) {
            case 0:
                code = AuthenticationCode.SUCCESS;
                break;
            case 1:
                code = AuthenticationCode.MERCHANT_ID_ERROR;
                break;
            case 2:
                code = AuthenticationCode.SERVICE_ID_ERROR;
                break;
            case 3:
                code = AuthenticationCode.UUID_ERROR;
                break;
            case 4:
                code = AuthenticationCode.SESSION_ERROR;
                break;
            default:
                code = AuthenticationCode.EXCEPTION;
                break;
        }

        // The null fallback keeps data null, not empty, when the reply has no "data" field.
        return new AuthenticationResponse(code, jsonObject.optString("data", null));
    }

    public AuthenticationCode getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public enum AuthenticationCode {
        SUCCESS, MERCHANT_ID_ERROR, SERVICE_ID_ERROR, UUID_ERROR, SESSION_ERROR, EXCEPTION
    }
}
