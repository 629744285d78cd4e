package com.calvafen.mobile.consumer.predictspringapi.client;

/**
 * Model for holding common CalvaFen API items.
 */
public abstract class ApiModel {

    /**
     * @return true if the model holds all required values
     */
    public abstract boolean isValid();

    /**
     * True for no arguments; false as soon as any argument is null.
     */
    protected final boolean notNull(Object... objects) {
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return new com.google.gson.Gson().toJson(this);
    }

}
