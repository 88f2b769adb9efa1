package app.chat.dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.gridlayout.widget.GridLayout;

import app.ColorTables;
import app.ignore.ColorPalette;
import app.ignore.LastUsedPrefs;

import com.pellaza.lib.wonderchatApp;

import org.wonderchat1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This dialog fragment just allows a user to select a font "style" for composing a message.
 * This "style" includes adjusting the following:
 * - Bold .. italic .. underline
 * - background .. text colour
 */

public class ColorPickerDialog extends DialogFragment
{
    // Data members
    public List<Integer> colorPalette;
    /**
     * The five selection fields below are what OK writes to the last-used preferences and what onSaveInstanceState
     * saves under the "LastUsed..." keys, so a new field needs both.
     */
    public boolean boldEnabled = false;
    public boolean underlineEnabled = false;
    public boolean italicEnabled = false;

    // Negative values usually mean "not selected".
    public int textColorIndex = -1; // Not in the range [0, 15].
    /**
     * A colour index is a position in colorPalette and also the tag set on its swatch; -1 means
     * none. An index at or past the palette size is stored but draws nothing.
     */
    public int backgroundColorIndex = -1; // Not in the range [0, 15].

    public LastUsedPrefs textStyle;

    // UI members.
    public TextView previewView;
    public SwitchCompat textColorSwitch;
    public SwitchCompat backgroundSwitch;
    public GridLayout textColorGrid;
    public GridLayout backgroundColorGrid;

    /**
     * Serves both buttons. Only the positive button copies the selection into textStyle and saves
     * it, so Cancel leaves the preferences as they were. The dialog is dismissed after either
     * button.
     */
    public class DialogButtonListener implements DialogInterface.OnClickListener
    {
        // Constructors
        public DialogButtonListener() { }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                // User may have chosen none of the checkboxes, in which case,
                // the last-used effects are set to default.
                textStyle.textColor = textColorIndex;
                textStyle.backColor = backgroundColorIndex;

                // Bold, italic, underline.
                textStyle.bold = boldEnabled;
                textStyle.underline = underlineEnabled;
                textStyle.italic = italicEnabled;

