/*
 * Edits gender through a radio group of female, male and custom options, where custom takes free
 * text. onViewCreated restores the value from saved state or the argument baseline and checks the
 * matching button. getSelectedGender reads the current choice back, and saveToIntent,
 * onSaveInstanceState and isVisibilityChanged each go through it. The custom text field is enabled
 * only while the custom option is checked.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.material.textfield.TextInputEditText;

import org.wonderchat1.R;

public class GenderEditorFragment extends ProfileDetailFragment {
    public String initialGender;
    public String gender;
    public RadioGroup genderGroup;
    public TextInputEditText customGenderInput;

    @Override
    public void loadFromIntent(Intent data) {
        super.loadFromIntent(data);
        // A null intent stops after the parent call, and an absent extra leaves the bundle's
        // earlier value.
        if (null == data) return;
        if (data.hasExtra("profile.gender")) {
            getArgumentBundle().putString("profile.gender", data.getStringExtra("profile.gender"));
        }
    }

    @Override
    public void saveToIntent(Intent data) {
        if (hasVisibilityGroup) {
            data.putExtra("detail.visibility", visibilityPublic);
        }

        final String selectedGender = getSelectedGender();
        // Nothing is written when no option is selected, so the receiver sees no gender extra at
        // all.
        if (null != selectedGender) data.putExtra("profile.gender", selectedGender);
    }

    /**
     * Compares the selection with the baseline only when the parent reports no change: both null
     * means unchanged, one null means changed, otherwise a case-sensitive equals, so a baseline of
     * "Male" against a selected "male" counts as a change.
     */
    @Override
    public boolean isVisibilityChanged() {
        boolean visibilityChanged = super.isVisibilityChanged();
        if (!visibilityChanged) {
            final String selectedGender = getSelectedGender();
            visibilityChanged = !(null == selectedGender && null == initialGender);
            if (visibilityChanged) {
                if (null == selectedGender || null == initialGender) {
                    return true;
                } else {
                    return !selectedGender.equals(initialGender);
                }
            }
        }
        return visibilityChanged;
    }

    /**
     * Returns null when the group is missing or no button is checked; the custom option returns
     * the trimmed text, which can be empty rather than null.
     */
    public final String getSelectedGender() {
        if (null == genderGroup) return null;
        String genderValue = null;
        final int id = genderGroup.getCheckedRadioButtonId();
        if (id == R.id.gender_female) {
            genderValue = "female";
        } else if (id == R.id.gender_male) {
            genderValue = "male";
        } else if (id == R.id.gender_custom) {
            genderValue = customGenderInput.getText().toString().trim();
        }
        return genderValue;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (hasVisibilityGroup) {
            outState.putBoolean("detail.visibility", visibilityPublic);
        }

        final String selectedGender = getSelectedGender();
        if (null != selectedGender)
            outState.putString("profile.gender", selectedGender);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        this.genderGroup = v.findViewById(R.id.gender_radio_group);
        this.customGenderInput = v.findViewById(R.id.gender_custom_text);
        this.initialGender = getArgumentBundle().getString("profile.gender", null);
        if (null != savedInstanceState) {
            this.gender = savedInstanceState.getString("profile.gender", null);
        } else {
            this.gender = initialGender;
        }
        boolean isCustomGender = false;
        // Known values match ignoring case; any other non-empty value selects custom and is copied
        // into the text field, while a null or empty value leaves no button checked.
        if (null != this.gender && !this.gender.isEmpty()) {
            if (this.gender.equalsIgnoreCase("male")) {
                genderGroup.check(R.id.gender_male);
            } else if (this.gender.equalsIgnoreCase("female")) {
                genderGroup.check(R.id.gender_female);
            } else {
                isCustomGender = true;
                genderGroup.check(R.id.gender_custom);
            }
        }
        this.customGenderInput.setEnabled(isCustomGender);
        if (isCustomGender) {
            this.customGenderInput.setText(this.gender);
        }
        this.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Leaving custom only disables the field; its text is kept and is used again if
                // custom is rechecked.
                customGenderInput.setEnabled(checkedId == R.id.gender_custom);
            }
        });
    }

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_gender_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_gender;
    }
}
