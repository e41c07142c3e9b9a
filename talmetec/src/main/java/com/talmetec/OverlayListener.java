package com.talmetec;

public interface OverlayListener {
    void onError(AdClick adClick);
    void onAdShown();
    void onAdClosed();
    void onEvent(Request request);
    boolean isClosable();
}
