/*
 * Supplies the tournament filter spinner with SpinnerItem rows, each showing a name and an icon
 * picked by position, and renders drop-down rows with the same view. Position 0 gets the header
 * style with the arrow visible, and every other position gets the plain style. Rows come from the
 * list passed in, not from ArrayAdapter's own storage.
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
import com.garratia.bolla.model.datastructures.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinnerListTournamentAdapter extends ArrayAdapter<SpinnerItem> {


    private List<SpinnerItem> mSpinnerList;
    private LayoutInflater inflater;
    private Context mContext;
    private static String[] rolesOrder;


    /**
     * No items are handed to ArrayAdapter, so getCount and getItem over mSpinnerList are all the
     * spinner sees.
     */
    public CustomSpinnerListTournamentAdapter(Context context, int textViewResourceId, ArrayList<SpinnerItem> spinnerList) {
        super(context, textViewResourceId);
        mSpinnerList = spinnerList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;

    }

    @Override
    public int getCount() {
        return mSpinnerList.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    public SpinnerItem getItem(int index) {
        return mSpinnerList.get(index);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.i("27eeeh", "getView " + position);
        SpinnerListHolder holder = null;

        if ((convertView == null)) {
            convertView = inflater.inflate(R.layout.cell_spinner_tournament, parent, false);

            holder = new SpinnerListHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image_type_tournament);
            holder.imageDropdown = (ImageView) convertView.findViewById(R.id.image_dropdown);
            holder.name = (TextView) convertView.findViewById(R.id.text_title_tournament);
            String textFontTypeLight = "Roboto-Light.ttf";
            Helper.setFontTypeTextView(mContext, holder.name, textFontTypeLight);
            convertView.setTag(holder);


        } else {
            holder = (SpinnerListHolder) convertView.getTag();
        }


        SpinnerItem spinnerItem = getItem(position);

        // Arrow visibility and background are set in both branches so that recycled rows are
        // restyled on each bind.
        if(position != 0){
            holder.imageDropdown.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.parseColor("#E9E9E9"));
        }else{
            holder.imageDropdown.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        holder.name.setText(spinnerItem.getName());
        // Icons depend only on position, not on the SpinnerItem, so the list order must follow the
        // four cases below. A position above 3 leaves filterIcon at 0.
        int filterIcon = 0;

        // icon per filter: all, planning, in progress, completed
        switch (position) {
            case 0:
                filterIcon = R.drawable.ic_all_tournament_dropdown;
                break;
            case 1:
                filterIcon = R.drawable.ic_planning_dropdown;
                break;
            case 2:
                filterIcon = R.drawable.ic_in_progress_dropdown;
                break;
            case 3:
                filterIcon = R.drawable.ic_completed_dropdown;
                break;
        }
        Log.i("spinner custom " , "position = " + position );

        holder.image.setImageResource(filterIcon);
        return convertView;
    }


    /**
     * Caches the row's icon, arrow and name views and is stored as the row's tag, so recycled rows
     * skip the view lookups.
     */
    private class SpinnerListHolder {
        ImageView image;
        ImageView imageDropdown;
        TextView name;
    }
}
