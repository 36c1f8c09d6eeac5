package com.stream.playesporte

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the "url" extra in a WebView. Closing it always reports RESULT_OK to the caller.
 */
class PixWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pix_webview)

        val webView = findViewById<WebView>(R.id.webViewPix)
        val progressBar = findViewById<ProgressBar>(R.id.progressBarPix)
        val botaoVoltar = findViewById<Button>(R.id.btnVoltar)
        val url = intent.getStringExtra("url")


        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                // The back button is hidden while any page loads and shown again once it finishes,
                // so redirects toggle it too.
                botaoVoltar.visibility = View.GONE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
                botaoVoltar.visibility = View.VISIBLE
            }
        }

        botaoVoltar.setOnClickListener {
            // RESULT_OK is returned whatever happened inside the page.
            setResult(RESULT_OK)
            finish()
        }

        // With no extra nothing loads, and the button keeps its layout visibility.
        if (url != null) {
            webView.loadUrl(url)
        }
    }
}
