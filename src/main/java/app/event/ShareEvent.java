/*
 * Immutable event carrying two Android Uri values and a list of strings. The list is stored as the
 * same reference passed in, so changes the caller later makes to it show through uris.
 */
package app.event;

import android.net.Uri;

import java.util.ArrayList;

public class ShareEvent 
{
    public final Uri uri; 
    public final Uri linkUri;
    public final ArrayList<String> uris;
    
    public ShareEvent(Uri uri, Uri fileUri, ArrayList<String> uris) 
    {
        this.uri = uri;
        this.linkUri = fileUri;
        this.uris = uris;
    }
}
