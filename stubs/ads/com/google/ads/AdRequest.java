package com.google.ads;

/**
 * Stand-in for the ad service's library: a request for an ad. No ad service is asked.
 */
public class AdRequest {
	public enum ErrorCode {
	}
}
