package com.online.translator.common.server;

/**
 * One name and value pair of a server call's query.
 */
public class EPServerParameter {

    private final String key;
    private final String value;

    /**
     * Immutable. EPServerInterface.buildUrl leaves out a pair whose value is empty, as its test
     * shows.
     */
    public EPServerParameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
