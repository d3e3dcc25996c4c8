/*
 * Binds a list of notifications to rows inflated from one cell layout. Each row shows the sender's
 * picture and name, a message and the elapsed time, then at most one of two panels: a match score
 * panel for type 1, or a tournament link panel for types 2 to 4. The constructor creates the click
 * listeners once and every row shares them. Each listener recovers its row's position by climbing
 * the view's parents up to the row inside the ListView, then passes the matching model object to
 * the callback. getView stores the row's notification in currentNotification, and the private
 * binding helpers read it, so they are only valid when called from getView after that assignment.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.LinkUserPlayer;
import com.garratia.bolla.model.datastructures.Notification;
import com.garratia.bolla.model.datastructures.Player;
import com.garratia.bolla.model.datastructures.Schedule;
import com.garratia.bolla.model.datastructures.Tournament;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.garratia.bolla.view.Helpers.DateTimeHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NotificationsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Notification> notificationsList;
    private Context mContext;

    // Implement callback to get click events and transfer them to where it's needed
    public interface OnNotificationEventsCallback {
        void onOwnerClicked(User owner);
        void onTournamentClicked(Tournament tournament);
        void onAcceptLinkUserPlayer(LinkUserPlayer userPlayer);
        void onRejectLinkUserPlayer(LinkUserPlayer userPlayer);
        void onPlayerClicked(User player);
    }

    /**
     * Set at the start of each getView call and read by baseUi, updateMatchUi and
     * linkTournamentBaseUi. The listeners never use it, because a click arrives later, when this
     * field may point at whatever row was bound last.
     */
    private Notification currentNotification;

    private OnClickListener acceptLinkPlayerRequestListener;
    private OnClickListener rejectLinkPlayerRequestListener;
    private OnClickListener tournamentClickedListener;
    private OnClickListener ownerClickedListener;
    private OnClickListener homePlayerClickedListener;
    private OnClickListener awayPlayerClickedListener;

    /**
     * The list is stored by reference, so the adapter reads whatever the caller's list holds at
     * the time of each getCount, getView or click.
     */
    public NotificationsAdapter(List<Notification> notifications, Context context, final OnNotificationEventsCallback callback) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        notificationsList = notifications;
        mContext = context;

        acceptLinkPlayerRequestListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept button sits three parent levels below the row's RelativeLayout, whose
                // parent is the ListView. If the nesting in cell_notification changes, the number
                // of getParent calls and the casts must change with it. getPositionForView then
                // returns the row's position, which indexes notificationsList.
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);

                // Only type 2 rows with status 0 get this listener, so the trackable is expected
                // to be a LinkUserPlayer here.
                callback.onAcceptLinkUserPlayer((LinkUserPlayer) notificationsList.get(index).getTrackable());
            }
        };

        rejectLinkPlayerRequestListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);
                callback.onRejectLinkUserPlayer((LinkUserPlayer) notificationsList.get(index).getTrackable());
            }
        };

        tournamentClickedListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This listener is set on the tournament sub-cell itself, which is two parent
                // levels below the row, one fewer than the accept and reject buttons.
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);
                // Types 2, 3 and 4 all attach this listener, and each of them holds a
                // LinkUserPlayer as trackable, which supplies the tournament.
                callback.onTournamentClicked(((LinkUserPlayer) notificationsList.get(index).getTrackable()).getTournament());
            }
        };

        ownerClickedListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The owner's picture and name are two levels below the row.
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);
                callback.onOwnerClicked(notificationsList.get(index).getOwner());
            }
        };

        homePlayerClickedListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The match player views are nested four levels below the row.
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent().getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);
                Player player = ((Schedule)notificationsList.get(index).getTrackable()).getHomePlayer();
                // A player with no linked user ignores the click; the callback is not called.
                if (player.getPlayerRequestedUser() != null)
                {
                    callback.onPlayerClicked(player.getPlayerRequestedUser());
                }
            }
        };

        awayPlayerClickedListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RelativeLayout subCell = (RelativeLayout) v.getParent().getParent().getParent().getParent();
                ListView rootView = (ListView) subCell.getParent();
                int index = rootView.getPositionForView(subCell);
                Player player = ((Schedule)notificationsList.get(index).getTrackable()).getAwayPlayer();
                if (player.getPlayerRequestedUser() != null)
                {
                    callback.onPlayerClicked(player.getPlayerRequestedUser());
                }
            }
        };
    }

    @Override
    public int getCount() {
        return notificationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    /**
     * Caches the views found by initHolder. It is stored as the row's tag so recycled rows skip
     * the findViewById lookups.
     */
    private class NotificationHolder
    {
        ImageView ownerProfilePicture;
        ImageView tournamentImage;
        ImageView tournamentAcceptBtn;
        ImageView tournamentRejectBtn;
        ImageView homePlayerProfilePicture;
        ImageView awayPlayerProfilePicture;

        TextView ownerFullNameTV;
        TextView notificationTimeTV;
        TextView notificationMessageTV;
        TextView tournamentNameTV;
        TextView homePlayerNameTV;
        TextView awayPlayerNameTV;
        TextView homePlayerGoalsTV;
        TextView awayPlayerGoalsTV;
        TextView vs_TV;

        RelativeLayout tournamentSubCell;
        RelativeLayout matchSubCell;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Must come first, because every helper called below reads this field.
        currentNotification = notificationsList.get(position);
        NotificationHolder holder;

        // A new view is inflated only when the ListView has none to recycle. Fonts are set only
        // here because they do not depend on the item.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.cell_notification, parent, false);
            holder = new NotificationHolder();
            initHolder(holder, convertView);
            setFonts(holder);
        } else {
            holder = (NotificationHolder) convertView.getTag();
        }

        // baseUi hides both panels first, so a recycled row never keeps the panel of the
        // notification it last showed. Each case below makes its own panel visible again.
        baseUi(holder);

        // Types 1 to 4 choose the panel: 1 gets the match panel, and 2, 3 and 4 get the tournament
        // panel. Any other value leaves only the sender, message and time with both panels hidden.
        switch (currentNotification.getNotification_type())
        {
            case 1:
            {
                updateMatchUi(holder);
            }
                break;

            case 2:
            {
                linkTournamentBaseUi(holder);

                LinkUserPlayer linkUserPlayer = (LinkUserPlayer)currentNotification.getTrackable();
                // Status 0 shows the accept and reject buttons with the pending colour, and status
                // 1 uses the accepted colour. Every other status, for example 2 or -1, falls to
                // the rejected colour. The buttons are hidden again by linkTournamentBaseUi on
                // every bind, so only pending rows show them.
                if (linkUserPlayer.getStatus() == 0)
                {
                    holder.tournamentAcceptBtn.setVisibility(View.VISIBLE);
                    holder.tournamentRejectBtn.setVisibility(View.VISIBLE);

                    holder.tournamentAcceptBtn.setOnClickListener(acceptLinkPlayerRequestListener);
                    holder.tournamentRejectBtn.setOnClickListener(rejectLinkPlayerRequestListener);

                    holder.tournamentSubCell.setBackgroundColor(mContext.getResources().getColor(R.color.cell_notification_tournament_pending));
                }
                else if (linkUserPlayer.getStatus() == 1)
                {
                    holder.tournamentSubCell.setBackgroundColor(mContext.getResources().getColor(R.color.cell_notification_tournament_accepted));
                }
                else
                {
                    holder.tournamentSubCell.setBackgroundColor(mContext.getResources().getColor(R.color.cell_notification_tournament_rejected));
                }
            }
                break;

            case 3:
            {
                linkTournamentBaseUi(holder);
                holder.tournamentSubCell.setBackgroundColor(mContext.getResources().getColor(R.color.cell_notification_tournament_accepted));
            }
                break;

            case 4:
            {
                linkTournamentBaseUi(holder);
                holder.tournamentSubCell.setBackgroundColor(mContext.getResources().getColor(R.color.cell_notification_tournament_rejected));
            }
                break;

            default:
                break;
        }

        return convertView;
    }

    /**
     * Fills the parts every notification shows, whatever its type.
     */
    private void baseUi(NotificationHolder holder)
    {
        holder.tournamentSubCell.setVisibility(View.GONE);
        holder.matchSubCell.setVisibility(View.GONE);

        User owner = currentNotification.getOwner();

        String imageUrl = owner.getImageUrl();
        // With a URL, Picasso loads the picture with a placeholder and an error image. With none,
        // any request still pending for this recycled ImageView is cancelled first, so a late load
        // cannot replace the default picture.
        if (imageUrl != null)
        {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(holder.ownerProfilePicture);
        }
        else
        {
            Picasso.with(mContext).cancelRequest(holder.ownerProfilePicture);
            holder.ownerProfilePicture.setImageResource(R.drawable.btn_profile);
        }

        holder.ownerProfilePicture.setOnClickListener(ownerClickedListener);

        // When the full name is null, the username is shown instead.
        if (owner.getFullName() != null)
        {
            holder.ownerFullNameTV.setText(owner.getFullName());
        }
        else
        {
            holder.ownerFullNameTV.setText(owner.getUsername());
        }

        holder.ownerFullNameTV.setOnClickListener(ownerClickedListener);

        // The text comes from messageId, which is separate from the notification type. An unknown
        // id yields null, which leaves the TextView empty.
        holder.notificationMessageTV.setText(getNotificationMessage(currentNotification.getMessageId()));
        holder.notificationTimeTV.setText(DateTimeHelper.getTimeDifference(currentNotification.getCreatedAt()));
    }

    /**
     * Fills the match panel from the Schedule trackable and makes it visible at the end, after
     * baseUi hid it.
     */
    private void updateMatchUi(NotificationHolder holder)
    {
        Schedule schedule = (Schedule)currentNotification.getTrackable();

        holder.homePlayerNameTV.setText(schedule.getHomePlayer().getName());
        holder.awayPlayerNameTV.setText(schedule.getAwayPlayer().getName());

        // The goals are formatted with %d, so the score fields must be integral.
        holder.homePlayerGoalsTV.setText(String.format("%d", schedule.getHomeGoals()));
        holder.awayPlayerGoalsTV.setText(String.format("%d", schedule.getAwayGoals()));

        String imageUrl = schedule.getHomePlayer().getImageUrl();
        if (imageUrl != null)
        {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(holder.homePlayerProfilePicture);
        }
        else
        {
            Picasso.with(mContext).cancelRequest(holder.homePlayerProfilePicture);
            holder.homePlayerProfilePicture.setImageResource(R.drawable.btn_profile);
        }

        imageUrl = schedule.getAwayPlayer().getImageUrl();
        if (imageUrl != null)
        {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(holder.awayPlayerProfilePicture);
        }
        else
        {
            Picasso.with(mContext).cancelRequest(holder.awayPlayerProfilePicture);
            holder.awayPlayerProfilePicture.setImageResource(R.drawable.btn_profile);
        }

        // Each player's name and picture share one listener, so a tap on either reports the same
        // player.
        holder.homePlayerNameTV.setOnClickListener(homePlayerClickedListener);
        holder.homePlayerProfilePicture.setOnClickListener(homePlayerClickedListener);

        holder.awayPlayerNameTV.setOnClickListener(awayPlayerClickedListener);
        holder.awayPlayerProfilePicture.setOnClickListener(awayPlayerClickedListener);

        holder.matchSubCell.setVisibility(View.VISIBLE);
    }

    /**
     * Shared by types 2 to 4. It hides the accept and reject buttons as the default, and the
     * caller reveals them for pending requests.
     */
    private void linkTournamentBaseUi(NotificationHolder holder)
    {
        holder.tournamentAcceptBtn.setVisibility(View.GONE);
        holder.tournamentRejectBtn.setVisibility(View.GONE);

        Tournament tournament = ((LinkUserPlayer)currentNotification.getTrackable()).getTournament();
        holder.tournamentNameTV.setText(tournament.getName());

        String imageUrl = tournament.getImageUrl();
        if (imageUrl != null)
        {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.ic_tournament_placeholder)
                    .placeholder(R.drawable.ic_tournament_placeholder)
                    .transform(new ImageTransformation())
                    .into(holder.tournamentImage);
        }
        else
        {
            Picasso.with(mContext).cancelRequest(holder.tournamentImage);
            holder.tournamentImage.setImageResource(R.drawable.ic_tournament_placeholder);
        }

        // Clicks on the whole tournament panel open the tournament.
        holder.tournamentSubCell.setOnClickListener(tournamentClickedListener);
        holder.tournamentSubCell.setVisibility(View.VISIBLE);
    }

    private void initHolder(NotificationHolder holder, View convertView)
    {
        holder.ownerProfilePicture = (ImageView)convertView.findViewById(R.id.cell_notification_from_profile_picture);
        holder.tournamentImage = (ImageView)convertView.findViewById(R.id.cell_notification_container_tournament_picture);
        holder.tournamentAcceptBtn = (ImageView)convertView.findViewById(R.id.cell_notification_container_tournament_accept);
        holder.tournamentRejectBtn = (ImageView)convertView.findViewById(R.id.cell_notification_container_tournament_reject);
        holder.homePlayerProfilePicture = (ImageView)convertView.findViewById(R.id.cell_notification_match_p1_picture);
        holder.awayPlayerProfilePicture = (ImageView)convertView.findViewById(R.id.cell_notification_match_p2_picture);

        holder.ownerFullNameTV = (TextView)convertView.findViewById(R.id.cell_notification_from_name);
        holder.notificationTimeTV = (TextView)convertView.findViewById(R.id.cell_notification_time);
        holder.notificationMessageTV = (TextView)convertView.findViewById(R.id.cell_notification_message);
        holder.tournamentNameTV = (TextView)convertView.findViewById(R.id.cell_notification_container_tournament_name);
        holder.homePlayerNameTV = (TextView)convertView.findViewById(R.id.cell_notification_match_p1_name);
        holder.awayPlayerNameTV = (TextView)convertView.findViewById(R.id.cell_notification_match_p2_name);
        holder.homePlayerGoalsTV = (TextView)convertView.findViewById(R.id.cell_notification_match_p1_goals);
        holder.awayPlayerGoalsTV = (TextView)convertView.findViewById(R.id.cell_notification_match_p2_goals);
        holder.vs_TV = (TextView)convertView.findViewById(R.id.cell_notification_match_vs);

        holder.tournamentSubCell = (RelativeLayout)convertView.findViewById(R.id.cell_notification_tournament_layout);
        holder.matchSubCell = (RelativeLayout)convertView.findViewById(R.id.cell_notification_match_layout);

        // getView reads this tag back when a view is recycled, so every holder must be stored
        // here.
        convertView.setTag(holder);
    }

    /**
     * Three Roboto weights are read from string resources and passed to
     * Helper.setFontTypeTextView: regular for names, light for secondary text and bold for the
     * goal counts.
     */
    private void setFonts(NotificationHolder holder)
    {
        String regularFont = mContext.getResources().getString(R.string.font_roboto_regular);
        String lightFont = mContext.getResources().getString(R.string.font_roboto_light);
        String boldFont = mContext.getResources().getString(R.string.font_roboto_bold);

        Helper.setFontTypeTextView(mContext, holder.ownerFullNameTV, regularFont);
        Helper.setFontTypeTextView(mContext, holder.tournamentNameTV, regularFont);
        Helper.setFontTypeTextView(mContext, holder.notificationMessageTV, lightFont);
        Helper.setFontTypeTextView(mContext, holder.notificationTimeTV, lightFont);
        Helper.setFontTypeTextView(mContext, holder.homePlayerNameTV, lightFont);
        Helper.setFontTypeTextView(mContext, holder.awayPlayerNameTV, lightFont);
        Helper.setFontTypeTextView(mContext, holder.vs_TV, lightFont);
        Helper.setFontTypeTextView(mContext, holder.homePlayerGoalsTV, boldFont);
        Helper.setFontTypeTextView(mContext, holder.awayPlayerGoalsTV, boldFont);
    }

    /**
     * Maps message ids 1 to 4 to string resources: match update, link request, accepted and
     * rejected. Any other id returns null.
     */
    private String getNotificationMessage(int messageId)
    {
        String message = null;

        switch (messageId)
        {
            case 1:
                message = mContext.getResources().getString(R.string.notification_message_update_match);
                break;

            case 2:
                message = mContext.getResources().getString(R.string.notification_message_link_user_player_request);
                break;

            case 3:
                message = mContext.getResources().getString(R.string.notification_message_link_user_player_accept);
                break;

            case 4:
                message = mContext.getResources().getString(R.string.notification_message_link_user_player_reject);
                break;

            default:
                break;
        }

        return message;
    }
}
