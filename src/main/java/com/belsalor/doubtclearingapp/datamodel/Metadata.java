/*
 * Immutable pair of a parameter id and name, both strings and fixed at construction.
 */
package com.belsalor.doubtclearingapp.datamodel;

public class Metadata {
    private String paramId;
    private String paramName;

    public Metadata(String paramId, String paramName) {
        this.paramId = paramId;
        this.paramName = paramName;
    }

    public String getParamId() {
        return paramId;
    }

    public String getParamName() {
        return paramName;
    }
}
