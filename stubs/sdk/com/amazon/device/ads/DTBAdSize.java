// Stand-in for Amazon Publisher Services (com.amazon.device.ads): the size and slot of a bid
// request; an interstitial counts as 320x480.
package com.amazon.device.ads;

public class DTBAdSize {
    final int width;
    final int height;
    final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    public static final class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUUID) {
            super(320, 480, slotUUID);
        }
    }

    public static final class DTBVideo extends DTBAdSize {
        public DTBVideo(int playerWidth, int playerHeight, String slotUUID) {
            super(playerWidth, playerHeight, slotUUID);
        }
    }
}
