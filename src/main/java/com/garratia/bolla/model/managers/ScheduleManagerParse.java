/*
 * Supplies the Parse branch of ScheduleManagerInterface, returned by ScheduleManager.getInstance
 * when Constants.isParse is set. Both methods return at once without touching their arguments or
 * calling any callback, so onSuccess, onFail and onComplete are never invoked from here.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.datastructures.Schedule;

import java.util.ArrayList;

public class ScheduleManagerParse implements ScheduleManager.ScheduleManagerInterface{
    @Override
    public void getSchedulesTournament(Context mContext, int tournamentId, int pageNnumber, String strQuery, boolean isSearch, boolean isEliminationsPhase, ScheduleManager.GetScheduleManagerCallback getScheduleManagerCallback) {

    }

    @Override
    public void saveSchedulesTournament(Context mContext, int tourmentId, boolean isEliminationsPhase, ArrayList<Schedule> scheduleList, ScheduleManager.ScheduleManagerCallback saveScheduleManagerCallback) {

    }
}
