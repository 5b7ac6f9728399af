/*
 * Carries an integer tag and optional text through EventBus; the tag constants mark logout and
 * login-success events.
 */
package com.peldario.base.core.base;

/**
 * Eventbus的Event信息对象
 */
public class EventMessage {
    public static final int TAG_LOGOUT = 16;
    public static final int TAG_LOGIN_SUCCESS = 17;

    public int tag;
    public String message;

    public EventMessage(int tag) {
        // Defaults the message to an empty string rather than null.
        this(tag, "");
    }

    public EventMessage(int tag, String message) {
        this.tag = tag;
        this.message = message;
    }
}
