/*
 * Tests the account screens against a fresh Firebase instance. They cover the email, version and
 * news texts, the premium status worked out from premiumValidoAte, and the password change flow
 * through to signing in with the new password.
 */
package com.stream.playesporte

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ContaTest : AppTestBase() {

    private fun conta() = abrir(MinhaContaActivity::class.java)

    @Test
    fun contaMostraEmailVersaoENovidades() {
        // criarConta leaves the account signed in, which MinhaContaActivity needs in order to show
        // its email.
        criarConta("ana@exemplo.com", "segredo1")
        val c = conta()
        assertEquals("ana@exemplo.com", c.texto(R.id.text_email))
        assertEquals("Versão instalada: 1.0", c.texto(R.id.text_versao_instalada))
        // With no configuracoesApp/novidades value, the fallback text is shown. The later write
        // appears only in a newly opened screen.
        assertEquals("Novidades:\nNenhuma novidade disponível.", c.texto(R.id.text_novidades))
        c.clicar(R.id.button_change_password)
        assertEquals(TrocarSenhaActivity::class.java.name, destino(c))

        gravar("configuracoesApp/novidades", "Placar ao vivo")
        assertEquals("Novidades:\nPlacar ao vivo", conta().texto(R.id.text_novidades))
    }

    @Test
    fun premiumValeAteAVesperaDaDataGravada() {
        val uid = criarConta("ana@exemplo.com", "segredo1")
        // Formats today shifted by d days as yyyy-MM-dd in the device's default locale, the form
        // the test writes to premiumValidoAte.
        val dia = { d: Int ->
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().apply { add(Calendar.DATE, d) }.time)
        }
        val amanha = dia(1)
        // With tomorrow's date stored, the status reads Premium and names that date. Today's date,
        // yesterday's date and an empty string all read Basic. Premium therefore ends on the day
        // the stored date names.
        val casos = listOf(amanha to "Versão Premium (até $amanha)", dia(0) to "Versão Básica", dia(-1) to "Versão Básica", "" to "Versão Básica")
        for ((data, esperado) in casos) {
            gravar("dados/usuarios/$uid/premiumValidoAte", data)
            // The stored date is the assertion message, so a failure names the case that broke.
            assertEquals(data, esperado, conta().texto(R.id.text_premium_status))
        }

        // With the database offline the status read fails, and the screen shows its error text
        // instead of either version label.
        FirebaseDatabase.getInstance().goOffline()
        assertEquals("Erro ao buscar status", conta().texto(R.id.text_premium_status))
    }

    @Test
    fun trocaDeSenhaConfereOsCamposEAtualizaOLogin() {
        criarConta("ana@exemplo.com", "segredo1")
        val c = conta()
        c.clicar(R.id.button_change_password)
        val t = seguir(c)
        // The wrong-password case comes first and has matching new passwords, so it gets past both
        // local checks and reaches re-authentication.
        val casos = listOf(
            listOf("errada", "nova123", "nova123") to "Senha atual incorreta",
            listOf("segredo1", "nova123", "outra12") to "As senhas não coincidem",
            listOf("segredo1", "", "nova123") to "Preencha todos os campos",
            listOf("segredo1", "nova123", "nova123") to "Senha alterada com sucesso!",
        )
        val campos = listOf(R.id.edit_text_old_password, R.id.edit_text_new_password, R.id.edit_text_confirm_new_password)
        for ((valores, mensagem) in casos) {
            campos.zip(valores).forEach { (id, v) -> t.digitar(id, v) }
            t.clicar(R.id.button_confirm_change_password)
            assertEquals(mensagem, toast())
            // Only the last, successful case may close the screen. The earlier cases must leave it
            // open for the next attempt on the same instance.
            assertEquals(mensagem, mensagem == casos.last().second, t.isFinishing)
        }

        val auth = FirebaseAuth.getInstance()
        auth.signOut()
        // After signing out, the old password must be rejected and the new one accepted. This
        // proves updatePassword reached the account.
        assertFalse(auth.signInWithEmailAndPassword("ana@exemplo.com", "segredo1").isSuccessful)
        assertTrue(auth.signInWithEmailAndPassword("ana@exemplo.com", "nova123").isSuccessful)
    }
}
