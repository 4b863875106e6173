package net.youmi.android;

/**
 * Stand-in for the Youmi SDK's AdListener: the answers of an AdView's ad request.
 */
public interface AdListener {
    void onConnectFailed();

    void onReceiveAd();
}
