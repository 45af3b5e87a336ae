// Stand-in for the Unity Ads SDK (com.unity3d.ads): told on the main looper how UnityAds.initialize
// ended. Added for the Unity init action.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(String message);
}
