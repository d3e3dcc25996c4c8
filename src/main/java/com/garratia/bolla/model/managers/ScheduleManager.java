/*
 * Chooses the schedule backend from Constants.isParse and returns it as a
 * ScheduleManagerInterface, creating each implementation on first use and reusing it. The
 * interface reads a tournament's schedules with page and search arguments and reports a list
 * through GetScheduleManagerCallback. It also saves a list of schedules and reports through
 * ScheduleManagerCallback. Both callbacks end with the same onFail and onComplete pair.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleManager {

    static ScheduleManagerParse parseScheduleManager;
    static ScheduleManagerServer serverScheduleManager;


    /**
     * Each call rereads Constants.isParse, so the returned backend follows the flag's current
     * value.
     */
    public static ScheduleManagerInterface getInstance()
    {
        ScheduleManagerInterface interf;
        if(Constants.isParse) {
            if (parseScheduleManager == null)
                parseScheduleManager = new ScheduleManagerParse();
            interf = parseScheduleManager;
        }
        else
        {
            if(serverScheduleManager==null)
                serverScheduleManager = new ScheduleManagerServer();
            interf=serverScheduleManager;
        }
        return interf;
    }

    public interface ScheduleManagerInterface
    {
        void getSchedulesTournament(Context mContext, int tournamentId, int pageNnumber, String strQuery, boolean isSearch, boolean isEliminationsPhase, GetScheduleManagerCallback getScheduleManagerCallback);
        void saveSchedulesTournament(Context mContext,int tourmentId,boolean isEliminationsPhase,ArrayList<Schedule> scheduleList,ScheduleManagerCallback saveScheduleManagerCallback);
    }
    public interface GetScheduleManagerCallback
    {
        void onSuccess(List<Schedule> listSchedules);
        void onFail(String errorMessage);
        void onComplete();
    }
    public interface ScheduleManagerCallback
    {
        void onSuccess();
        void onFail(String errorMessage);
        void onComplete();
    }
}
