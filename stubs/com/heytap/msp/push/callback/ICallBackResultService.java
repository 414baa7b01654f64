package com.heytap.msp.push.callback;

/**
 * Stand-in for the OPPO push SDK's register callback: code 0 is success.
 */
public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
