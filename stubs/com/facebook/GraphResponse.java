// Stand-in for Facebook's SDK (com.facebook.GraphResponse): how a Graph request ended.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    /** null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }
}
