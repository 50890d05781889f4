// Stand-in for Google's consent SDK (part of an ad service, not available here): the stored choice.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
