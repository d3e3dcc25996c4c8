/*
 * Shows a standings table, one Rank per row, with its counts written as text. The row number is
 * position plus one, so the list must already be sorted in rank order. The columns depend on the
 * screen orientation at bind time. Landscape shows wins, draws, losses, goals for and goals
 * against and hides goal difference, while portrait does the reverse.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.datastructures.Rank;

import java.util.List;

public class RankListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Rank> ranksList;
    private Context mContext;


    public RankListAdapter(List<Rank> ranks, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ranksList = ranks;
        mContext = context;
    }

    @Override
    public int getCount() {
        return ranksList.size();
    }

    @Override
    public Rank getItem(int position) {
        return ranksList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views for one standings row and is stored as the row's tag for reuse.
     */
    private class rankListHolder
    {
        TextView indexRow;
        TextView playerName;
        TextView teamName;
        TextView countPlayedMatch;
        TextView countGoalDifference;
        TextView countPoints;
        TextView winCountTxt;
        TextView drawCountTxt;
        TextView lossCountTxt;
        TextView goalsForCountTxt;
        TextView goalsAgainstCountTxt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        rankListHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_rank_list, parent, false);
            holder = new rankListHolder();

            holder.indexRow = (TextView) convertView.findViewById(R.id.rank_index_row);
            holder.playerName = (TextView) convertView.findViewById(R.id.rank_player_name);
            holder.teamName = (TextView) convertView.findViewById(R.id.rank_team_name);
            holder.countPlayedMatch = (TextView) convertView.findViewById(R.id.rank_played_matches);
            holder.countGoalDifference = (TextView) convertView.findViewById(R.id.rank_goal_difference);
            holder.countPoints = (TextView) convertView.findViewById(R.id.rank_points);

            holder.winCountTxt = (TextView) convertView.findViewById(R.id.txt_rank_w);
            holder.drawCountTxt = (TextView) convertView.findViewById(R.id.txt_rank_d);
            holder.lossCountTxt = (TextView) convertView.findViewById(R.id.txt_rank_l);
            holder.goalsForCountTxt = (TextView) convertView.findViewById(R.id.txt_rank_gf);
            holder.goalsAgainstCountTxt = (TextView) convertView.findViewById(R.id.txt_rank_ga);
            convertView.setTag(holder);

        } else {
            holder = (rankListHolder) convertView.getTag();
        }
        Rank rank = getItem(position);
        // The rank shown is the position plus one, so position 0 displays "1". Appending "" turns
        // each int into text, because setText with a bare int would be taken as a resource id.
        holder.indexRow.setText((position + 1) + "");
        holder.playerName.setText(rank.getPlayer().getName());
        // A team name equal to "" is shown as "-", so the column never appears blank.
        if (rank.getPlayer().getTeamName().equals("")) {
            holder.teamName.setText("-");
        } else {
            holder.teamName.setText(rank.getPlayer().getTeamName());
        }
        holder.countPlayedMatch.setText(rank.getCountPlayedMatch() + "");
        holder.countGoalDifference.setText(rank.getGoalsDifferenc() + "");
        holder.countPoints.setText(rank.getPoints() + "");
        holder.winCountTxt.setText(rank.getWinCount() + "");
        holder.drawCountTxt.setText(rank.getDrawCount() + "");
        holder.lossCountTxt.setText(rank.getLossCount() + "");
        holder.goalsForCountTxt.setText(rank.getGoalsFor() + "");
        holder.goalsAgainstCountTxt.setText(rank.getGoalsAgainst() + "");

        // The orientation is read on every bind, so rows bound after a rotation use the new column
        // set even when the view is recycled.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            holder.winCountTxt.setVisibility(View.VISIBLE);
            holder.drawCountTxt.setVisibility(View.VISIBLE);
            holder.lossCountTxt.setVisibility(View.VISIBLE);
            holder.goalsForCountTxt.setVisibility(View.VISIBLE);
            holder.goalsAgainstCountTxt.setVisibility(View.VISIBLE);
            holder.countGoalDifference.setVisibility(View.GONE);
        } else {
            holder.winCountTxt.setVisibility(View.GONE);
            holder.drawCountTxt.setVisibility(View.GONE);
            holder.lossCountTxt.setVisibility(View.GONE);
            holder.goalsForCountTxt.setVisibility(View.GONE);
            holder.goalsAgainstCountTxt.setVisibility(View.GONE);
            holder.countGoalDifference.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
