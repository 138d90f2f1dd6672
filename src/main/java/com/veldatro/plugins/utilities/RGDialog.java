package com.veldatro.plugins.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Simple message dialog with up to three buttons. As a fragment it reads its texts from the
 * arguments "message", "txtPositiveBtn", "txtNegativeBtn" and "txtNeutralBtn"; a button whose text
 * is null or empty is left out.
 */
public class RGDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        return getDialog(getActivity(), args.getString("message"), args.getString("txtPositiveBtn"),
                args.getString("txtNegativeBtn"), args.getString("txtNeutralBtn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public static AlertDialog getDialog(Context context, String message, String positiveText, String negativeText,
                                        String neutralText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        if (positiveText != null && !positiveText.isEmpty()) builder.setPositiveButton(positiveText, listener);
        if (negativeText != null && !negativeText.isEmpty()) builder.setNegativeButton(negativeText, listener);
        if (neutralText != null && !neutralText.isEmpty()) builder.setNeutralButton(neutralText, listener);
        return builder.create();
    }
}
