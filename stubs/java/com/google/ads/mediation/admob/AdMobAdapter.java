package com.google.ads.mediation.admob;

/**
 * Stand-in for the ads SDK's adapter class, which only names whose network extras an AdRequest
 * carries.
 */
public class AdMobAdapter {
}
