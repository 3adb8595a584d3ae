/*
 * Declares a login-session contract: session id, status and error code readers, message lookup by
 * code, credential submission, reset and logout.
 */
package com.nordetra.api.ctwifi;

public interface AuthCallback {

    public abstract String getSessionId();

    public abstract int getStatus();

    public abstract int getErrorCode();

    public abstract String getMessage(int messageCode);

    public abstract int submit(String username, String password, String sessionId);

    public abstract void reset();

    public abstract void logout();

}
