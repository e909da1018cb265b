package com.jirbo.adcolony;

/** Stand-in for the reward of an AdColony video (part of the AdColony stand-in). */
public class AdColonyV4VCReward {

    private final boolean success;
    private final String name;
    private final int amount;

    AdColonyV4VCReward(boolean success, String name, int amount) {
        this.success = success;
        this.name = name;
        this.amount = amount;
    }

    public boolean success() {
        return success;
    }

    @Override
    public String toString() {
        return (success ? "success " : "failure ") + amount + " " + name;
    }
}
