/*
 * Shows users found by a search, one row each with full name and profile picture. Rows are
 * recycled through a holder kept in the view's tag. getView binds the name, applies the regular
 * Roboto font through Helper, and loads the picture with Picasso, using a placeholder when the
 * user has no image URL.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;
import com.garratia.bolla.model.datastructures.User;
import com.garratia.bolla.model.managers.ImageTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchUsersAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The list is kept as passed in and read directly on each call, so the adapter never copies
     * it.
     */
    private List<User> users;

    public SearchUsersAdapter(Context context,List<User> users) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override

    public Object getItem(int position) {
        // Returns the User at that position typed as Object, so callers must cast it.
        return users.get(position);
    }

    @Override

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchUsersHolder holder;
        // The row is inflated and its two views are found once, then kept in the tag for reuse
        // when the row is recycled.
        if (convertView == null) {
            holder = new SearchUsersHolder();
            convertView = inflater.inflate(R.layout.cell_search_users, parent, false);
            holder.userFullName = (TextView) convertView.findViewById(R.id.search_users_userName);
            holder.userProfilePicture = (ImageView) convertView.findViewById(R.id.search_users_profile_image);
            convertView.setTag(holder);
        }
        else{
            holder = (SearchUsersHolder) convertView.getTag();
        }

        User user = users.get(position);

        holder.userFullName.setText(user.getFullName());

        // The font is reapplied on every bind, including on recycled rows that already have it.
        setFonts(holder);

        // user image-URL:
        String imageUrl = user.getImageUrl();
        // Without a URL a pending load is cancelled and the placeholder is set directly. This is
        // needed because a recycled row may still hold or be loading the previous user's picture.
        if (imageUrl != null) {
            // Both the error and placeholder images are the user placeholder, so a failed load
            // shows the same image as an unfinished one.
            Picasso.with(mContext)
                    .load(imageUrl)
                    .error(R.drawable.ic_user_placeholder)
                    .placeholder(R.drawable.ic_user_placeholder)
                    .transform(new ImageTransformation())
                    .into(holder.userProfilePicture);
        }else {
            Picasso.with(mContext).cancelRequest(holder.userProfilePicture);
            holder.userProfilePicture.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_user_placeholder));
        }


        return convertView;
    }

    /**
     * Reads the font name from string resources on each call and hands it to Helper to apply to
     * the name view.
     */
    private void setFonts(SearchUsersHolder holder) {
        String robotoRegularFont = mContext.getResources().getString(R.string.font_roboto_regular);
        Helper.setFontTypeTextView(mContext, holder.userFullName, robotoRegularFont);
    }

    /**
     * Caches the name and picture views of one row.
     */
    private class SearchUsersHolder {
        TextView userFullName;
        ImageView userProfilePicture;

    }
}
