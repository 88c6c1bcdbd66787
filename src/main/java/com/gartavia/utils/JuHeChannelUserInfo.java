package com.gartavia.utils;

/** The channel's account, as the channel login answers it. */
public class JuHeChannelUserInfo {
    private final String juHe_uid;
    private final String juHe_token;

    public JuHeChannelUserInfo(String uid, String token) {
        juHe_uid = uid;
        juHe_token = token;
    }

    public String getJuHe_uid() {
        return juHe_uid;
    }

    public String getJuHe_token() {
        return juHe_token;
    }
}
