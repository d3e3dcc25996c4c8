/*
 * Serves as the implementation RanksManager.getInstance returns when Constants.isParse is set;
 * getRanksTournament takes no action and calls no callback.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

public class RanksManagerParse implements RanksManager.RanksManagerInterface {
    @Override
    public void getRanksTournament(Context mContext, int tournamentId, RanksManager.GetRanksManagerCallback getRanksManagerCallback) {

    }
}
