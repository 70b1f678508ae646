// Stand-in for the Facebook SDK (served only as an AAR): a link to share.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only the URL is held here, unlike the SDK's link content, which also takes a quote and a
 * hashtag.
 */
public final class ShareLinkContent {
    private final Uri m_contentUrl;

    private ShareLinkContent(Builder builder) {
        m_contentUrl = builder.m_contentUrl;
    }

    public Uri getContentUrl() {
        return m_contentUrl;
    }

    public static class Builder {
        private Uri m_contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            m_contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
