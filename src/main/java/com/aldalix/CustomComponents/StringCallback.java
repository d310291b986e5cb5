/*
 * Single-method interface that callers implement to receive one String value.
 */
package com.aldalix.CustomComponents;

/** Receives one String result, for example the path of a picked image. */
public interface StringCallback {
    void onResult(String value);
}
