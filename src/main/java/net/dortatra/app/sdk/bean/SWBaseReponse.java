package net.dortatra.app.sdk.bean;

/**
 * The cloud's reply envelope {code, message, result}; result keeps the JSON text of the payload.
 */
public class SWBaseReponse {
    /**
     * A reply without a code reads 0, since the field is a primitive int.
     */
    private int code;
    private String message;
    /**
     * Left unparsed; each caller maps it to the type it expects.
     */
    private String result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
