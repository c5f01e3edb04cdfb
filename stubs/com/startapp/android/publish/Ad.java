package com.startapp.android.publish;

/**
 * Stand-in for the StartApp ad SDK's ad handle, which is not served here.
 */
public class Ad {
}
