package com.lenovo.lasf.util;

/**
 * An ASR failure: its response code, the service that failed (when known), and a message for
 * the rcn field.
 */
public class MyASRException extends Exception {

    private final String resposneCode;
    private String serviceName;
    private String errorMessage4RCN;

    public MyASRException(String resposneCode, String message) {
        super(message);
        this.resposneCode = resposneCode;
    }

    public String getResposneCode() {
        return resposneCode;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getErrorMessage4RCN() {
        return errorMessage4RCN;
    }

    public void setErrorMessage4RCN(String errorMessage4RCN) {
        this.errorMessage4RCN = errorMessage4RCN;
    }
}
