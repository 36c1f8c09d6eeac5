/*
 * Creates an email-and-password account through Firebase Auth. The email is trimmed, but the
 * password is sent exactly as typed. On success the screen shows a toast and closes. On failure it
 * stays open with Firebase's own error text.
 */
package com.stream.playesporte

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * Opened from LoginActivity, which stays underneath, so finishing returns to the login screen.
 */
class CadastroActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cadastro)

        auth = FirebaseAuth.getInstance()

        val etEmail = findViewById<EditText>(R.id.etEmailCadastro)
        val etSenha = findViewById<EditText>(R.id.etSenhaCadastro)
        val btnCadastrar = findViewById<Button>(R.id.btnCadastrar)

        btnCadastrar.setOnClickListener {
            val email = etEmail.text.toString().trim()
            val senha = etSenha.text.toString()

            // When credenciaisValidas returns false, nothing is sent to Firebase and the screen
            // stays as it is.
            if (!credenciaisValidas(email, senha)) return@setOnClickListener

            // A successful createUserWithEmailAndPassword also signs the new user in. The login
            // screen left underneath therefore has a signed-in user when it comes back.
            auth.createUserWithEmailAndPassword(email, senha)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(this, "Cadastro realizado com sucesso!", Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        // The text after the prefix comes from Firebase, for example the
                        // email-already-in-use message when the address is taken. The screen is
                        // not closed, so the user can edit the fields and try again.
                        Toast.makeText(this, "Erro ao cadastrar: ${task.exception?.message}", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
