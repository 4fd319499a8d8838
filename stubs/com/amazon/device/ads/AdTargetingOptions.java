package com.amazon.device.ads;

/** Stand-in for the Amazon mobile ads SDK's targeting options: the app sets none. */
public class AdTargetingOptions {
}
