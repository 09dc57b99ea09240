/*
 * Boxed Long fields let a missing count be told apart from a count of zero.
 */
package com.wellaren.model.forum;

/**
 * A forum's counts; a count the server did not give is null.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
