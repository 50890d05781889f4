// Stand-in for Google Play services' common API (not available here): names an API a client uses.
package com.google.android.gms.common.api;

public final class Api {
}
