// Stands in for the pub/sub client's error object (PubNub 3 PubnubError-shaped).
package com.c.a;

public class v {
    v() {
    }
}
