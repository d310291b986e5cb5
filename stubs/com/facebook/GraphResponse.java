// Stands in for the Facebook Graph response.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
