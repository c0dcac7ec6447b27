package com.pelnotia.gamebox.base.http;

import okhttp3.Response;

/**
 * Converts a Response into an ApiResponse.
 */
public interface ResponseParser {

    ApiResponse parse(Response response);
}
