/* Stand-in for the ad service's request for an ad; it asks for nothing. */
package com.google.ads;

public class AdRequest {
}
