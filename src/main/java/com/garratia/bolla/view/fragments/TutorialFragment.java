/*
 * Shows one page of a four-page tutorial. getInstance stores a page index in the fragment's
 * arguments, and onCreateView reads it back to choose the picture, the caption and which of four
 * indicator dots is drawn as active. The arguments bundle is the only state shared between the two
 * methods. The fragment must therefore be created through getInstance, because onCreateView calls
 * getInt on getArguments() with no null check.
 */
package com.garratia.bolla.view.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garratia.bolla.R;

public class TutorialFragment extends Fragment{
    //=============================== getter for tutorial =========================================//
    public static TutorialFragment getInstance(int value) {
        TutorialFragment frag = new TutorialFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView, or the page always falls back to index
        // 0.
        args.putInt("INDEX_TUTORIAL_VALUE", value);
        frag.setArguments(args);
        return frag;
    }

    //=============================================================================================//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //=============================================================================================//
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A missing key yields page 0.
        int index = getArguments().getInt("INDEX_TUTORIAL_VALUE", 0);

        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        View frag = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ImageView imageTutorial = (ImageView) frag.findViewById(R.id.image_tutorial_1);
        TextView textTutorial   = (TextView) frag.findViewById(R.id.text_tutorial);
        ImageView imageActive1 = (ImageView) frag.findViewById(R.id.image_active_tuto1);
        ImageView imageActive2 = (ImageView) frag.findViewById(R.id.image_active_tuto2);
        ImageView imageActive3 = (ImageView) frag.findViewById(R.id.image_active_tuto3);
        ImageView imageActive4 = (ImageView) frag.findViewById(R.id.image_active_tuto4);
        // Each case sets the page picture and caption, marks exactly one of the four dots active
        // and the other three inactive. For example, index 2 shows the third picture with the
        // third dot active. An index outside 0 to 3 runs no case, so the views keep whatever the
        // layout inflates.
        switch (index) {
            case 0:
            {
                imageTutorial.setImageResource(R.drawable.image_tuto_1);

                imageActive1.setImageResource(R.drawable.image_active_tuto);
                imageActive2.setImageResource(R.drawable.image_deactive_tuto);
                imageActive3.setImageResource(R.drawable.image_deactive_tuto);
                imageActive4.setImageResource(R.drawable.image_deactive_tuto);
                textTutorial.setText(this.getResources().getString(R.string.text_tutorial1));
                break;
            }
            case 1:
            {
                imageTutorial.setImageResource(R.drawable.image_tuto_2);

                imageActive1.setImageResource(R.drawable.image_deactive_tuto);
                imageActive2.setImageResource(R.drawable.image_active_tuto);
                imageActive3.setImageResource(R.drawable.image_deactive_tuto);
                imageActive4.setImageResource(R.drawable.image_deactive_tuto);
                textTutorial.setText(this.getResources().getString(R.string.text_tutorial2));

                break;
            }
            case 2:
            {
                imageTutorial.setImageResource(R.drawable.image_tuto_3);

                imageActive1.setImageResource(R.drawable.image_deactive_tuto);
                imageActive2.setImageResource(R.drawable.image_deactive_tuto);
                imageActive3.setImageResource(R.drawable.image_active_tuto);
                imageActive4.setImageResource(R.drawable.image_deactive_tuto);
                textTutorial.setText(this.getResources().getString(R.string.text_tutorial3));
                break;
            }
            case 3:
            {
                imageTutorial.setImageResource(R.drawable.image_tuto_4);

                imageActive1.setImageResource(R.drawable.image_deactive_tuto);
                imageActive2.setImageResource(R.drawable.image_deactive_tuto);
                imageActive3.setImageResource(R.drawable.image_deactive_tuto);
                imageActive4.setImageResource(R.drawable.image_active_tuto);
                textTutorial.setText(this.getResources().getString(R.string.text_tutorial4));
                break;
            }
        }
        // The same inflated view is returned whichever case ran.
        return frag;
    }
}
