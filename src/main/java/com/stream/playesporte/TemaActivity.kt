package com.stream.playesporte

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit

/**
 * Switches between light and dark mode. The choice is saved as "dark_mode" in the "config"
 * preferences, which MainActivity reads on its next start.
 */
class TemaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tema)

        val toolbar = findViewById<Toolbar>(R.id.toolbarTema)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val btnTrocarTema = findViewById<Button>(R.id.btnTrocarTema)

        btnTrocarTema.setOnClickListener {
            val sharedPref = getSharedPreferences("config", MODE_PRIVATE)
            val darkMode = !sharedPref.getBoolean("dark_mode", false)
            sharedPref.edit { putBoolean("dark_mode", darkMode) }

            // Applied at once; the open activities are recreated with the new theme.
            if (darkMode) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
