/*
 * Adds to BaseResponse the Schedule list under JSON key "schedules"; the field starts as an empty
 * list and the getter returns it.
 */
package com.garratia.bolla.model.Responses;

import com.google.gson.annotations.SerializedName;
import com.garratia.bolla.model.datastructures.Schedule;

import java.util.ArrayList;

public class GetSchedulesResponse extends BaseResponse {

    @SerializedName("schedules")
    private ArrayList<Schedule> list = new ArrayList<>();

    public ArrayList<Schedule> getListSchedules() {
        return list;
    }
}
