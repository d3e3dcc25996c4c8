/*
 * Feeds a list of teams into a ListView, with a section header above a local team at position 0
 * and above the first system team found, plus swipe actions that open an edit or delete flow for
 * local teams. Rows read from filterTeam, which starts as the same list object as teamsList and
 * becomes a separate list once setFilter runs. Edit and delete clicks carry the row position in
 * the button tag. The edit path stores that position in editedTeamPosition before building the
 * dialog, which reads it back. Both flows change the lists in memory first and then ask
 * TeamManager to persist the change.
 */
package com.garratia.bolla.view.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Team;
import com.garratia.bolla.model.managers.TeamManager;
import com.garratia.bolla.view.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class TeamSelectAdapter extends BaseAdapter {

    /**
     * Position of the first system team met by getView since the last notifyDataSetChanged, or -1
     * while none has been met; getView shows the system header only at this position.
     */
    private int systemTeamsHeaderPosition = -1;
    private LayoutInflater inflater;
    /**
     * teamsList holds every team, and filterTeam is what the rows show. They are the same object
     * until setFilter replaces filterTeam, which deleteTeam checks so it does not remove a team
     * twice from one list.
     */
    private List<Team> teamsList, filterTeam;
    private Context context;
    private Dialog editTeamDialog;
    private View.OnClickListener editTeamClickListener;
    private View.OnClickListener deleteTeamClickListener;
    /**
     * Row index into filterTeam chosen by the last edit click; read by setUpEditDialog and again
     * by the dialog's accept button.
     */
    private int editedTeamPosition;

    public TeamSelectAdapter(List<Team> teamsList, Context context) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filterTeam = teamsList;
        this.teamsList = teamsList;
        this.context = context;

        //region edit click listener
        editTeamClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final ImageView editButton = (ImageView) view;
                final int pos = (Integer) editButton.getTag();

                // Must be set before setUpEditDialog runs, since that method fills the name field
                // from this position.
                editedTeamPosition = pos;

                    /* Setup the Edit Dialog */
                setUpEditDialog();
                editTeamDialog.show();
            }
        };
        //endregion

        //region delete click listener
        deleteTeamClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final ImageView deleteButton = (ImageView) view;
                final int pos = (Integer) deleteButton.getTag();

                // Nothing changes yet; deletion happens only after the confirm dialog's positive
                // button.
                setUpConfirmDeleteDialog(pos);
            }
        };
        //endregion
    }


    @Override
    public int getCount() {
        return filterTeam.size();
    }

    @Override
    public Team getItem(int position) {
        return filterTeam.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TeamListHolder holder;
        // First use of a row view: look up its children once, attach the shared listeners and
        // fonts, and keep them in a holder tag so recycled views skip this work.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_team_select, parent, false);
            holder = new TeamListHolder();
            holder.teamName = (TextView) convertView.findViewById(R.id.team_name);
            holder.checkSelectTeam = (ImageView) convertView.findViewById(R.id.check_team);
            holder.editTeam = (ImageView) convertView.findViewById(R.id.img_edit_team);
            holder.deleteTeam = (ImageView) convertView.findViewById(R.id.img_delete_team);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.cell_team_select_swipe);
            holder.header = (TextView) convertView.findViewById(R.id.cell_team_select_separator);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.select_team_cell_headerLayout);

            holder.editTeam.setOnClickListener(editTeamClickListener);
            holder.deleteTeam.setOnClickListener(deleteTeamClickListener);

            String fontRegular = "Roboto-Regular.ttf";
            Helper.setFontTypeTextView(context, holder.teamName, fontRegular);
            Helper.setFontTypeTextView(context, holder.header, fontRegular);
            convertView.setTag(holder);
        } else {
            holder = (TeamListHolder) convertView.getTag();
        }

        // Tags are refreshed on every bind because a recycled view may last have shown another
        // position.
        holder.editTeam.setTag(position);
        holder.deleteTeam.setTag(position);
        // Hidden by default so a recycled header row does not keep its header; the checks below
        // turn it back on where needed.
        holder.headerLayout.setVisibility(View.GONE);

        Team team;
        team = getItem(position);
        // Example: if filterTeam is [local A, local B, system C], row 0 gets the local header and
        // row 2 the system header; if row 0 is a system team, only the system header shows there.
        if (position == 0 && !team.getIsSystemTeam()) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.header.setText(context.getResources().getString(R.string.local_teams_separator));
        }
        // The first system row bound after a reset claims the system header position.
        if (systemTeamsHeaderPosition == -1 && team.getIsSystemTeam()) {
            systemTeamsHeaderPosition = position;
        }
        if (position == systemTeamsHeaderPosition && team.getIsSystemTeam()) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            holder.header.setText(context.getResources().getString(R.string.system_teams_separator));
        }
        /* System Team -> Swipe disable */
        if (team.getIsSystemTeam()) {
            holder.swipeLayout.setSwipeEnabled(false);
        } else {
            holder.swipeLayout.setSwipeEnabled(true);
        }

        holder.teamName.setText(team.getTeamName());
        return convertView;
    }

    /**
     * Rebuilds filterTeam from teamsList with a case-insensitive substring match, so an empty
     * string keeps every team; for example "ar" matches both "Arsenal" and "Barca". The result is
     * always a new list, separate from teamsList.
     */
    public void setFilter(String filterteamStr) {
        filterTeam = new ArrayList<>();
        List<Team> matchingTeams = new ArrayList<>();
        for (Team team : teamsList) {
            if (team.getTeamName().toLowerCase().contains(filterteamStr.toLowerCase().toString())) {
                matchingTeams.add(team);
            }
        }
        filterTeam = matchingTeams;
        notifyDataSetChanged();
    }


    /**
     * Builds a fresh dialog on each edit click from the player-edit layout, retitled for teams,
     * with its field prefilled with the name of the team at editedTeamPosition.
     */
    private void setUpEditDialog() {
        editTeamDialog = new Dialog(context);
        editTeamDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editTeamDialog.setContentView(R.layout.custom_dialog_edit_player);

        final EditText playerNameEdit = (EditText) editTeamDialog.findViewById(R.id.edit_player_name);
        playerNameEdit.setHint("Enter Team Name");
        playerNameEdit.setText(getItem(editedTeamPosition).getTeamName());

        TextView header = (TextView) editTeamDialog.findViewById(R.id.edit_player_title);
        header.setText("Edit Team");

        editTeamDialog.findViewById(R.id.btn_deny_confirmation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.hideKeyboard(context, v.getRootView());
                editTeamDialog.dismiss();
            }
        });
        editTeamDialog.findViewById(R.id.btn_accept_confirmation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty name is rejected; a name made of spaces passes.
                if (playerNameEdit.getText().toString().equals("")) {
                    Toast.makeText(context, "please enter the team name", Toast.LENGTH_SHORT).show();
                } else {

                    Log.d("tester", "new value = " + playerNameEdit.getText());
                    final Team team = getItem(editedTeamPosition);
                    // Renames the Team object in place, so teamsList and filterTeam both show the
                    // new name at once, before the server call.
                    team.setTeamName(playerNameEdit.getText().toString());
                    notifyDataSetChanged();
                    MainActivity.hideKeyboard(context, v.getRootView());
                    editTeamDialog.dismiss();

                    // The dialog is already dismissed when the request goes out; a failure shows a
                    // toast and the local rename stays.
                    editTeam(team);

                }
            }
        });
        editTeamDialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });
    }

    /**
     * Every data change clears systemTeamsHeaderPosition so the next getView pass finds the first
     * system row again, for example after a filter or delete moves it.
     */
    @Override
    public void notifyDataSetChanged() {
        /* systemTeamsHeaderPosition must be set to -1 to invoke the check of
         * if it has reached the system teams position and set it properly */
        systemTeamsHeaderPosition = -1;
        super.notifyDataSetChanged();
    }

    //region REST Methods
    private void editTeam(Team team) {
        TeamManager.getInstance().editTeam(context, team, new TeamManager.EditTeamManagerCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes the team from memory and refreshes before asking TeamManager to delete it; a failed
     * request shows a toast and the team stays out of the list.
     */
    private void deleteTeam(int position) {
        Team team = getItem(position);
        teamsList.remove(team);
        // After setFilter the two lists differ, so the team is also dropped from the shown list;
        // before that, one remove covers both.
        if (filterTeam != teamsList) {
            filterTeam.remove(team);
        }
        this.notifyDataSetChanged();

        TeamManager.getInstance().deleteTeam(context, team, new TeamManager.DeleteTeamManagerCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for confirmation; only the positive button deletes, using the position captured when
     * this dialog was built.
     */
    private void setUpConfirmDeleteDialog(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        deleteTeam(position);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.are_u_sure_you_want_to_delete))
                .setPositiveButton(context.getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(context.getResources().getString(R.string.cancel).toUpperCase(), dialogClickListener)
                .show();
    }

    private class TeamListHolder {
        TextView teamName;
        ImageView checkSelectTeam, deleteTeam, editTeam;
        SwipeLayout swipeLayout;
        TextView header;
        LinearLayout headerLayout;
    }

}
