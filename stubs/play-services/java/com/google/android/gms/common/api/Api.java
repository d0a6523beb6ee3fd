// Stand-in for Google Play services' Api (play-services-base): one API a client is built with.
package com.google.android.gms.common.api;

/**
 * One API that a GoogleApiClient is built with.
 */
public final class Api
{
}
