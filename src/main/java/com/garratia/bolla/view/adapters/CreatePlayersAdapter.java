/*
 * Binds a tournament's players to swipeable list cells and sends cell taps either to the owning
 * screen through CallbacksendItemDataListener or into two dialogs built here. getView fills each
 * recycled cell from the Player at its position, choosing the link icon state and an image source.
 * Taps on the delete icon or the name store that player in focusPlayer, which the delete
 * confirmation and the shared edit dialog then act on. The delete dialog removes the player from
 * the tournament and the edit dialog renames it; each then calls notifyDataSetChanged and
 * updateUserAddOrDelete. changeUILanguage relabels the edit dialog's buttons.
 */
package com.garratia.bolla.view.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SwipeLayout;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.view.activities.MainActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CreatePlayersAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    private Context mContext;
    private List<Player> players;
    /**
     * Player the dialogs act on. The delete and name taps set it, and dialog buttons read it
     * later, so the most recently tapped cell's player is the one changed.
     */
    private Player focusPlayer;
    private CallbacksendItemDataListener mcallBack;
    private static String SELECT_TEAM = "Select team";
    private View.OnClickListener linkUserPlayerListener;
    /**
     * Built on the first name tap and reused for every later edit. It stays null until then, which
     * changeUILanguage checks before relabelling.
     */
    private Dialog mEditDialog;
    /**
     * Kept as fields only so changeUILanguage can relabel them; they are assigned in
     * setUpEditDialog.
     */
    private TextView btnCancel;
    private TextView btnDone;
    /**
     * Supplies the tournament type that decides whether swipe is enabled, and is the target of
     * removePlayer.
     */
    private Tournament tournamnet;

    /**
     * Implemented by the owning screen. Three methods receive a list position;
     * updateUserAddOrDelete signals that a player was deleted or renamed.
     */
    public interface CallbacksendItemDataListener {
        void sentDataItemImage(int pos);

        void updateUserAddOrDelete();

        void linkUserPlayerClicked(int pos);

        void sentDataItemTeamName(int pos);
    }

    /**
     * players keeps the reference returned by tournament.getPlayers() here, and getCount and
     * getItem read that stored reference rather than asking the tournament again.
     */
    public CreatePlayersAdapter(Tournament tournament, Context c, CallbacksendItemDataListener mcallbacksendItemDataListener) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mcallBack = mcallbacksendItemDataListener;
        players = tournament.getPlayers();
        tournamnet = tournament;
        mContext = c;
        // One listener is shared by every cell. It works out the row from the tapped view's place
        // in the hierarchy instead of a captured position, so a recycled cell reports the row it
        // currently shows.
        linkUserPlayerListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the icon sits two levels below the list cell
                View parent = (View) view.getParent().getParent();
                // Here parent is the cell view and its own parent is cast to ListView;
                // getPositionForView maps that cell back to its adapter position.
                int position = ((ListView) parent.getParent()).getPositionForView(parent);
                mcallbacksendItemDataListener.linkUserPlayerClicked(position);
            }
        };
    }


    @Override
    public int getCount() {
        return players.size();
    }


    public Player getItem(int index) {
        return players.get(index);
    }


    /**
     * The position doubles as the id, so after a delete the remaining players below it take new
     * ids.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }


    /**
     * Recycled cells keep whatever state the previous bind left. For that reason the link icon and
     * team text are set on every path below, and every listener is attached again for this
     * position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {


        PlayerListHolder holder = null;

        // On first use, inflate the cell, look up its views once and apply fonts, then store the
        // holder as the tag for reuse.
        if ((convertView == null)) {
            convertView = inflater.inflate(R.layout.cell_player_tournament_list, parent, false);
            holder = new PlayerListHolder();

            holder.imagePlayer = (ImageView) convertView.findViewById(R.id.img_player);
            holder.playerName = (TextView) convertView.findViewById(R.id.player_name);
            holder.PlayerTeam = (TextView) convertView.findViewById(R.id.team_name);

            String textFontTypeRegular = "Roboto-Regular.ttf";
            String textFontTypeLight = "Roboto-Light.ttf";
            Helper.setFontTypeTextView(mContext, holder.playerName, textFontTypeRegular);
            Helper.setFontTypeTextView(mContext, holder.PlayerTeam, textFontTypeLight);
            holder.linkedUser = (ImageView) convertView.findViewById(R.id.cell_player_link_user_icon);
            holder.deletePlayer = (ImageView) convertView.findViewById(R.id.img_delete_player);
            holder.siwpeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            convertView.setTag(holder);


        } else {
            holder = (PlayerListHolder) convertView.getTag();
        }

        // Swipe is disabled for elimination and double-elimination tournaments.
        if (tournamnet.getTournamentType() == Tournament.TYPE_DOUBLE_ELIMINATION || tournamnet.getTournamentType() == Tournament.TYPE_ELIMINATION) {
            holder.siwpeLayout.setSwipeEnabled(false);
        }


        final Player player = getItem(position);

        // The link icon has three states. An accepted linked user shows the active icon with no
        // tap action, a pending request hides the icon, and otherwise the inactive icon opens the
        // link flow through linkUserPlayerListener.
        if (player.getPlayerAcceptedUser() != null) {
            holder.linkedUser.setImageResource(R.drawable.ic_link_active);
            holder.linkedUser.setOnClickListener(null);
            holder.linkedUser.setVisibility(View.VISIBLE);
        } else {
            if (player.getPlayerRequestedUser() != null) {
                holder.linkedUser.setVisibility(View.GONE);
            } else {

                holder.linkedUser.setOnClickListener(linkUserPlayerListener);
                holder.linkedUser.setImageResource(R.drawable.ic_link_disactive);
                holder.linkedUser.setVisibility(View.VISIBLE);
            }
        }
        holder.playerName.setText(player.getName());


        String teamName ;
        // An empty team name is replaced by the localized select-team prompt. Either text is then
        // underlined over its full length, so a 5-character name gets a span from 0 to 5.
        if(player.getTeamName().toString().length() == 0){
             teamName = mContext.getResources().getString(R.string.select_team);
        }else{
             teamName = player.getTeamName().toString();
        }
        SpannableString content = new SpannableString(teamName);
        content.setSpan(new UnderlineSpan(), 0, teamName.length(), 0);
        holder.PlayerTeam.setText(content);

        // A new listener is created on each bind so that it captures this call's position.
        holder.PlayerTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcallBack.sentDataItemTeamName(position);
            }

        });

        //image player
        Picasso.with(mContext).cancelRequest(holder.imagePlayer);
        holder.imagePlayer.setImageResource(R.drawable.ic_profile_picture_place_holder_player);
        // A pending load was cancelled and the placeholder set just before this, so a recycled
        // cell never keeps the previous player's picture when no source is found. Sources are
        // tried in order: tempImageUri, then the player's own URL, then the linked user's URL.
        if (player.tempImageUri != null) {
            // All three image sources load with the same placeholder, error drawable and
            // ImageTransformation, so they render alike.
            Picasso.with(mContext)
                    .load(player.tempImageUri)
                    .error(R.drawable.ic_profile_picture_place_holder_player)
                    .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                    .transform(new ImageTransformation())
                    .into(holder.imagePlayer);

        } else {
            if (player.getImageUrl() != null) {
                Picasso.with(mContext)
                        .load(player.getImageUrl())
                        .error(R.drawable.ic_profile_picture_place_holder_player)
                        .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                        .transform(new ImageTransformation())
                        .into(holder.imagePlayer);
            } else {
                // This is reached only when tempImageUri and the player's own URL are both null.
                // If the accepted user or that user's URL is also null, the placeholder set above
                // stays.
                if(player.getPlayerAcceptedUser() != null) {
                    if (player.getPlayerAcceptedUser().getImageUrl() != null) {
                        Picasso.with(mContext)
                                .load(player.getPlayerAcceptedUser().getImageUrl())
                                .error(R.drawable.ic_profile_picture_place_holder_player)
                                .placeholder(R.drawable.ic_profile_picture_place_holder_player)
                                .transform(new ImageTransformation())
                                .into(holder.imagePlayer);
                    }
                }
            }
        }

        // This only reports the position. Picking and storing a new image is left to the listener.
        holder.imagePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("Bolla"," handle item = " + position);
                mcallBack.sentDataItemImage(position);
                Log.i("Bolla", "click image player pos =  " + position);
            }

        });

        //on player delete pressed
        holder.deletePlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown before focusPlayer is assigned. Its buttons fire
                // only on a later user tap, and by then focusPlayer already holds this player.
                setUpConfirmDeleteDialog();
                focusPlayer = player;
            }
        });


        holder.playerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // focusPlayer must be set before show() so that the dialog's OnShowListener fills
                // the field with this player's name.
                if (mEditDialog == null) {
                    setUpEditDialog();
                }
                focusPlayer = player;
                mEditDialog.show();

            }
        });


        return convertView;
    }


    /**
     * Builds a fresh AlertDialog on every delete tap. The positive button removes focusPlayer from
     * the tournament, refreshes the list and notifies the listener. The negative button only
     * dismisses, and any other button value does nothing.
     */
    private void setUpConfirmDeleteDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        tournamnet.removePlayer(focusPlayer);
                        notifyDataSetChanged();
                        mcallBack.updateUserAddOrDelete();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.are_u_sure_you_want_to_delete))
                .setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), dialogClickListener)
                .show();
    }


    /**
     * Builds the title-less edit dialog once. Its listeners close over playerNameEdit and read
     * focusPlayer only when they fire, so they always act on the player tapped last.
     */
    private void setUpEditDialog() {
        mEditDialog = new Dialog(mContext);
        mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mEditDialog.setContentView(R.layout.custom_dialog_edit_player);

        TextView titleDialog = (TextView) mEditDialog.findViewById(R.id.edit_player_title);
        final EditText playerNameEdit = (EditText) mEditDialog.findViewById(R.id.edit_player_name);

        btnCancel = (TextView) mEditDialog.findViewById(R.id.btn_deny_confirmation);
        btnCancel.setText(mContext.getResources().getString(R.string.cancel).toUpperCase());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.hideKeyboard(mContext, view.getRootView());
                mEditDialog.dismiss();
            }
        });

        btnDone = (TextView) mEditDialog.findViewById(R.id.btn_accept_confirmation);
        btnDone.setText(mContext.getResources().getString(R.string.done).toUpperCase());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A name that is empty after trimming is rejected with a toast, and the dialog
                // stays open. Otherwise the untrimmed text is stored, so " Ann " is saved with its
                // spaces.
                if (playerNameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.insert_the_player_name), Toast.LENGTH_SHORT).show();
                } else {
                    focusPlayer.setName(playerNameEdit.getText().toString());

                    notifyDataSetChanged();
                    MainActivity.hideKeyboard(mContext, view.getRootView());
                    mcallBack.updateUserAddOrDelete();
                    mEditDialog.dismiss();
                }

            }
        });

        // The field is refilled on every show, so text typed before a cancel does not carry over
        // to the next player.
        mEditDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (focusPlayer != null) {
                    playerNameEdit.setText(focusPlayer.getName());
                }


            }
        });

        String textFontTypeRegular = "Roboto-Regular.ttf";
        String textFontTypemedium = "Roboto-Medium.ttf";

        Helper.setFontTypeTextView(mContext, titleDialog, textFontTypemedium);
        Helper.setFontTypeTextView(mContext, btnCancel, textFontTypeRegular);
        Helper.setFontTypeEditText(mContext, playerNameEdit, textFontTypeRegular);
        Helper.setFontTypeTextView(mContext, btnDone, textFontTypeRegular);
    }

    /**
     * Only the edit dialog's buttons need relabelling. The delete dialog reads its strings each
     * time it is built, and a not-yet-built edit dialog reads the current strings when
     * setUpEditDialog runs.
     */
    public void changeUILanguage() {
        if(mEditDialog != null){
            btnCancel.setText(mContext.getResources().getString(R.string.cancel).toUpperCase());
            btnDone.setText(mContext.getResources().getString(R.string.done).toUpperCase());
        }
    }

    private void setTextAndFonts(){
        Typeface mediumFont = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Medium.ttf");
        Typeface regularFont = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Regular.ttf");
        Typeface boldFont = Typeface.createFromAsset(mContext.getAssets(),"fonts/Roboto-Bold.ttf");

    }

    /**
     * Caches a cell's child views and is stored as the cell's tag, so getView avoids repeated
     * findViewById on recycled cells.
     */
    private class PlayerListHolder {

        ImageView imagePlayer;
        ImageView deletePlayer;
        ImageView linkedUser;
        TextView playerName;
        TextView PlayerTeam;
        SwipeLayout siwpeLayout;

    }

}
