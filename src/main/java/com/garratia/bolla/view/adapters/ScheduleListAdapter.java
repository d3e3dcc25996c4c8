/*
 * Backs a list of match schedules. Each row shows both players' names, goals and pictures, plus a
 * share button, and the shown rows can be narrowed by a player-name filter. The constructor points
 * both the full list and the shown list at the same passed-in list. setFilter builds a new shown
 * list from the full list and tells the view to refresh, while getCount, getItem and getView read
 * only the shown list. A goal count of -1 means the match has no score yet: it shows "-", and on
 * the home side it also hides the share button.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Constants;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<Schedule> scheduleList;
    /**
     * The list the view actually shows. It is the same object as scheduleList until setFilter
     * replaces it, and the full list itself is never modified here.
     */
    private List<Schedule> filterSchedule;

    public ScheduleListAdapter(List<Schedule> schedules, Context context) {
        scheduleList = schedules;
        filterSchedule = schedules;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return filterSchedule.size();
    }

    @Override

    public Schedule getItem(int position) {
        return filterSchedule.get(position);
    }

    @Override

    public long getItemId(int position) {
        // The id is the position within the shown list, so the same schedule gets a different id
        // after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        scheduleListHolder holder;
        // A row is inflated and its views are looked up only once, with the holder kept in the
        // view's tag. Recycled rows then fetch the holder from the tag instead of searching again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_schedule_list, parent, false);
            holder = new scheduleListHolder();
            holder.playerHomeName = (TextView) convertView.findViewById(R.id.cell_schedule_name1);
            holder.playerAwayName = (TextView) convertView.findViewById(R.id.cell_schedule_name2);
            holder.PlayerHomeGoals = (TextView) convertView.findViewById(R.id.cell_schedule_goals1);
            holder.PlayerAwayGoals = (TextView) convertView.findViewById(R.id.cell_schedule_goals2);
            holder.playerHomeImg = (ImageView) convertView.findViewById(R.id.cell_schedule_img1);
            holder.playerAwayImg = (ImageView) convertView.findViewById(R.id.cell_schedule_img2);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.btn_share);
            convertView.setTag(holder);
        } else {
            holder = (scheduleListHolder) convertView.getTag();
        }
        final Schedule schedule = getItem(position);
        holder.playerHomeName.setText(schedule.getHomePlayer().getName());
        holder.playerAwayName.setText(schedule.getAwayPlayer().getName());
        // The share button follows the home score only, so it is shown whenever the home side has
        // a score, whatever the away value is.
        if (schedule.getHomeGoals() != -1) {
            holder.PlayerHomeGoals.setText(schedule.getHomeGoals() + "");
            holder.shareBtn.setVisibility(View.VISIBLE);
        } else {
            holder.PlayerHomeGoals.setText("-");
            holder.shareBtn.setVisibility(View.GONE);
        }
        if (schedule.getAwayGoals() != -1) {
            holder.PlayerAwayGoals.setText(schedule.getAwayGoals() + "");
        } else {
            holder.PlayerAwayGoals.setText("-");
        }
        // Recycled rows still hold, or are still loading, the previous player's picture. Cancelling
        // and resetting here is what clears it when neither URL below exists and no load is started.
        Picasso.with(mContext).cancelRequest(holder.playerHomeImg);
        Picasso.with(mContext).cancelRequest(holder.playerAwayImg);
        holder.playerHomeImg.setImageResource(R.drawable.ic_profile_picture_place_holder_player);
        holder.playerAwayImg.setImageResource(R.drawable.ic_profile_picture_place_holder_player);
        // The home picture comes from the player's own URL first, then from the accepted user's
        // URL. If neither exists, the placeholder set just above stays in place.
        if (schedule.getHomePlayer().getImageUrl() != null) {
            Picasso.with(mContext)
                    .load(schedule.getHomePlayer().getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.playerHomeImg);
        } else if (schedule.getHomePlayer().getPlayerAcceptedUser() != null && schedule.getHomePlayer().getPlayerAcceptedUser().getImageUrl() != null) {
            Picasso.with(mContext)
                    .load(schedule.getHomePlayer().getPlayerAcceptedUser().getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.playerHomeImg);
        }

        // The away picture uses the same order as the home side: the player's URL, then the
        // accepted user's URL, otherwise the placeholder set above.
        if (schedule.getAwayPlayer().getImageUrl() != null) {
            Picasso.with(mContext)
                    .load(schedule.getAwayPlayer().getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.playerAwayImg);
        } else if (schedule.getAwayPlayer().getPlayerAcceptedUser() != null&&schedule.getAwayPlayer().getPlayerAcceptedUser().getImageUrl() != null) {
            Picasso.with(mContext)
                    .load(schedule.getAwayPlayer().getPlayerAcceptedUser().getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.playerAwayImg);
        }

        // The listener is replaced on every bind and captures the final schedule. Because of this,
        // a recycled share button always shares the match now shown in its row.
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sharedStr = "";
                String homeMember = schedule.getHomePlayer().getName() + " (" + schedule.getHomePlayer().getTeamName() + ") ";
                String awayMember = schedule.getAwayPlayer().getName() + " (" + schedule.getAwayPlayer().getTeamName() + ") ";

                // A draw is shared without the score. Otherwise the winner is named first with the
                // score from the winner's side. For example, home Ann (Reds) 3 and away Bob
                // (Blues) 1 gives "Ann (Reds)  Beat Bob (Blues)  3-1".
                if (schedule.getAwayGoals() == schedule.getHomeGoals()) {
                    sharedStr = homeMember + " Draw " + awayMember;
                } else if (schedule.getAwayGoals() > schedule.getHomeGoals()) {
                    sharedStr = awayMember + " Beat " + homeMember + " " + schedule.getAwayGoals() + "-" + schedule.getHomeGoals();
                } else {
                    sharedStr = homeMember + " Beat " + awayMember + " " + schedule.getHomeGoals() + "-" + schedule.getAwayGoals();
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text gets the app link on a new line, and a chooser titled from the
                // share_with string lets the user pick the target app.
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedStr + "\n" + Constants.APP_LINK_URL);
                mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getString(R.string.share_with)));
            }
        });

        return convertView;
    }

    /**
     * Caches the seven views of one row so getView can rebind them without looking them up again.
     */
    private class scheduleListHolder {
        TextView playerHomeName, playerAwayName, PlayerHomeGoals, PlayerAwayGoals;
        ImageView playerHomeImg, playerAwayImg, shareBtn;
    }

    /**
     * Splits the filter on commas and matches case-insensitively by name prefix. One name matches
     * if either player's name starts with it. Two names require the home name to start with the
     * first and the away name with the second. Three or more names give an empty list. An empty
     * filter splits to one empty string, which every name starts with, so all rows show. Parts are
     * not trimmed, so "ann, bob" needs the away name to start with " bob".
     */
    public void setFilter(String filterPlayersStr) {
        String[] playersNames = filterPlayersStr.split(",");
        filterSchedule = new ArrayList();
        List<Schedule> matchingSchedules = new ArrayList<Schedule>();
        if (playersNames.length == 1) {
            for (Schedule schedule : scheduleList) {
                if (schedule.getHomePlayer().getName().toLowerCase().startsWith(playersNames[0].toLowerCase().toString()) || schedule.getAwayPlayer().getName().toLowerCase().startsWith(playersNames[0].toLowerCase().toString())) {
                    matchingSchedules.add(schedule);
                }
            }
        }
        if (playersNames.length == 2) {
            for (Schedule schedule : scheduleList) {
                if (schedule.getHomePlayer().getName().toLowerCase().startsWith(playersNames[0].toLowerCase().toString()) && schedule.getAwayPlayer().getName().toLowerCase().startsWith(playersNames[1].toLowerCase().toString())) {
                    matchingSchedules.add(schedule);
                }
            }
        }
        filterSchedule = matchingSchedules;
        // Without this call the list view would keep the old count and rows.
        notifyDataSetChanged();
    }
}
