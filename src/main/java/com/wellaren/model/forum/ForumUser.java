/*
 * The signed-in member that loadUser reads; avatarUrl may be null.
 */
package com.wellaren.model.forum;

public final class ForumUser {
    public long userId;
    public String userName;
    public String avatarUrl;
}
