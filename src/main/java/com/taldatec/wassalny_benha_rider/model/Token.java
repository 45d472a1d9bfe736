package com.taldatec.wassalny_benha_rider.model;

/**
 * A device's messaging token, stored at Tokens/&lt;phone&gt;.
 */
public class Token {
    private String token;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
