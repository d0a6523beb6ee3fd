/*
 * Single-method callback that receives a result string, an ApiResponseStatus and an integer
 * response code together.
 */
package io.flier.interfaces;

import io.flier.model.external.ApiResponseStatus;

public interface OnAsyncRequestDone
{
    void AsyncRequestDone(String results, ApiResponseStatus status, int responseCode);
}
