/*
 * Binds tournaments to list rows that show name, date, logo, a status icon and a share marker,
 * with alternating backgrounds and swipe actions for edit and delete. Rows read from
 * tournamentsList. Edit replaces the content_frag container with CreateTournamentFragment in edit
 * mode and adds it to the back stack, which requires the context to be an ActionBarActivity.
 * Delete only asks for confirmation and then passes the row position to the
 * SendRequestDeleteTournament callback. Removing the tournament and refreshing the list are left
 * to that callback.
 */
package com.garratia.bolla.view.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.ads.AdView;
import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.view.fragments.CreateTournamentFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TournamentsListAdapter extends BaseAdapter {

    public static final String TAG = TournamentsListAdapter.class.getSimpleName();
    private List<Tournament> tournamentsList;
    private List<Tournament> allTournamentsList;
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * When true, no row can be swiped, whatever its tournament.
     */
    private boolean disableSwipe;

    //region dailog
    private Dialog mConfirmDialog;
    private TextView btnCancel;
    private TextView btnDone;
    private Tournament choosedToDeleteTrounament;
    private SendRequestFlurryAds mSendRequestFlurryAds;
    /**
     * Receives each confirmed delete; the adapter itself does not remove items from its lists.
     */
    private SendRequestDeleteTournament mSendRequestDeleteTournament;

    /**
     * The context is held for the adapter's life and is later cast to ActionBarActivity for
     * fragment transactions.
     */
    public TournamentsListAdapter(List<Tournament> tournamentsList, List<Tournament> allTournamentsList
            , Context context, boolean disSwipe, SendRequestFlurryAds sendRequestFlurryAds
            , SendRequestDeleteTournament sendRequestDeleteTournament) {
        super();
        this.tournamentsList = tournamentsList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.disableSwipe = disSwipe;
        this.allTournamentsList = allTournamentsList;
        this.mSendRequestFlurryAds = sendRequestFlurryAds;
        this.mSendRequestDeleteTournament = sendRequestDeleteTournament;
    }

    @Override
    public int getCount() {
        return tournamentsList.size();
    }

    @Override
    public Tournament getItem(int position) {
        return tournamentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Same fragment swap as a row's edit button, but by position, so callers outside getView can
     * trigger it; pos must be a valid index into tournamentsList.
     */
    public void edit(int pos) {
        Tournament tour = getItem(pos);
        ( (ActionBarActivity) mContext).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frag, CreateTournamentFragment
                        .getInstance(0, tour
                                , CreateTournamentFragment.EDIT_TOURNAMENT))
                .addToBackStack(null).commit();
    }

    /**
     * Public entry to the confirm-then-callback delete flow.
     */
    public void delete(int pos) {

        /* Setup the Delete Dialog */
        setUpConfirmDeleteDialog(pos);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final TournamentListHolder holder;
        // First use of a row view: look up its children and set fonts once, then keep them in a
        // holder tag for recycling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_tournaments_list, null);
            holder = new TournamentListHolder();
            holder.tournamentName = (TextView) convertView.findViewById(R.id.cell_tour_name);
            holder.relativeFront = (RelativeLayout) convertView.findViewById(R.id.rel_front);
            holder.tournamentDate = (TextView) convertView.findViewById(R.id.cell_tour_date);
            holder.tournamentImage = (ImageView) convertView.findViewById(R.id.cell_tour_img);
            holder.imageShareTournament = (ImageView) convertView.findViewById(R.id.ic_share_tournament);
            holder.tournamentStatusIcon = (ImageView) convertView.findViewById(R.id.cell_tour_ico);
            holder.editTournament = (ImageView) convertView.findViewById(R.id.img_edit_tournament);
            holder.deleteTournament = (ImageView) convertView.findViewById(R.id.img_delete_tournament);
            holder.siwpeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
            String fontRegular = "Roboto-Regular.ttf";
            String fontlight = "Roboto-Light.ttf";
            Helper.setFontTypeTextView(mContext, holder.tournamentName, fontRegular);
            Helper.setFontTypeTextView(mContext, holder.tournamentDate, fontlight);
            convertView.setTag(holder);
        } else {
            holder = (TournamentListHolder) convertView.getTag();
        }
        // Alternates row shading by position: even rows such as 0 and 2 get the grey tone, odd
        // rows white. Both branches set a color so a recycled view does not keep the old shade.
        if (position % 2 == 0) {
            holder.relativeFront.setBackgroundColor(Color.parseColor("#F4F4F4"));
        } else {
            holder.relativeFront.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        final Tournament tournament = getItem(position);
        Log.d(TAG, tournament.getRole() + "");
        // Everything below is bound only for tournaments that have a name; other rows get just the
        // background.
        if (tournament.getName() != null) {
            if (tournament.getRole() != null) {
                Log.d(TAG, tournament.getRole().getRoleName() + " <<< view only >>" +
                        tournament.isViewOnly());
            }
            // View-only tournaments show the share marker and, below, also lose swiping.
            if (tournament.isViewOnly()) {
                holder.imageShareTournament.setVisibility(View.VISIBLE);
            } else {
                Log.i("view only", "Gone image adapter");
                holder.imageShareTournament.setVisibility(View.GONE);
            }
            // Swipe is turned on for every row that has a name, then off where the adapter flag
            // or a view-only tournament asks.
            holder.siwpeLayout.setSwipeEnabled(true);

            if (disableSwipe || tournament.isViewOnly()) {
                holder.siwpeLayout.setSwipeEnabled(false);
            }

            holder.tournamentName.setText(tournament.getName() + "");
            holder.tournamentDate.setText(tournament.getDate() + "");


            // load logo
            Picasso.with(mContext).cancelRequest(holder.tournamentImage);
            holder.tournamentImage
                    .setImageResource(R.drawable.ic_tournament_placeholder);
            // The cancel and placeholder just above keep a recycled row from showing another
            // tournament's logo. This matters while Picasso loads, and also when there is no image
            // at all.
            if (tournament.getImage() != null) {
                Log.d("com.test", tournament.getImageUrl() + " <<<<<<<<<<<<<<<< ");
                String tournamentPath = tournament.getImageUrl();
                Log.i(TAG, "tournamentPath image = " + tournamentPath);
                Picasso.with(mContext).load(tournamentPath)
                        .error(R.drawable.ic_tournament_placeholder)
                        .placeholder(R.drawable.ic_tournament_placeholder)
                        .transform(new ImageTransformation())
                        .into(holder.tournamentImage);
            }

            // set status icon according to tournament status
            if (tournament.getStatus() == Tournament.STATUS_PLANNING) {
                holder.tournamentStatusIcon.setImageResource(R.drawable.ic_planning);
            } else if (tournament.getStatus() == Tournament.STATUS_PROGRESS) {
                holder.tournamentStatusIcon.setImageResource(R.drawable.ic_in_progress);
            } else {
                holder.tournamentStatusIcon.setImageResource(R.drawable.ic_completed);
            }

            // New listeners are set on each bind so they capture this row's tournament and
            // position, replacing those from a recycled view.
            holder.editTournament.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ( (ActionBarActivity) mContext).getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frag, CreateTournamentFragment
                                    .getInstance(0, tournament
                                            , CreateTournamentFragment.EDIT_TOURNAMENT))
                            .addToBackStack(null).commit();
                }
            });
            holder.deleteTournament.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setUpConfirmDeleteDialog(position);
                }
            });
        }
        return convertView;
    }


    /**
     * Builds and shows a new alert each time; the position is fixed when the dialog is built, so
     * the callback gets the row whose delete button was tapped.
     */
    private void setUpConfirmDeleteDialog(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // request to delete tournament using interface
                        mSendRequestDeleteTournament.sendRequestDelete(position);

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
                .setNegativeButton(mContext.getResources().getString(R.string.cancel)
                        .toUpperCase(), dialogClickListener).show();
    }

    /**
     * Re-sets the custom confirm dialog's button labels from resources after a language switch;
     * does nothing while mConfirmDialog is null.
     */
    public void changeUILanguage() {

        if (mConfirmDialog != null) {
            btnCancel.setText(mContext.getResources().getString(R.string.cancel));
            btnDone.setText(mContext.getResources().getString(R.string.ok));
        }
    }
    //endregion


    private class TournamentListHolder {
        AdView bannerTopAds;
        AdView bannerBottomAds;
        TextView tournamentName;
        RelativeLayout relativeFront;
        TextView tournamentDate;
        ImageView tournamentImage;
        ImageView imageShareTournament;
        ImageView tournamentStatusIcon;
        ImageView editTournament;
        ImageView deleteTournament;
        SwipeLayout siwpeLayout;
    }

    /**
     * Interface to send Request Flurry ADS.
     */
    public interface SendRequestFlurryAds {
        void sendRequest(AdView bannerTopAds, int position);
    }

    /**
     * Interface to send Request Delete Tournament
     */
    public interface SendRequestDeleteTournament {
        /**
         * position indexes tournamentsList as it was when the confirm dialog was built; the
         * adapter leaves removal and refresh to the implementer.
         */
        void sendRequestDelete(int position);
    }

}
