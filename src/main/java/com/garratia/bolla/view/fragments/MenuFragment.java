/*
 * Dialog listing the items of menu_array under a title. A tap forwards the chosen position to the
 * target fragment's onActivityResult and closes the dialog.
 */
package com.garratia.bolla.view.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garratia.bolla.R;

public class MenuFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_title)
                .setItems(R.array.menu_array, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Needs setTargetFragment to have been called before showing. The
                        // zero-based position is sent as resultCode, so tapping the third item
                        // passes 2.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), which, getActivity().getIntent());
                        dismiss();
                    }
                });
        return builder.create();
    }

}
