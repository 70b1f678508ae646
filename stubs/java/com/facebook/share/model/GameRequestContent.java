// Stand-in for the Facebook SDK (served only as an AAR): what a game request dialog sends.
package com.facebook.share.model;

public final class GameRequestContent {
    /**
     * Only APP_NON_USERS exists here, whereas the SDK also has APP_USERS.
     */
    public enum Filters {
        APP_NON_USERS
    }

    private final String m_message;
    private final String m_title;
    private final Filters m_filters;

    private GameRequestContent(Builder builder) {
        m_message = builder.m_message;
        m_title = builder.m_title;
        m_filters = builder.m_filters;
    }

    public String getMessage() {
        return m_message;
    }

    public String getTitle() {
        return m_title;
    }

    public Filters getFilters() {
        return m_filters;
    }

    public static class Builder {
        private String m_message;
        private String m_title;
        private Filters m_filters;

        public Builder setMessage(String message) {
            m_message = message;
            return this;
        }

        public Builder setTitle(String title) {
            m_title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            m_filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
