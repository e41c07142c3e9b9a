package com.talmetec;

public interface OverlayListener {
    void onAdClick(AdClick click);
    void onAdShown();
    void onAdClosed();
    void onEvent(Request request);
    boolean isClosable();
}
