package com.pelnotia.gamebox.base.http;

import g.d0;

/**
 * Converts a d0 into an ApiResponse.
 */
public interface ResponseParser {

    ApiResponse parse(d0 response);
}
