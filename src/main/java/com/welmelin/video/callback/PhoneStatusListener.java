package com.welmelin.video.callback;

/**
 * Told of the call's progress: the status (PhoneStatus.PHONE_*), the action that led to it
 * (PhoneStatus.ACTION_*) and the peer's uid; the call's type changing; its seconds since pickup.
 */
public interface PhoneStatusListener {
    void PhoneStatusChanged(int status, int action, String uid);

    void phoneTypeChage();

    void settime(int seconds);

    /**
     * Local and remote views swap roles; only views care.
     */
    default void switchView() {
    }
}
