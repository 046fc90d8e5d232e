package com.elrorio.inet.mft.transport.web.common;

/**
 * The outcome of a web request shown to the user: the resource key of a success or an error
 * message and the parameters of that message. A result without an error is a success.
 */
public class ResponseResult {
    private String key;
    private Object[] params = new Object[0];
    private boolean error;

    public void setSuccessKey(String key, Object... params) {
        set(key, params, false);
    }

    public void setErrorKey(String key, Object... params) {
        set(key, params, true);
    }

    public String getKey() {
        return key;
    }

    public Object[] getParams() {
        return params;
    }

    public boolean isError() {
        return error;
    }

    public boolean isSuccess() {
        return !error;
    }

    private void set(String key, Object[] params, boolean error) {
        this.key = key;
        this.params = params != null ? params : new Object[0];
        this.error = error;
    }
}
