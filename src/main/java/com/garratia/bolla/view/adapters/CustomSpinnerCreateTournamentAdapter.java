/*
 * Supplies a spinner on the tournament creation screen with string rows, using one cell layout for
 * both the closed spinner and its drop-down. Position 0 gets the header style with the drop-down
 * arrow, unless edit mode is set, in which case every row gets the plain style. Rows come from the
 * list passed in, held by reference.
 */
package com.garratia.bolla.view.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;
import com.garratia.bolla.model.Helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerCreateTournamentAdapter extends ArrayAdapter<String> {


    private List<String> mSpinnerList;
    private LayoutInflater inflater;
    private Context mContext;
    private static String[] rolesOrder;
    /**
     * Each adapter keeps its own edit flag, so constructing another adapter or calling setIsEdit
     * on one restyles only that one.
     */
    private boolean mIsEditTournament = false;

    /**
     * The superclass receives no items, so ArrayAdapter's own storage stays empty; the spinner
     * sees rows only through the getCount and getItem overrides over mSpinnerList.
     */
    public CustomSpinnerCreateTournamentAdapter(Context context, int textViewResourceId, ArrayList<String> spinnerList,boolean isEditTournament) {
        super(context, textViewResourceId);
        mSpinnerList = spinnerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first four entries of the roles array are copied into the static rolesOrder, which
        // every instance shares and each construction overwrites. An array with fewer than four
        // entries throws ArrayIndexOutOfBoundsException.
        String[] tempRolesOrder = context.getResources().getStringArray(R.array.array_tournament_roles);
        rolesOrder = new String[]{tempRolesOrder[0], tempRolesOrder[1], tempRolesOrder[2], tempRolesOrder[3]};
        mContext = context;
        mIsEditTournament = isEditTournament;

    }

    /**
     * Changes only the flag. Rows already on screen keep their style until they are bound again,
     * for example after notifyDataSetChanged.
     */
    public void setIsEdit(boolean isEdit) {
        mIsEditTournament = isEdit;
    }

    @Override
    public int getCount() {
        return mSpinnerList.size();
    }

    /**
     * Drop-down rows reuse getView, so they get the same layout and position-based styling as the
     * closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public String getItem(int index) {
        return mSpinnerList.get(index);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i("27eeeh", "getView " + position);
        SpinnerListHolder holder = null;

        if ((convertView == null)) {
            convertView = inflater.inflate(R.layout.cell_spinner_create_tournament, parent, false);

            holder = new SpinnerListHolder();
            holder.imageDropdown = (ImageView) convertView.findViewById(R.id.image_dropdown);
            holder.name = (TextView) convertView.findViewById(R.id.text_title_tournament);
            String textFontTypeLight = "Roboto-Light.ttf";
            Helper.setFontTypeTextView(mContext, holder.name, textFontTypeLight);
            convertView.setTag(holder);


        } else {
            holder = (SpinnerListHolder) convertView.getTag();
        }


        String spinnerItem = getItem(position);

        // Both branches set arrow visibility, background and text color, so a recycled row never
        // keeps the other style. With mIsEditTournament false, row 0 shows the arrow and rows 1
        // onward hide it; with it true, row 0 looks like the rest.
        if(position == 0 && !mIsEditTournament){
            holder.imageDropdown.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.name.setTextColor(Color.parseColor("#3DAC89"));
        }else{
            holder.imageDropdown.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.parseColor("#E9E9E9"));
            holder.name.setTextColor(Color.parseColor("#898989"));
        }
        holder.name.setText(spinnerItem);
        Log.i("spinner custom ","position = " + position );

        return convertView;
    }



    private class SpinnerListHolder {
        ImageView imageDropdown;
        TextView name;
    }
}
