package com.jirbo.adcolony;

/** Stand-in for AdColony's reward listener (part of the AdColony stand-in). */
public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
