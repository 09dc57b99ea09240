/*
 * Immutable result holder; on a failed call, data may still carry the parsed error body, and
 * message may be null.
 */
package com.wellaren.service.forum;

/**
 * What a forum server call gave: its data, or the server's message when it failed.
 */
public final class ServiceResult<T> {
    public final boolean success;
    public final T data;
    public final String message;

    public ServiceResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }
}
