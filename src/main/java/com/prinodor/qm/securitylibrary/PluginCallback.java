package com.prinodor.qm.securitylibrary;

/**
 * Gets the replies of the security service, each as one {@link ReadData}.
 */
public interface PluginCallback {

    /**
     * This is the only path; the interface has no failure callback.
     */
    void onSuccess(ReadData data);
}
