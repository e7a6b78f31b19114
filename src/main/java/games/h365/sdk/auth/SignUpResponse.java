/*
 * Turns a sign-up reply body into a response code plus optional data and message strings. parse
 * throws JSONException unless the body is a JSON object with an integer "code". A missing "data"
 * or "message" just becomes null.
 */
package games.h365.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpResponse {
    private SignUpCode code;
    private String data;
    private String message;

    public SignUpResponse(SignUpCode code, String data, String message) {
        this.code = code;
        this.data = data;
        this.message = message;
    }

    /**
     * Code mapping: 0 gives SUCCESS, 1 gives ACCOUNT_ERROR and 2 gives SIGN_UP_ERROR. Any other
     * number, for example 5 or -1, gives EXCEPTION.
     */
    public static SignUpResponse parse(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        SignUpCode code;

        switch (jsonObject.getInt("code")) {
            case 0:
                code = SignUpCode.SUCCESS;
                break;
            case 1:
                code = SignUpCode.ACCOUNT_ERROR;
                break;
            case 2:
                code = SignUpCode.SIGN_UP_ERROR;
                break;
            default:
                code = SignUpCode.EXCEPTION;
                break;
        }
        String data = parseData(jsonObject);
        String message = parseMessage(jsonObject);

        return new SignUpResponse(code, data, message);
    }

    /**
     * Swallows the JSONException so that a missing "data" field yields null instead of failing the
     * whole parse. A non-string value such as a number is returned as its text.
     */
    private static String parseData(JSONObject jsonObject) {
        String data = null;
        try {
            data = jsonObject.getString("data");
        } catch (JSONException e) {
        }
        return data;
    }

    private static String parseMessage(JSONObject jsonObject) {
        String message = null;
        try {
            message = jsonObject.getString("message");
        } catch (JSONException e) {
        }
        return message;
    }

    public SignUpCode getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * EXCEPTION stands for every numeric code that parse does not recognise.
     */
    public enum SignUpCode {
        SUCCESS, ACCOUNT_ERROR, SIGN_UP_ERROR, EXCEPTION
    }
}
