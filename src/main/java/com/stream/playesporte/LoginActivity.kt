/*
 * Decides at launch whether to skip the login form. An existing Firebase session, or a saved email
 * and password, leads to a device check against the realtime database; the form appears only when
 * neither exists or a step fails. verificarDispositivo reads the user's ultimoDispositivo node. A
 * different non-empty ID signs the user out and falls back to continuarTelaLogin; otherwise it
 * records this device's ANDROID_ID and name and opens MainActivity. The "loginPrefs" preferences
 * are shared across these paths: the email is kept for prefill, while "senha" is removed on each
 * sign-in attempt and on a device mismatch.
 */
package com.stream.playesporte

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging

class LoginActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any other method runs, since verificarDispositivo and the button
     * listeners rely on it.
     */
    private lateinit var auth: FirebaseAuth
    /**
     * Request code passed to the notification permission prompt in continuarTelaLogin.
     */
    private val PERMISSAO_NOTIFICACAO = 101

    /**
     * No layout is set here. The view is inflated only in continuarTelaLogin, so while a session
     * or device check is pending the activity shows no layout of its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        auth = FirebaseAuth.getInstance()
        val sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE)
        val emailSalvo = sharedPref.getString("email", null)
        val senhaSalva = sharedPref.getString("senha", null)

        val usuarioAtual = auth.currentUser
        // A live Firebase session takes priority over saved credentials. The saved email only
        // fills the log message when the session user has no email.
        if (usuarioAtual != null) {
            Log.d("LOGIN", "Tentando login automático com ${usuarioAtual.email ?: emailSalvo}")
            verificarDispositivo(usuarioAtual.uid)
        } else if (!emailSalvo.isNullOrEmpty() && !senhaSalva.isNullOrEmpty()) {
            Log.d("LOGIN", "Tentando login automático com $emailSalvo")
            // The saved password is removed before the attempt, so this automatic sign-in runs at
            // most once. A later launch finds only the email and shows the form.
            sharedPref.edit { remove("senha") }

            auth.signInWithEmailAndPassword(emailSalvo, senhaSalva)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // If currentUser is somehow null after success, the listener returns
                        // without navigating or showing the form.
                        val uid = auth.currentUser?.uid ?: return@addOnCompleteListener
                        verificarDispositivo(uid)
                    } else {
                        Log.e("LOGIN", "Erro no login automático: ${task.exception?.message}")
                        continuarTelaLogin()
                    }
                }
        } else {
            continuarTelaLogin()
        }
    }

    private fun verificarDispositivo(uid: String) {
        val sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE)
        // ANDROID_ID is the value compared with, and then stored as, ultimoDispositivo.
        val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val dbRef = FirebaseDatabase.getInstance()
            .getReference("dados")
            .child("usuarios")
            .child(uid)

        dbRef.child("ultimoDispositivo").get().addOnSuccessListener { snapshot ->
            val ultimoDispositivo = snapshot.getValue(String::class.java)
            // A missing or empty stored value counts as a first login and is accepted. For
            // example, stored "abc" against device "xyz" signs the user out, while a null stored
            // value lets them through.
            if (!ultimoDispositivo.isNullOrEmpty() && ultimoDispositivo != android_id) {
                Toast.makeText(this, "Sua conta foi acessada em outro dispositivo. Faça login novamente.", Toast.LENGTH_LONG).show()
                FirebaseAuth.getInstance().signOut()
                sharedPref.edit { remove("senha") }
                continuarTelaLogin()
            } else {
                val nomeDispositivo = Build.MANUFACTURER + " " + Build.MODEL
                // These writes are not awaited, so MainActivity starts whether or not they
                // succeed.
                dbRef.child("ultimoDispositivo").setValue(android_id)
                dbRef.child("nomeDispositivo").setValue(nomeDispositivo)

                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }.addOnFailureListener {
            // If the read fails, the device check is skipped and the user goes to MainActivity
            // without this device being recorded.
            Log.e("LOGIN", "Erro ao verificar dispositivo: ${it.message}")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    private fun continuarTelaLogin() {
        // Must come first, because every findViewById below depends on this layout.
        setContentView(R.layout.activity_login)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions get no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                PERMISSAO_NOTIFICACAO
            )
        }

        // The token is only logged here and is not stored or sent.
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            if (it.isSuccessful) {
                val token = it.result
                Log.d("TOKEN_FCM", "Token FCM: $token")
            } else {
                Log.e("TOKEN_FCM", "Erro ao obter token", it.exception)
            }
        }

        val etEmail = findViewById<EditText>(R.id.etEmail)
        val etSenha = findViewById<EditText>(R.id.etSenha)
        val btnLogin = findViewById<Button>(R.id.btnLogin)
        val btnIrCadastro = findViewById<Button>(R.id.btnIrCadastro)
        val btnEsqueciSenha = findViewById<Button>(R.id.btnEsqueciSenha)

        val sharedPref = getSharedPreferences("loginPrefs", MODE_PRIVATE)
        // Prefills the email saved by the last successful manual login, or an empty field if there
        // is none.
        etEmail.setText(sharedPref.getString("email", ""))

        btnLogin.setOnClickListener {
            val email = etEmail.text.toString().trim()
            val senha = etSenha.text.toString()
            Log.d("LOGIN", "Tentando login com: $email")

            // credenciaisValidas shows its own toast, so the listener just returns on failure.
            if (!credenciaisValidas(email, senha)) return@setOnClickListener

            auth.signInWithEmailAndPassword(email, senha)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this, "Login bem-sucedido!", Toast.LENGTH_SHORT).show()

                        // Only the email is persisted; any saved password is cleared.
                        sharedPref.edit {
                            putString("email", email)
                            remove("senha")
                        }

                        // Manual login records this device without reading ultimoDispositivo
                        // first, so it overwrites whatever device was stored.
                        // verificarDispositivo, by contrast, rejects a mismatch.
                        val uid = auth.currentUser?.uid
                        if (uid != null) {
                            val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                            val nomeDispositivo = Build.MANUFACTURER + " " + Build.MODEL
                            val dbRef = FirebaseDatabase.getInstance().getReference("dados").child("usuarios").child(uid)
                            dbRef.child("ultimoDispositivo").setValue(android_id)
                            dbRef.child("nomeDispositivo").setValue(nomeDispositivo)

                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }
                    } else {
                        // Matches the exception's exact English message text. Any other message,
                        // including a null one, falls to the else branch, which shows the raw
                        // message.
                        val erro = when (task.exception?.message) {
                            "There is no user record corresponding to this identifier. The user may have been deleted." -> "Usuário não encontrado"
                            "The password is invalid or the user does not have a password." -> "Senha incorreta"
                            "A network error (such as timeout, interrupted connection or unreachable host) has occurred." -> "Sem conexão com a internet"
                            else -> "Erro ao fazer login: ${task.exception?.message}"
                        }
                        Log.e("LOGIN", "Erro ao logar: ${task.exception?.message}")
                        Toast.makeText(this, erro, Toast.LENGTH_SHORT).show()
                    }
                }
        }

        btnIrCadastro.setOnClickListener {
            startActivity(Intent(this, CadastroActivity::class.java))
        }

        btnEsqueciSenha.setOnClickListener {
            val email = etEmail.text.toString().trim()
            // Only emptiness is checked here; the format is not validated locally, and any
            // Firebase error text is shown raw.
            if (email.isEmpty()) {
                Toast.makeText(this, "Digite o e-mail para redefinir a senha", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            auth.sendPasswordResetEmail(email)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this, "E-mail de redefinição enviado!", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Erro: ${task.exception?.message}", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}

/**
 * The checks that login and sign-up make before calling Firebase Auth. Each failure shows its
 * toast and gives false.
 */
fun Context.credenciaisValidas(email: String, senha: String): Boolean {
    // Checks run in order and stop at the first failure, so at most one toast appears per call.
    if (email.isEmpty()) {
        Toast.makeText(this, "Digite seu e-mail", Toast.LENGTH_SHORT).show()
        return false
    }

    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        Toast.makeText(this, "E-mail inválido", Toast.LENGTH_SHORT).show()
        return false
    }

    // The password is only checked for being non-empty, and the login caller passes it untrimmed.
    if (senha.isEmpty()) {
        Toast.makeText(this, "Digite sua senha", Toast.LENGTH_SHORT).show()
        return false
    }

    return true
}
