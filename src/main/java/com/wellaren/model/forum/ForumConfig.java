/*
 * Holds the server's feature flags as raw strings; a flag the server omitted stays null and counts
 * as off.
 */
package com.wellaren.model.forum;

/**
 * A forum's settings as its server gives them: each flag is "1" when on.
 */
public final class ForumConfig {
    public String signUpAllowed;
    public String guestMemberList;
    public String guestSearch;
    public String messageEnabled;
    public String conversationEnabled;
    public String peopleDisabled;
}
