package com.vungle.publisher;

/** Stand-in for Vungle's ad settings (part of the VunglePub stand-in). */
public class AdConfig {

    boolean incentivized;
    String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        this.incentivizedUserId = userId;
    }
}
