// Stand-in for the Facebook SDK (served only as an AAR): the result of a share.
package com.facebook.share;

public interface Sharer {
    /**
     * There is no getPostId here, unlike the SDK's Sharer.Result.
     */
    final class Result {
        private final String m_postId;

        public Result(String postId) {
            m_postId = postId;
        }

        @Override
        public String toString() {
            return "Sharer.Result{postId=" + m_postId + "}";
        }
    }
}
