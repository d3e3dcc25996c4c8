/*
 * Lists the users who can view a shared tournament, each row with a picture, a name and a delete
 * button. One click listener, made in the constructor, serves every delete button and reads the
 * row position from the button's tag. Pressing it opens a yes/cancel dialog, and yes passes that
 * user's id, as a string, to the callback given to the constructor. The adapter never removes the
 * user from its own list.
 */
package com.garratia.bolla.view.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareTournamentViewersAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    private List<User> users;
    /**
     * Made once and shared by all rows, so it holds no per-row state and relies on the position
     * tag that getView sets.
     */
    private View.OnClickListener removeButtonListener;
    private OnShareTournamentUserDeleteCallback mOnShareTournamentUserDeleteCallback;

    public ShareTournamentViewersAdapter(Context context, List<User> tournamentViewersList, OnShareTournamentUserDeleteCallback deleteShareCallback) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        users = tournamentViewersList;
        mOnShareTournamentUserDeleteCallback = deleteShareCallback;

        removeButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the Integer set in getView, and the cast unboxes it.
                final int position = (int) v.getTag();
                setUpConfirmDeleteDialog(position);
            }
        };
    }

    /**
     * The position is fixed when the dialog opens, but the user at that position is looked up only
     * when yes is pressed.
     */
    private void setUpConfirmDeleteDialog(final int position) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The numeric id becomes a string by concatenation with an empty string.
                        mOnShareTournamentUserDeleteCallback.onDelete(users.get(position).getId() + "");
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getResources().getString(R.string.are_u_sure_you_want_to_delete))
                .setPositiveButton(mContext.getResources().getString(R.string.yes), dialogClickListener)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel).toUpperCase(), dialogClickListener).show();

    }


    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the user's id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User currentUser = users.get(position);
        ShareTournamentViewerHolder holder;

        // The shared listener is attached only when a row is inflated, because it finds its user
        // through the tag rather than through anything captured here.
        if (convertView == null) {
            holder = new ShareTournamentViewerHolder();
            convertView = inflater.inflate(R.layout.cell_share_tournament_viewers, parent, false);
            holder.userProfile = (ImageView) convertView.findViewById(R.id.cell_share_tournament_profile_image);
            ImageView deleteBtn = (ImageView) convertView.findViewById(R.id.share_tournament_delete_btn);
            deleteBtn.setOnClickListener(removeButtonListener);
            holder.deleteUser = deleteBtn;
            holder.userName = (TextView) convertView.findViewById(R.id.share_tournament_userName);
            convertView.setTag(holder);
        } else {
            holder = (ShareTournamentViewerHolder) convertView.getTag();
        }
        // recycled rows must point the delete button at the current position
        holder.deleteUser.setTag(position);
        // setting name to be according to the following priority:
        // 1st choice - fullName , 2nd choice - username
        if (currentUser.getFullName() != null) {
            holder.userName.setText(currentUser.getFullName());
        } else {
            holder.userName.setText(currentUser.getUsername());
        }
        holder.userName.setText(currentUser.getFullName());

        // setting name to be according to the following priority:
        // 1st choice - fullName , 2nd choice - username
        if (currentUser.getFullName() != null) {
            holder.userName.setText(currentUser.getFullName());
        } else {
            holder.userName.setText(currentUser.getUsername());
        }

        // Loading the user image:
        String imageUrl = currentUser.getImageUrl();
        // Without a URL, any pending load is cancelled and the placeholder is set directly. This
        // stops a recycled row from keeping or receiving the previous user's picture.
        if (imageUrl != null) {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.btn_profile)
                    .placeholder(R.drawable.btn_profile)
                    .transform(new ImageTransformation())
                    .into(holder.userProfile);
        } else {
            Picasso.with(mContext).cancelRequest(holder.userProfile);
            holder.userProfile.setImageResource(R.drawable.btn_profile);
        }

        return convertView;
    }

    /**
     * Caches one row's views, including the delete button that getView re-tags with the current
     * position.
     */
    private class ShareTournamentViewerHolder {
        TextView userName;
        ImageView userProfile;
        ImageView deleteUser;
    }

    /**
     * Receives the id, as a string, of the user whose deletion was confirmed in the dialog.
     */
    public interface OnShareTournamentUserDeleteCallback {
        void onDelete(String playerId);
    }
}
