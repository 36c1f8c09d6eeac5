/*
 * Checks the three password fields locally first. It then re-authenticates with the current
 * password and only after that calls updatePassword. Each call runs in the completion listener of
 * the one before it. No Firebase request is made until both local checks pass. The screen closes
 * only when the new password has been saved.
 */
package com.stream.playesporte

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth

/**
 * Changes the signed-in user's password. Firebase asks for a recent sign-in before updatePassword,
 * so the user is re-authenticated with the current password first.
 */
class TrocarSenhaActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trocar_senha)

        // The email of the signed-in user is needed to build the re-authentication credential.
        // With no user, or a user without an email, the screen closes at once. The return stops
        // the buttons from being wired.
        val user = FirebaseAuth.getInstance().currentUser
        val email = user?.email
        if (user == null || email == null) {
            Toast.makeText(this, "Nenhum usuário logado.", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val etSenhaAtual = findViewById<EditText>(R.id.edit_text_old_password)
        val etNovaSenha = findViewById<EditText>(R.id.edit_text_new_password)
        val etConfirmarSenha = findViewById<EditText>(R.id.edit_text_confirm_new_password)
        val btnConfirmar = findViewById<Button>(R.id.button_confirm_change_password)

        btnConfirmar.setOnClickListener {
            val senhaAtual = etSenhaAtual.text.toString()
            val novaSenha = etNovaSenha.text.toString()
            val confirmarSenha = etConfirmarSenha.text.toString()

            if (senhaAtual.isEmpty() || novaSenha.isEmpty() || confirmarSenha.isEmpty()) {
                Toast.makeText(this, "Preencha todos os campos", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (novaSenha != confirmarSenha) {
                Toast.makeText(this, "As senhas não coincidem", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The current password is sent as typed, not trimmed, so it must match the stored one
            // exactly.
            val credential = EmailAuthProvider.getCredential(email, senhaAtual)
            user.reauthenticate(credential)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // This runs only inside a successful re-authentication, so a wrong current
                        // password never reaches updatePassword.
                        user.updatePassword(novaSenha)
                            .addOnCompleteListener { updateTask ->
                                if (updateTask.isSuccessful) {
                                    Toast.makeText(this, "Senha alterada com sucesso!", Toast.LENGTH_SHORT).show()
                                    finish()
                                } else {
                                    Toast.makeText(this, "Erro ao alterar senha: ${updateTask.exception?.message}", Toast.LENGTH_SHORT).show()
                                }
                            }
                    } else {
                        // Every failed re-authentication, whatever its cause, shows this same
                        // message.
                        Toast.makeText(this, "Senha atual incorreta", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }
}
