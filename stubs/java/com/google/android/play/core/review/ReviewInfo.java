// Stand-in for Play In-App Review (play review library, served only as an AAR): a grant to launch one review flow.
package com.google.android.play.core.review;

public class ReviewInfo {
    private final int m_number;

    ReviewInfo(int number) {
        m_number = number;
    }

    @Override
    public String toString() {
        return "ReviewInfo{request=" + m_number + "}";
    }
}
