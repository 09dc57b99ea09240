/*
 * Ties a forum's fixed id and its server url to what ForumManager loads for it. Each feature check
 * is false until a config has been loaded. Any flag value other than exactly "1", such as "0",
 * "true" or null, also reads as false.
 */
package com.wellaren.model.forum;

/**
 * One forum of the app: its server, its config once loaded, and its user while signed in.
 */
public final class ForumModule {
    public final long id;
    public String url;
    public ForumConfig config;
    public ForumUser user;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean isMessageEnabled() {
        return config != null && "1".equals(config.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return config != null && "1".equals(config.conversationEnabled);
    }

    public boolean isPeopleDisabled() {
        return config != null && "1".equals(config.peopleDisabled);
    }
}
