// Stand-in for Facebook's SDK (com.facebook.share.Sharer): what a successful share gives.
package com.facebook.share;

public interface Sharer {
    /**
     * Empty in this stub, where the SDK's Result gives the post id through getPostId.
     */
    final class Result {
    }
}
