/*
 * Picks the in-app-purchase backend from Constants.isParse and hands callers an IAPInterface,
 * creating each backend object on first request and reusing it afterwards. The server
 * implementation uses IAPCallback as one onSuccess or onFail followed by onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;

public class InAppPurchaseManager {

    /**
     * Cached per backend, so each call rereads Constants.isParse and a change to the flag switches
     * the returned object without discarding the other one.
     */
    static InAPPPurchaseParse parseTournamentManager;
    static InAPPPurchaseServer serverTournamentManager;

    public static IAPInterface getInstance() {
        IAPInterface interf;
        if (Constants.isParse) {
            if (parseTournamentManager == null)
                parseTournamentManager = new InAPPPurchaseParse();
            interf = parseTournamentManager;
        } else {
            if (serverTournamentManager == null)
                serverTournamentManager = new InAPPPurchaseServer();
            interf = serverTournamentManager;
        }
        return interf;
    }

    public interface IAPInterface {
        void updateIAP(boolean enableIAP, Context mContext, IAPCallback callback);
        void getIAP(Context mContext, IAPCallback callback);
    }

    public interface IAPCallback {
        void onSuccess(boolean enableIAP);

        void onFail(String massage);

        void onComplete();
    }
}
