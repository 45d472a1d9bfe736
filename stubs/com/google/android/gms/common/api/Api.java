// Stand-in: replaces com.google.android.gms.common.api.Api; a token naming an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}
