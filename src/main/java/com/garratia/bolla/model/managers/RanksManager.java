/*
 * Chooses the ranks backend from Constants.isParse and returns it as a RanksManagerInterface,
 * creating each implementation on first use and reusing it. Rank lists come back through
 * GetRanksManagerCallback. RanksManagerCallback has the same shape without a payload. In the
 * server implementation a result is one of onSuccess or onFail, followed by onComplete.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Rank;

import java.util.List;

public class RanksManager {

    static RanksManagerParse parseRanksManager;
    static RanksManagerServer serverRanksManager;

    public static RanksManagerInterface getInstance() {
        RanksManagerInterface interf;
        if (Constants.isParse) {
            if (parseRanksManager == null)
                parseRanksManager = new RanksManagerParse();
            interf = parseRanksManager;
        }
        else
        {
            if(serverRanksManager==null)
                serverRanksManager = new RanksManagerServer();
            interf=serverRanksManager;
        }
        return interf;
    }

    public interface RanksManagerInterface
    {
        void getRanksTournament(Context mContext, int tournamentId, GetRanksManagerCallback getRanksManagerCallback);
    }
    public interface GetRanksManagerCallback
    {
        void onSuccess(List<Rank> listRanks);
        void onFail(String errorMessage);
        void onComplete();
    }
    public interface RanksManagerCallback
    {
        void onSuccess();
        void onFail(String errorMessage);
        void onComplete();
    }
}
