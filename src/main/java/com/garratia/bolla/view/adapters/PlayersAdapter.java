/*
 * Lists players in rows with a checkbox and collects the ticked players in choosedPlayers, which
 * the caller reads through getChoossedPlayers. The checked state is also kept per row position in
 * selectedPlayerMap, so a recycled row shows the right tick for its new position. The map is
 * static, so every instance shares it, and each constructor call replaces it with an empty map.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayersAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Player> players;//players
    /**
     * Maps a row position to its checked state. A position with no entry counts as unchecked.
     */
    private static HashMap<Integer, Boolean> selectedPlayerMap = new HashMap<Integer, Boolean>();
    /**
     * Kept in the order the boxes were ticked, not in list order.
     */
    private List<Player> choosedPlayers;
    private Context mContext;

    public PlayersAdapter(List<Player> players, Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.players = players;
        this.mContext = context;
        this.choosedPlayers = new ArrayList<>();
        selectedPlayerMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return players.size();
    }

    @Override
    public Player getItem(int position) {
        return players.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PlayerListHolder {
        ImageView imagePlayer;
        TextView playerName;
        TextView PlayerTeam;
        CheckBox choosePlayer;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PlayerListHolder holder;
        Log.i("Bolla", " here position = " + position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_player_read_only, parent, false);
            holder = new PlayerListHolder();
            holder.imagePlayer = (ImageView) convertView.findViewById(R.id.img_player);
            holder.playerName = (TextView) convertView.findViewById(R.id.player_name);
            holder.PlayerTeam = (TextView) convertView.findViewById(R.id.team_name);
            holder.choosePlayer = (CheckBox) convertView.findViewById(R.id.choose_player);
            convertView.setTag(holder);
        } else {
            holder = (PlayerListHolder) convertView.getTag();
        }
        Player currentPlayer = getItem(position);
        holder.playerName.setText(currentPlayer.getName());
        holder.PlayerTeam.setText(currentPlayer.getTeamName());
        // The placeholder is set before any load, so a recycled row with no image URL does not
        // keep the previous player's picture.
        holder.imagePlayer.setImageResource(R.drawable.ic_profile_picture_place_holder_player);

        if (currentPlayer.getImageUrl() != null) {
            Picasso.with(mContext)
                    .load(currentPlayer.getImageUrl())
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.imagePlayer);
        }
        // A new listener is made on each bind so it captures this row's position. Ticking adds the
        // player and unticking removes it; List.remove matches the player with equals.
        holder.choosePlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    choosedPlayers.add(players.get(position));
                    selectedPlayerMap.put(position, true);
                } else {
                    choosedPlayers.remove(players.get(position));
                    selectedPlayerMap.put(position, false);
                }
                Log.d("com.test", getItem(position).getName() + " <<<<< checked or not");
            }
        });

        // The tick is restored from the map after the listener is set. setChecked does not fire an
        // OnClickListener, so restoring the tick leaves choosedPlayers unchanged.
        if (selectedPlayerMap.containsKey(position)) {
            if (selectedPlayerMap.get(position)) {
                holder.choosePlayer.setChecked(true);
            } else {
                holder.choosePlayer.setChecked(false);
            }
        } else {
            holder.choosePlayer.setChecked(false);
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list, so later ticks keep changing what the caller holds.
     */
    public List<Player> getChoossedPlayers() {
        return choosedPlayers;
    }
}
