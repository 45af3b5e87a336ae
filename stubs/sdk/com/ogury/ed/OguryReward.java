// Stand-in for the Ogury SDK (com.ogury): the reward of an opt-in video; it carries nothing here.
package com.ogury.ed;

public final class OguryReward {
}
