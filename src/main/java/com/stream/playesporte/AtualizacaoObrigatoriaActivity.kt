package com.stream.playesporte

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri

/**
 * Shown by SplashActivity when the installed version is below versaoObrigatoria. There is no way
 * on into the app from here, only the button that opens the update link.
 */
class AtualizacaoObrigatoriaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tela_atualizacao_obrigatoria)

        val textoAviso = findViewById<TextView>(R.id.textoAviso)
        val botaoAtualizar = findViewById<Button>(R.id.botaoAtualizar)

        // SplashActivity passes "" when the database has no link.
        val link = intent.getStringExtra("LINK_ATUALIZACAO") ?: ""

        textoAviso.text = "Esta versão do PlayEsporte não é mais suportada. Atualize o aplicativo para continuar."

        botaoAtualizar.setOnClickListener {
            if (link.isEmpty()) {
                Toast.makeText(this, "Link de atualização indisponível.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // If no installed app can open the link, the ActivityNotFoundException becomes a
            // toast instead of a crash.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, link.toUri()))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "Nenhum app encontrado para abrir o link.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
