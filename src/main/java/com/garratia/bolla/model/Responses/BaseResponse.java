/*
 * Gson maps the common keys of every server reply into these fields; the response subclasses add
 * their own payload fields on top, so one parsed object gives both the envelope and the data.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server answer: "status" is "ok" on success; otherwise "code" and
 * "message" tell what failed.
 */
public class BaseResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
