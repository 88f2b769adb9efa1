/*
 * Fetches a JSON array from a URL string resource when the fragment is created and hands it to
 * subclasses. onCreate builds a Volley queue over a HurlStack with a custom TLS socket factory and
 * sends one tagged GET; success goes to onDataLoaded and failure reaches onLoadFailed through
 * RequestErrorListener. onStop cancels pending requests by tag and onDestroy stops the queue.
 * Because the request starts before any view exists, subclasses must cope with data arriving
 * before or after their views.
 */
package app.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;

import app.net.TlsSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.wonderchat1.R;

public abstract class JsonListFragment extends BaseFragment {

    public final static String TAG = JsonListFragment.class.getName();

    /**
     * Stays null when the socket factory cannot be built, so onStop and onDestroy check it before
     * use.
     */
    public RequestQueue requestQueue;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getString(getUrlResource());
        try {
            requestQueue = Volley.newRequestQueue(
                    getContext().getApplicationContext(),
                    new HurlStack(null, TlsSocketFactory.createDefaultFactory())
            );
            Request jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null, this::onDataLoaded, new RequestErrorListener(this, url));
            jsonArrayRequest.setTag(JsonListFragment.TAG);
            // Only onCreate sends a request, so one cancelled by onStop is not sent again when the
            // fragment restarts.
            requestQueue.add(jsonArrayRequest);
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        RequestQueue q = requestQueue;
        if (q != null) {
            q.cancelAll(JsonListFragment.TAG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue's dispatcher threads end with the fragment that started them.
        RequestQueue q = requestQueue;
        if (q != null) {
            q.stop();
        }
    }

    public abstract int getUrlResource();

    /** Tells the user that the list could not be loaded. */
    public void onLoadFailed() {
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.error_generic, Toast.LENGTH_LONG).show();
        }
    }

    public abstract void onDataLoaded(final JSONArray jsonArray);
}
