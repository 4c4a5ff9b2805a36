/*
 * Stand-in for the Unisound oral-evaluation SDK's error kinds (vendor library that cannot be had).
 */
package com.unisound.edu.oraleval.sdk.sep15;

public enum SDKError {
    AudioDevice, Unknown_word
}
