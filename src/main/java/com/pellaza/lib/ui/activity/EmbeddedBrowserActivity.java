package com.pellaza.lib.ui.activity;

import androidx.appcompat.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import org.wonderchat1.R;

/**
 * An activity that displays a web page using an embedded {@link WebView}.
 */
public class EmbeddedBrowserActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate view
        setContentView(R.layout.activity_embedded_browser);

        // Get intent extras
        Intent intent = getIntent();

        // Both extras are required and must be non-empty. Otherwise the method returns early,
        // leaving the inflated layout with no title set and no page loaded.
        String url = intent.getStringExtra("browser.extra.url");
        final String title = intent.getStringExtra("browser.extra.title");

        if (url == null || url.isEmpty() || title == null || title.isEmpty()) {
            // Invalid params, nothing to show
            return;
        }

        // Set activity title
        setTitle(title);

        // Configure the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional. When present, the title is applied both to the toolbar and to
        // the action bar.
        if (toolbar != null) {
            toolbar.setTitle(title);
            getDelegate().setSupportActionBar(toolbar);

            // Update the action bar title
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setTitle(title);
            }
        }

        // Set up the webview
        WebView webView = findViewById(R.id.webview);
        if (webView != null) {
            // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
            // handing URLs to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);
        }
    }
}
