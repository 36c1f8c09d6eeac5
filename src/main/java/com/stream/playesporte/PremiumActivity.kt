package com.stream.playesporte

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Donation screen. It only opens the Pix page; premium itself comes from premiumValidoAte in the
 * database, never from this screen.
 */
class PremiumActivity : AppCompatActivity() {

    private val URL_PIX = "https://app.example/pix"
    private val REQUEST_PIX = 1001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium)

        val toolbar = findViewById<Toolbar>(R.id.toolbarPremium)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val btnAssinar = findViewById<Button>(R.id.btnAssinar)

        btnAssinar.setOnClickListener {
            val intent = Intent(this, PixWebViewActivity::class.java)
            intent.putExtra("url", URL_PIX)
            startActivityForResult(intent, REQUEST_PIX)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // PixWebViewActivity reports RESULT_OK when its back button closes it.
        if (requestCode == REQUEST_PIX && resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
