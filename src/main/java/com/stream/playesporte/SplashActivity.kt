package com.stream.playesporte

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Exibe o nome da versão em formato legível
        val textVersao = findViewById<TextView>(R.id.textVersao)
        // The build must define versionName, because a null here throws.
        val version = packageManager.getPackageInfo(packageName, 0).versionName!!
        textVersao.text = "v$version"
        println(" Versão do app (build.gradle): $version")
        // Esconde barra de navegação
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)

        // Animação de entrada
        findViewById<ImageView>(R.id.logoImage)
            .animate()
            .alpha(1f)
            .setDuration(1000)
            .start()
        // Compara com a versão obrigatória no Firebase
        verificarVersao(version)
    }
    /**
     * Reads configuracoesApp once. The app goes to the update screen when the installed version is
     * below versaoObrigatoria, and otherwise to login.
     */
    private fun verificarVersao(versaoAtual: String) {
        val database = FirebaseDatabase.getInstance()
        val ref = database.getReference("configuracoesApp")

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val versaoMinima = snapshot.child("versaoObrigatoria").getValue(String::class.java)
                val linkAtualizacao = snapshot.child("linkAtualizacao").getValue(String::class.java)

                println("📡 Firebase - Versão obrigatória: $versaoMinima")
                println("🔗 Firebase - Link de atualização: $linkAtualizacao")

                // A missing versaoObrigatoria means there is no minimum. A missing link is passed
                // on as an empty string.
                if (versaoMinima != null && isVersaoDesatualizada(versaoAtual, versaoMinima)) {
                    println("🚨 App DESATUALIZADO! Redirecionando para atualização...")
                    abrirTelaAtualizacao(linkAtualizacao ?: "")
                } else {
                    println("✅ App atualizado. Indo para tela de login.")
                    abrirLogin()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                println("⚠️ Erro ao acessar o Firebase: ${error.message}")
                // A failed read also goes to login, so an unreachable database never blocks entry.
                abrirLogin() // fallback
            }
        })
    }

    private fun abrirTelaAtualizacao(link: String) {
        val intent = Intent(this, AtualizacaoObrigatoriaActivity::class.java)
        intent.putExtra("LINK_ATUALIZACAO", link)
        startActivity(intent)
        // finish() removes the splash, so back cannot return to it.
        finish()
    }

    private fun abrirLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Compares dotted versions numerically, part by part. "1.10" is newer than "1.9", and a
     * non-numeric part counts as 0, so "1.2-beta" compares as [1, 0].
     */
    private fun isVersaoDesatualizada(atual: String, obrigatoria: String): Boolean {
        val atualParts = atual.split(".").map { it.toIntOrNull() ?: 0 }.toMutableList()
        val minParts = obrigatoria.split(".").map { it.toIntOrNull() ?: 0 }.toMutableList()

        // Padroniza para mesmo tamanho
        val tamanho = maxOf(atualParts.size, minParts.size)
        while (atualParts.size < tamanho) atualParts.add(0)
        while (minParts.size < tamanho) minParts.add(0)

        println("🧮 Comparando versões:")
        println("   Atual: $atualParts")
        println("   Obrigatória: $minParts")

        // The first differing part decides. Equal versions are not outdated.
        for (i in 0 until tamanho) {
            if (atualParts[i] < minParts[i]) {
                println("⛔ Versão atual menor -> DESATUALIZADO")
                return true
            }
            if (atualParts[i] > minParts[i]) {
                println("✅ Versão atual maior -> OK")
                return false
            }
        }

        println("🔄 Versões iguais -> OK")
        return false
    }

}
