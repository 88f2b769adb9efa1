/*
 * Shows a progress view in a plain themed Dialog whose content comes from the fragment's
 * onCreateView, not an AlertDialog. onCreateView inflates the layout and wraps its label and
 * spinner in a HeaderBinding. onViewCreated then animates the spinner and applies the optional
 * title, and onDestroyView drops the binding.
 */
package app.chat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.binding.HeaderBinding;
import androidx.fragment.app.DialogFragment;
import org.wonderchat1.R;

/**
 * Non-cancelable dialog showing a progress indicator. The optional argument
 * "progress.dlg.title" holds a string resource ID for the label.
 */
public class ProgressDialog extends DialogFragment {
    // Binding
    public HeaderBinding binding;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(requireContext(), getTheme() );
        dlg.setCancelable(false);
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_progress, container, false);
        // missingId tracks which required view is being checked, so the exception names the first
        // one not found: the label, then the spinner. The root is cast to LinearLayout, so the
        // layout's root must be one.
        int missingId = R.id.progress_text;
        TextView label = view.findViewById(R.id.progress_text);
        if (label != null) {
            missingId = R.id.progressbar;
            ProgressBar spinner = view.findViewById(R.id.progressbar);
            if (spinner != null) {
                LinearLayout root = (LinearLayout) view;
                binding = new HeaderBinding(root, label, spinner);
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the binding here means it is non-null only between onCreateView and
        // onDestroyView; onViewCreated relies on that order.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int toChangeTitle = -1;

        if ( args!=null) {
            toChangeTitle = args.getInt("progress.dlg.title", -1);
        }

        // Set as indefinite
        binding.headerSpinner.animate();

        // -1, the default when there are no arguments or no key, means no title change, so the
        // layout's own text stays.
        if ( toChangeTitle!=-1 ) {
            binding.headerLabel.setText(toChangeTitle);
        }
    }
}
