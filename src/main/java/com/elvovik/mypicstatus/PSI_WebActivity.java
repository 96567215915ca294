/*
 * Shows the privacy page, read from a string resource, in a WebView with JavaScript enabled. Back
 * closes this screen and starts PSI_MainActivity.
 */
package com.elvovik.mypicstatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class PSI_WebActivity extends AppCompatActivity
{
    private WebView webView;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_web);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);

        String url;
        url = getResources().getString(R.string.privacy_link);

        webView.loadUrl(url);
    }
    /**
     * The default back handling finishes this activity, and PSI_MainActivity is started after it,
     * so back always leads to the main screen.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
        startActivity(new Intent(PSI_WebActivity.this, PSI_MainActivity.class));
        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
