/*
 * Adds two things to a multi-line auto-complete text field: it clears the auto-complete input-type
 * flag, and it can accept images that the keyboard commits. When supportImageFromIME is on,
 * onCreateInputConnection advertises a list of image MIME types on the EditorInfo. It then wraps
 * the framework connection with a commit-content listener. That listener grants itself read access
 * where needed, posts a ShareEvent on the default EventBus, and releases the access again. The
 * flag is read each time a connection is created, so it must be set before the keyboard connects.
 */
package com.pellaza.lib.ui.view;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import app.event.ShareEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class MultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {
    /**
     * Read only in onCreateInputConnection, so changing it affects connections opened afterwards,
     * not one already held by the keyboard.
     */
    public boolean supportImageFromIME = false;

    public MultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // x & (x ^ F) clears flag F: if F is set, the XOR removes it and the AND keeps the rest;
        // if F is unset, the XOR adds it but the AND with x masks it out, leaving x unchanged.
        int inputType = getInputType();
        // Remove the auto-complete flag from the input type
        inputType = inputType & (inputType ^ EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        setInputType(inputType);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        if(supportImageFromIME && ic != null) {
            String[] mineTypes = new String[]{"image/bmp", "image/gif", "image/jpeg", "image/png", "image/webp"};

            // On API 25 and up the types go in the real contentMimeTypes field; below that they
            // are stored in extras under both the androidx and the older support-library key, so a
            // reader looking under either key finds them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                editorInfo.contentMimeTypes = mineTypes;
            } else {
                if (editorInfo.extras == null) {
                    editorInfo.extras = new Bundle();
                }
                editorInfo.extras.putStringArray("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES", mineTypes);
                editorInfo.extras.putStringArray("android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES", mineTypes);
            }

            // Handles content committed by the input method
            final InputConnectionCompat.OnCommitContentListener callback = new InputConnectionCompat.OnCommitContentListener() {
                @Override
                public boolean onCommitContent(InputContentInfoCompat contentInfo, int flags, Bundle opts) {
                    // Read access is requested only on API 25 and up when the keyboard sets the
                    // grant flag; if the request throws, returning false rejects the content.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 &&
                            (flags & InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0
                    ) {
                        try {
                            contentInfo.requestPermission();
                        } catch (Exception e) {
                            return false;
                        }
                    }

                    Uri content = contentInfo.getContentUri();

                    Uri contentUri = contentInfo.getLinkUri();

                    // Content without a link URI is still accepted, but no event is posted for it.
                    if(contentUri != null) {
                        ClipDescription description = contentInfo.getDescription();
                        // The description's MIME types are copied into a list so the event carries
                        // them separately from the description.
                        int count = description.getMimeTypeCount();
                        ArrayList<String> mimeTypesList = new ArrayList<String>(count);
                        for (int i = 0; i < count; i++) {
                            mimeTypesList.add(description.getMimeType(i));
                        }

                        EventBus.getDefault().post(new ShareEvent(content, contentUri, mimeTypesList));
                    }

                    // Reached on every accepting path, after the post, so the read permission is
                    // given back before returning true.
                    contentInfo.releasePermission();

                    return true;
                }
            };

            if (editorInfo == null) {
                throw new IllegalArgumentException("editorInfo must be non-null");
            } else {
                InputConnection wrapper;
                // Below API 25 the types are read back from extras, trying the androidx key before
                // the legacy one; they were written just above, so the list is non-empty and the
                // wrapper is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    wrapper = InputConnectionCompat.createWrapper(ic, editorInfo, callback);
                } else {
                    String[] mimeTypes = new String[0];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        if (editorInfo.contentMimeTypes != null) {
                            mimeTypes = editorInfo.contentMimeTypes;
                        }
                    } else {
                        if (editorInfo.extras != null) {
                            String[] mimeTypes_ = editorInfo.extras.getStringArray("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES");
                            if (mimeTypes_ == null) {
                                mimeTypes_ = editorInfo.extras.getStringArray("android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES");
                            }
                            if (mimeTypes_ != null) {
                                mimeTypes = mimeTypes_;
                            }
                        }
                    }

                    // With no advertised types the bare connection is returned, and committed
                    // content is not intercepted.
                    if (mimeTypes.length != 0) {
                        wrapper = InputConnectionCompat.createWrapper(ic, editorInfo, callback);
                    } else {
                        wrapper = ic;
                    }
                }

                return wrapper;
            }
        } else {
            // With the feature off, or no connection from the superclass, the framework connection
            // passes through untouched.
            return ic;
        }
    }

    public void setSupportImageFromIME(final boolean state) {
        supportImageFromIME = state;
    }
}
