package com.google.ads;

/**
 * Stand-in for the ad service's library, which can't be had here: an ad as the listener is told
 * of it.
 */
public interface Ad {
}
