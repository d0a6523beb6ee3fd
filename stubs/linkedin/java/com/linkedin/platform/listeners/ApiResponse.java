// Stand-in for the LinkedIn Mobile SDK's ApiResponse: the answer to an API call.
package com.linkedin.platform.listeners;

/**
 * The status code and body of an API answer.
 */
public class ApiResponse
{
    private final int statusCode;
    private final String responseData;

    public ApiResponse(int statusCode, String responseData)
    {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getResponseDataAsString()
    {
        return responseData;
    }
}
