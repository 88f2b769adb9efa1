package app.radio.fragment;

import com.android.volley.VolleyError;

import com.android.volley.Response;

/**
 * Error callback for one list request: the fragment tells the user; the URL keeps each failure tied to it.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    public final JsonListFragment fragment;
    public final String url;

    public RequestErrorListener(final JsonListFragment fragment, final String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        fragment.onLoadFailed();
    }
}
