// Stand-in for the QuickBlox chat SDK (paged request builder).
package com.quickblox.core.request;

/**
 * No paging setters here, unlike the SDK's builder.
 */
public class QBPagedRequestBuilder {
}
