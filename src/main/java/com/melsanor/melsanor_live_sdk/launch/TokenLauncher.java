/*
 * Holds the token and session id from a successful authentication as an auth result whose mode the
 * constructor sets to INNER_TOKEN; neither value changes afterward.
 */
package com.melsanor.melsanor_live_sdk.launch;

public class TokenLauncher extends AuthResult {

    private String sessionId;

    private String token;

    public TokenLauncher(String token, String sessionId) {
        this.token = token;
        this.sessionId = sessionId;
        setMode(LauncherMode.INNER_TOKEN);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
