/*
 * Edits relationship status as an index into R.array.relationship_status, picked with a spinner,
 * where -1 means no value. The index moves from the "profile.relationship" extra into the argument
 * bundle in loadFromIntent, and from there into initialRelationship and relationship in
 * onViewCreated, with saved instance state preferred for the current value. saveToIntent and
 * onSaveInstanceState write it back out, and isVisibilityChanged also reports a change whenever
 * the index differs from the starting one.
 */
package app.profile.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import org.wonderchat1.R;

public class RelationshipEditorFragment extends ProfileDetailFragment {

    /**
     * Baseline read from the argument bundle at view creation; isVisibilityChanged compares
     * relationship against it.
     */
    public int initialRelationship;
    public int relationship;

    @Override
    public int getDescriptionRes() {
        return R.string.profile_editor_detail_relationship_description;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.profile_editor_detail_relationship;
    }

    @Override
    public void loadFromIntent(final Intent intent) {
        super.loadFromIntent(intent);

        if (intent == null)
            return;

        if (intent.hasExtra("profile.relationship")) {
            // getIntExtra falls back to -1 when the extra holds no int.
            getArgumentBundle().putInt("profile.relationship",
                intent.getIntExtra("profile.relationship", -1));
        }
    }

    @Override
    public boolean isVisibilityChanged() {
        // A visibility change alone already counts as a change.
        if (super.isVisibilityChanged())
            return true;

        // Verificar si el estado ha cambiado
        return (relationship != initialRelationship);
    }

    @Override
    public void saveToIntent(final Intent intent) {
        if (hasVisibilityGroup)
            intent.putExtra("detail.visibility", visibilityPublic);
        intent.putExtra("profile.relationship", relationship);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (hasVisibilityGroup)
            outState.putBoolean("detail.visibility", visibilityPublic);
        outState.putInt("profile.relationship", relationship);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        AppCompatSpinner relationships = view.findViewById(R.id.relationships);
        initialRelationship = getArgumentBundle().getInt("profile.relationship", -1);

        if (savedInstanceState != null) {
            // After recreation the user's last pick wins over the original argument value.
            relationship = savedInstanceState.getInt("profile.relationship", -1);
        }
        else {
            // Establecer estado
            relationship = initialRelationship;
        }
        // Establecer estado
        int count = getResources().getStringArray(R.array.relationship_status).length;
        // Out-of-range values are not pushed to the spinner. For example, -1 or an index of 5 with
        // 5 entries leaves the spinner at its default row, while relationship keeps that value
        // until the user selects something.
        if (relationship >= 0 && relationship < count)
            relationships.setSelection(relationship);

        relationships.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(final AdapterView<?> parent) {}

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Same bounds as the array, so relationship only ever takes indices that exist in
                // R.array.relationship_status from here.
                if (position >= 0 && position < count)
                    relationship = position;
            }
        });
    }
}
