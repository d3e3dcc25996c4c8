/*
 * Implements the team interface with empty methods: each call returns without doing anything and
 * never invokes its callback.
 */
package com.garratia.bolla.model.managers;

import android.content.Context;

import com.garratia.bolla.model.datastructures.Team;

public class TeamManagerParse implements TeamManager.TeamManagerInterface
{
    @Override
    public void getTeams(Context context, TeamManager.GetTeamManagerCallback getTeamManagerCallback)
    {
    }

    @Override
    public void addTeam(Context context, Team team, TeamManager.AddTeamManagerCallback addTeamManagerCallback)
    {
    }

    @Override
    public void editTeam(Context context, Team team, TeamManager.EditTeamManagerCallback editTeamManagerCallback) {

    }

    @Override
    public void deleteTeam(Context context, Team team, TeamManager.DeleteTeamManagerCallback deleteTeamManagerCallback) {

    }
}
