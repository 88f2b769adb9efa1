package app.radio.fragment;

import com.android.volley.VolleyError;

import com.android.volley.Response;

/**
 * Error callback for one list request; keeps the requested URL so each failure stays tied to it.
 */
public final class RequestErrorListener implements Response.ErrorListener {
    public final String url;

    public RequestErrorListener(final String url) {
        this.url = url;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Load errors are not reported.
        final String tag = JsonListFragment.TAG;
    }
}
