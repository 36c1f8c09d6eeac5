package com.stream.playesporte

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Account screen. Email and premium status are shown only for a signed-in user, while the version
 * and news always load. Premium status and news are each read once from Realtime Database, not
 * watched for changes.
 */
class MinhaContaActivity : AppCompatActivity() {

    private lateinit var emailTextView: TextView
    private lateinit var premiumStatusTextView: TextView
    private lateinit var versaoInstaladaTextView: TextView
    private lateinit var novidadesTextView: TextView
    private lateinit var changePasswordButton: Button
    private lateinit var suporteButton: Button

    private lateinit var auth: FirebaseAuth
    private val database: FirebaseDatabase = FirebaseDatabase.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_minha_conta)

        val toolbar: Toolbar = findViewById(R.id.toolbarMinhaConta)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "PlayEsporte"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        emailTextView = findViewById(R.id.text_email)
        premiumStatusTextView = findViewById(R.id.text_premium_status)
        versaoInstaladaTextView = findViewById(R.id.text_versao_instalada)
        novidadesTextView = findViewById(R.id.text_novidades)
        changePasswordButton = findViewById(R.id.button_change_password)
        suporteButton = findViewById(R.id.button_suporte)

        auth = FirebaseAuth.getInstance()
        val user = auth.currentUser

        // With no signed-in user, the email and premium texts keep whatever the layout set.
        if (user != null) {
            mostrarEmailUsuario()
            fetchPremiumStatus(user.uid)
        }

        mostrarVersaoApp()
        buscarNovidadesFirebase()

        changePasswordButton.setOnClickListener {
            startActivity(Intent(this, TrocarSenhaActivity::class.java))
        }

        suporteButton.setOnClickListener {
            enviarEmailSuporte()
        }
    }

    private fun mostrarEmailUsuario() {
        val currentUser = auth.currentUser
        if (currentUser != null) {
            emailTextView.text = currentUser.email
        } else {
            Log.e("MinhaContaActivity", "Usuário não encontrado.")
        }
    }

    private fun enviarEmailSuporte() {
        val emailSuporte = "suporte@app.example"
        val assunto = "Ajuda com o PlayEsporte"
        val corpo = "Olá, preciso de suporte sobre..."

        val intent = Intent(Intent.ACTION_SEND).apply {
            // message/rfc822 limits the chooser to apps that handle email. If none is installed,
            // the ActivityNotFoundException becomes a toast instead of a crash.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(emailSuporte))
            putExtra(Intent.EXTRA_SUBJECT, assunto)
            putExtra(Intent.EXTRA_TEXT, corpo)
        }

        try {
            startActivity(Intent.createChooser(intent, "Escolha um app de e-mail"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "Nenhum app de e-mail encontrado.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun fetchPremiumStatus(uid: String) {
        // Per-user data is read from dados/usuarios/<uid>, and only its premiumValidoAte child is
        // used.
        val userRef: DatabaseReference = database.getReference("dados").child("usuarios").child(uid)

        // 🔎 Log da referência para depuração
        Log.d("MinhaContaActivity", "URL da Referência Premium: ${userRef}")

        userRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val premiumValidoAte = snapshot.child("premiumValidoAte").getValue(String::class.java)

                // A missing, non-string or empty premiumValidoAte counts as basic.
                if (!premiumValidoAte.isNullOrEmpty()) {
                    // The pattern is yyyy-MM-dd, so the parsed date is midnight at the start of
                    // that day in the device's time zone. Because the check is "now before that",
                    // premium stops showing on the listed day itself, not at its end.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val dataAtual = Calendar.getInstance().time
                    val dataValido = format.parse(premiumValidoAte)

                    if (dataValido != null && dataAtual.before(dataValido)) {
                        premiumStatusTextView.text = "Versão Premium (até $premiumValidoAte)"
                    } else {
                        premiumStatusTextView.text = "Versão Básica"
                    }
                } else {
                    premiumStatusTextView.text = "Versão Básica"
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("MinhaContaActivity", "Erro ao buscar status premium: ${error.message}")
                // On a read failure the label shows an error rather than "Versão Básica", so a
                // failed read is not shown as a basic plan.
                premiumStatusTextView.text = "Erro ao buscar status"
            }
        })
    }

    private fun mostrarVersaoApp() {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val version = packageInfo.versionName
        versaoInstaladaTextView.text = "Versão instalada: $version"
    }

    private fun buscarNovidadesFirebase() {
        val novidadesRef = database.getReference("configuracoesApp")
        novidadesRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val novidades = snapshot.child("novidades").getValue(String::class.java)
                // A missing novidades value shows a fallback text. On a read error the text is
                // left unchanged and only logged.
                novidadesTextView.text = "Novidades:\n${novidades ?: "Nenhuma novidade disponível."}"
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("MinhaContaActivity", "Erro ao buscar novidades: ${error.message}")
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow just closes this screen and returns to whatever opened it.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