                // Save all these changes.
                textStyle.save();
            }
            dismiss();
        }
    }

    /**
     * Replaces any background span on the preview with one in palette colour pos covering the
     * whole text. When pos is -1 it only clears the old span. Old spans are removed only if the
     * previously stored index was in the palette.
     */
    public final void applyBackgroundColor(int pos)
    {
        // The spannable text IS the text from the TextView.
        Spannable text = (Spannable)previewView.getText();

        // Has the background colour already been set?
        if ((backgroundColorIndex != -1) && (backgroundColorIndex < colorPalette.size()))
        {
            BackgroundColorSpan[] spans = text.getSpans(0, text.length(),
                    BackgroundColorSpan.class);
            for (BackgroundColorSpan span : spans)
                text.removeSpan(span);
        }
        // Are we actually setting the color or unsetting it? If we're removing the color,
        // then don't set a span.
        if ((pos != -1) && (pos < colorPalette.size()))
            text.setSpan(new BackgroundColorSpan(colorPalette.get(pos)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Must stay last, because the removal check above reads the previous index. Out-of-range
        // values are stored as passed, so OK saves exactly them.
        backgroundColorIndex = pos;
    }

    public class BackgroundColorListener extends ColorPickerDialog.ColorSwatchListener
    {
        @Override
        public void onColorSelected(Integer pos)
        {
            applyBackgroundColor(pos);
        }
    }

    /**
     * This method sets the text color on previewView's
     * text.
     * @param pos is one of the 16 color indexes.
     */
    public final void applyTextColor(int pos)
    {
        // The spannable text IS the text from the TextView.
        Spannable text = (Spannable)previewView.getText();

        // Has a text colour already been set?
        if ((textColorIndex != -1) && (textColorIndex < colorPalette.size()))
        {
            ForegroundColorSpan[] spans = text.getSpans(0, text.length(),
                    ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans)
                text.removeSpan(span);
        }
        // Are we actually setting the colour or unsetting it? If we're removing the colour,
        // then don't set a span.
        if ((pos != -1) && (pos < colorPalette.size()))
            text.setSpan(new ForegroundColorSpan(colorPalette.get(pos)), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Must stay after the removal step, which tests the previous index.
        textColorIndex = pos;
    }

    /**
     * Shared by both grids. The swatch's Integer tag, set in onCreateDialog to its position in colorSwatchIds,
     * is the palette index passed on. Views without an Integer tag are ignored.
     */
    public abstract class ColorSwatchListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The user has tapped on one of the 16 color swatches. Which one?
            int colorViewID = view.getId();
            Object tag = view.getTag();

            if ((tag == null) || !(tag instanceof Integer)) return;

            onColorSelected((Integer)tag);
        }

        // This is called from onClick(...).
        public abstract void onColorSelected(Integer pos);
    }

    public class TextColorListener extends ColorPickerDialog.ColorSwatchListener
    {
        @Override
        public void onColorSelected(Integer pos)
        {
            applyTextColor(pos);
        }
    }

    /**
     * Applies a switch's current state to the preview and the selection fields. It is called by
     * the checked-change listener and also directly from onCreateDialog before any listener is attached, so it
     * reads the state from the button itself.
     */
    public final void onToggleChanged(CompoundButton button)
    {
        int id = button.getId();
        int paintFlags;
        boolean on = button.isChecked();

        if ((id == R.id.toggleBold) || (id == R.id.toggleUnderline) ||
                (id == R.id.toggleItalic))
        {
            paintFlags = previewView.getPaintFlags();

            // Depending on whether underline or bold or italic is toggled, the matching
            // flag in previewView's paintFlags will be cleared or set.
            if (id == R.id.toggleBold)
            {
                boldEnabled = on;
                // Bold uses the fake-bold paint flag rather than a bold typeface, so it combines
                // with the italic typeface set below.
                if (on) paintFlags |= Paint.FAKE_BOLD_TEXT_FLAG;
                else paintFlags &= ~Paint.FAKE_BOLD_TEXT_FLAG;
            } else if (id == R.id.toggleUnderline)
            {
                underlineEnabled = on;
                if (on) paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
                else paintFlags &= ~Paint.UNDERLINE_TEXT_FLAG;
            } else if (id == R.id.toggleItalic)
            {
                italicEnabled = on;
                // Italic goes through the typeface. In this branch paintFlags passes through
                // unchanged and is written back below.
                if (on) previewView.setTypeface(null, Typeface.ITALIC);
                else previewView.setTypeface(null, Typeface.NORMAL);
            }
            previewView.setPaintFlags(paintFlags);
        } else if ((id == R.id.checkBoxTextColor) || (id == R.id.checkBoxBackground))
        {
            if (id == R.id.checkBoxTextColor)
            {
                // Switching on reapplies the stored index. Switching off stores -1, which drops
                // the earlier choice: turning the switch back on applies -1 until a swatch is
                // tapped, and OK saves -1.
                applyTextColor(on? textColorIndex : -1);

                // If you are not applying any text color, then background color
                // should always be off
                if (!on) {
                    // setChecked reaches the listener only once one is attached and the state
                    // actually changes. The background is therefore also cleared explicitly, since
                    // during setup in onCreateDialog no listener exists yet.
                    backgroundSwitch.setChecked(false);
                    applyBackgroundColor(-1);
                }
            } else
                applyBackgroundColor(on? backgroundColorIndex : -1);

            // Visibility is recomputed from both switches whatever was toggled. The background
            // switch is usable only while text colour is on, and each grid shows only while its
            // own switch is checked.
            on = textColorSwitch.isChecked();
            backgroundSwitch.setEnabled(on);
            textColorGrid.setVisibility(on? View.VISIBLE : View.GONE);

            backgroundColorGrid.setVisibility(backgroundSwitch.isChecked()?
                    View.VISIBLE : View.GONE);
        }
    }

    // Implement a listener to be invoked when the checked state
    // is changed in any of the check boxes.
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked)
        {
            onToggleChanged(button);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Resources res = getContext().getResources();
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dlgBuilder;
        AlertDialog dlg = null;
        View dialogView;
        // Order fixes the palette index: the swatch at position i is tagged i and coloured with
        // colorPalette.get(i). Each id is looked up inside each grid, so both grids share the same
        // ids.
        int[] colorSwatchIds = new int[]{
                R.id.color_picker_color_white, R.id.color_picker_color_black,
                R.id.color_picker_color_blue, R.id.color_picker_color_green,
                R.id.color_picker_color_red, R.id.color_picker_color_brown,
                R.id.color_picker_color_purple, R.id.color_picker_color_orange,
                R.id.color_picker_color_yellow, R.id.color_picker_color_light_green,
                R.id.color_picker_color_cyan, R.id.color_picker_color_light_cyan,
                R.id.color_picker_color_light_blue, R.id.color_picker_color_pink,
                R.id.color_picker_color_grey, R.id.color_picker_color_light_grey,
        };
        int bg, i;
        View view;
        SwitchCompat boldSwitch, underlineSwitch, italicSwitch;

        ColorPalette session = wonderchatApp.getPalette(false);
        // If yet to be initialized, set up ircColors.
        if (session.ircColors == null) {
            session.ircColors = new ArrayList<>(ColorTables.ircColorTable.length);
            session.loadIrcColors();
        }
        // The swatch loop below reads indices 0 to 15, so the palette must hold at least 16
        // colours or get throws IndexOutOfBoundsException.
        colorPalette = session.ircColors;

        // Get the existing LastUSed settings.
        textStyle = wonderchatApp.prefs;

        // Check whether we are being restored from a previous state instance.
        if (savedInstanceState != null)
        {
            // Restored values take precedence, and the preferences are only the fallback for a
            // missing key. The keys must match those written in onSaveInstanceState.
            textColorIndex = savedInstanceState.getInt("LastUsedTextColor",
                    textStyle.textColor);
            backgroundColorIndex = savedInstanceState.getInt("LastUsedBackColor",
                    textStyle.backColor);
            boldEnabled = savedInstanceState.getBoolean("LastUsedBold",
                    textStyle.bold);
            underlineEnabled = savedInstanceState.getBoolean("LastUsedUnderline",
                    textStyle.underline);
            italicEnabled = savedInstanceState.getBoolean("LastUsedItalic",
                    textStyle.italic);
        } else
        {
            textColorIndex = textStyle.textColor;
            backgroundColorIndex = textStyle.backColor;
            boldEnabled = textStyle.bold;
            underlineEnabled = textStyle.underline;
            italicEnabled = textStyle.italic;
        }

        TextColorListener textColorListener = new TextColorListener();
        BackgroundColorListener bgColorListener = new BackgroundColorListener();
        DialogButtonListener okCancelListener = new DialogButtonListener();
        CheckedChangeListener checkChangedListener = new CheckedChangeListener();

        dialogView = inflater.inflate(R.layout.dlg_colorpicker, null, false);
        dlgBuilder = new AlertDialog.Builder(
                getContext());
        dlgBuilder.setTitle(R.string.dlg_colorpicker_title);
        // Okay and Cancel button will be utilized by DialogButtonListener.
        String cancelText = getString(android.R.string.cancel);
        AlertDialog.Builder params = dlgBuilder;
        // Negative button text and listener.
        params.setNegativeButton(cancelText, okCancelListener);
        dlgBuilder.setPositiveButton(getString(android.R.string.ok), okCancelListener);
        dlgBuilder.setView(dialogView);
        // Cancelable.
        dlgBuilder.setCancelable(true);
        dlg = dlgBuilder.create();
        textColorSwitch = (SwitchCompat)dialogView.findViewById(R.id.checkBoxTextColor);
        backgroundSwitch = (SwitchCompat)dialogView.findViewById(R.id.checkBoxBackground);
        textColorGrid = (GridLayout)dialogView.findViewById(R.id.color_picker_text_color);
        backgroundColorGrid = (GridLayout)dialogView.findViewById(
                R.id.color_picker_background_color);

        // Set up the ircColors grid
        for (i = 0; i < 16; ++i)
        {
            // Set the appropriate bg color for each swatch.
            bg = colorPalette.get(i);
            // Initially proceed with setting up the textcolor swatch(es) for this color.
            view = textColorGrid.findViewById(colorSwatchIds[i]);
            if (view != null)
            {
                view.setClickable(true);
                view.setOnClickListener(textColorListener);
                view.setBackgroundColor(bg);
                view.setTag(i);
            }
            // Set up the background color swatch(es) for this color.
            view = backgroundColorGrid.findViewById(colorSwatchIds[i]);
            if (view != null)
            {
                view.setClickable(true);
                view.setOnClickListener(bgColorListener);
                view.setBackgroundColor(bg);
                view.setTag(i);
            }
        }

        // Now set up the preview TextView.
        previewView = (TextView)dialogView.findViewById(R.id.fontEffectsPreView);

        // Make preview textview's text possible to set styles on!
        previewView.setText(previewView.getText(), TextView.BufferType.SPANNABLE);

        // Get a references to all the SwitchCompats.
        boldSwitch = (SwitchCompat)dialogView.findViewById(R.id.toggleBold);
        underlineSwitch = (SwitchCompat)dialogView.findViewById(R.id.toggleUnderline);
        italicSwitch = (SwitchCompat)dialogView.findViewById(R.id.toggleItalic);
        // Set the existing preferences as the status of the switches.
        boldSwitch.setChecked(boldEnabled);
        underlineSwitch.setChecked(underlineEnabled);
        italicSwitch.setChecked(italicEnabled);
        // These direct calls stand in for the listeners, which are attached only at the end of onCreateDialog.
        // The preview must already be spannable here, because the colour calls below cast its text
        // to Spannable.
        onToggleChanged(boldSwitch);
        onToggleChanged(underlineSwitch);
        onToggleChanged(italicSwitch);
        // Set selected textColorIndex and backgroundColorIndex.
        textColorSwitch.setEnabled(true);
        // The background switch starts checked only when a text colour is set too, which matches
        // the rule in onToggleChanged.
        textColorSwitch.setChecked((textColorIndex != -1));
        backgroundSwitch.setChecked((textColorIndex != -1) && (backgroundColorIndex != -1));
        // Show/Hide text and background sections.
        onToggleChanged(textColorSwitch);
        onToggleChanged(backgroundSwitch);

        // Wait for the user to select/deselect the text/background checkboxes.
        boldSwitch.setOnCheckedChangeListener(checkChangedListener);
        underlineSwitch.setOnCheckedChangeListener(checkChangedListener);
        italicSwitch.setOnCheckedChangeListener(checkChangedListener);
        textColorSwitch.setOnCheckedChangeListener(checkChangedListener);
        backgroundSwitch.setOnCheckedChangeListener(checkChangedListener);

        return dlg;
    }

    public final static String TAG = ColorPickerDialog.class.getSimpleName();

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The keys must match the reads in onCreateDialog. Both indices may be saved as -1.
        super.onSaveInstanceState(outState);

        // Save the current selections
        outState.putInt("LastUsedTextColor", textColorIndex);
        outState.putInt("LastUsedBackColor", backgroundColorIndex);
        outState.putBoolean("LastUsedBold", boldEnabled);
        outState.putBoolean("LastUsedUnderline", underlineEnabled);
        outState.putBoolean("LastUsedItalic", italicEnabled);
    }
}
