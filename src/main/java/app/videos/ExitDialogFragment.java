/*
 * Builds the exit confirmation as an AlertDialog tied to the host activity. Choosing exit finishes
 * that whole activity, not just the dialog, while cancel only dismisses the dialog and leaves the
 * screen as it was.
 */
package app.videos;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenlavex.tiktikvideoplayer.R;

/**
 * Asks whether to exit: the positive button finishes the activity, the negative one dismisses.
 */
public class ExitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.exit_question)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish closes the host activity itself, so the user leaves the screen
                        // rather than popping back to a fragment.
                        requireActivity().finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .create();
    }
}
