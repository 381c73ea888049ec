package com.cydelor.shop.server.response;

import com.google.gson.JsonElement;

/**
 * The server's envelope: a code (304 = unchanged since the timestamp sent), the payload and the
 * server's timestamp of it. The payload may be a JSON text or JSON itself; getData gives its text.
 */
public class BaseResponse {
    private int code;
    private JsonElement data;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
