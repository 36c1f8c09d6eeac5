/*
 * Tests the start of the app on a fresh Firebase instance. They cover the splash screen's version
 * check and where it leads, the mandatory-update screen, email login with its validation messages,
 * the device check on automatic login, password reset, and sign-up.
 */
package com.stream.playesporte

import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InicioTest : AppTestBase() {

    @Test
    fun splashSemVersaoMinimaVaiParaLogin() {
        val splash = abrir(SplashActivity::class.java)
        // The label is the installed versionName with a "v" prefix.
        assertEquals("v1.0", splash.texto(R.id.textVersao))
        assertEquals(LoginActivity::class.java.name, destino(splash))
        // With no versaoObrigatoria stored, the splash goes straight to login and finishes, so
        // back cannot return to it.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun versaoAbaixoDaObrigatoriaAbreAtualizacaoComOLink() {
        // Installed 1.0 is below the stored 1.1, so the update screen opens and receives the
        // stored link.
        gravar("configuracoesApp", mapOf("versaoObrigatoria" to "1.1", "linkAtualizacao" to "https://127.0.0.1/app"))
        val atualizacao = seguir(abrir(SplashActivity::class.java))
        assertTrue(atualizacao is AtualizacaoObrigatoriaActivity)

        atualizacao.clicar(R.id.botaoAtualizar)
        val aberto = proxima(atualizacao)!!
        assertEquals(Intent.ACTION_VIEW, aberto.action)
        // The button must open the stored link as a plain ACTION_VIEW intent.
        assertEquals("https://127.0.0.1/app", aberto.dataString)
    }

    @Test
    fun atualizacaoSemLinkNaoQuebra() {
        // Only the minimum version is written, so the splash passes an empty link. The button must
        // then show a toast and start nothing.
        gravar("configuracoesApp/versaoObrigatoria", "2")
        val atualizacao = seguir(abrir(SplashActivity::class.java))
        atualizacao.clicar(R.id.botaoAtualizar)
        assertNull(proxima(atualizacao))
        assertEquals("Link de atualização indisponível.", toast())
    }

    @Test
    fun comparacaoDeVersoes() {
        val atualizacao = AtualizacaoObrigatoriaActivity::class.java.name
        val login = LoginActivity::class.java.name
        // The versions compare part by part as numbers, not as strings. 1.10 is above 1.9,
        // although "1.10" sorts before "1.9" as text. 1.0 is below 1.0.1. An installed "1.2-beta"
        // is expected to count as below 1.1.
        val casos = listOf(
            Triple("1.10", "1.9", login),
            Triple("1.9", "1.10", atualizacao),
            Triple("1.0", "1.0", login),
            Triple("1.0", "1.0.1", atualizacao),
            Triple("1.2-beta", "1.1", atualizacao),
        )
        for ((instalada, minima, esperado) in casos) {
            // Changes the versionName that the package manager reports, so each case runs as if
            // that version were installed.
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = instalada
            gravar("configuracoesApp/versaoObrigatoria", minima)
            assertEquals("$instalada / $minima", esperado, destino(abrir(SplashActivity::class.java)))
        }
    }

    @Test
    fun erroDeLeituraNoSplashVaiParaLogin() {
        gravar("configuracoesApp/versaoObrigatoria", "9.0")
        // With the database offline the read fails. The expected result is login, even though 9.0
        // would otherwise demand an update.
        FirebaseDatabase.getInstance().goOffline()
        assertEquals(LoginActivity::class.java.name, destino(abrir(SplashActivity::class.java)))
    }

    @Test
    fun loginLevaAoMenuEGravaODispositivo() {
        val uid = criarConta("ana@exemplo.com", "segredo1")
        // criarConta leaves the user signed in. Signing out keeps LoginActivity from logging in on
        // its own before the form is used.
        FirebaseAuth.getInstance().signOut()
        val login = abrir(LoginActivity::class.java)
        login.digitar(R.id.etEmail, "ana@exemplo.com")
        login.digitar(R.id.etSenha, "segredo1")
        login.clicar(R.id.btnLogin)

        assertEquals(MainActivity::class.java.name, destino(login))
        // A manual login records this device's ANDROID_ID as ultimoDispositivo and saves the email
        // in the "loginPrefs" preferences.
        assertEquals(androidId, ler("dados/usuarios/$uid/ultimoDispositivo"))
        assertEquals("ana@exemplo.com", app.getSharedPreferences("loginPrefs", 0).getString("email", null))
    }

    @Test
    fun loginAutomaticoRecusadoQuandoOutroDispositivoEstaGravado() {
        val uid = criarConta("ana@exemplo.com", "segredo1")
        // The account stays signed in while another device id is stored, so opening LoginActivity
        // tries an automatic login and must refuse it.
        gravar("dados/usuarios/$uid/ultimoDispositivo", "outro-aparelho")
        val login = abrir(LoginActivity::class.java)

        assertEquals("Sua conta foi acessada em outro dispositivo. Faça login novamente.", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(login.findViewById<android.view.View>(R.id.btnLogin) != null)
        // Comparing the component to null passes both when nothing was started and when the
        // started intent has no target activity.
        assertTrue(proxima(login)?.component == null)
    }

    @Test
    fun loginAutomaticoNoMesmoDispositivoVaiDiretoAoMenu() {
        val uid = criarConta("ana@exemplo.com", "segredo1")
        gravar("dados/usuarios/$uid/ultimoDispositivo", androidId)
        val login = abrir(LoginActivity::class.java)
        assertEquals(MainActivity::class.java.name, destino(login))
    }

    @Test
    fun checagensEErrosDoLogin() {
        criarConta("ana@exemplo.com", "segredo1")
        FirebaseAuth.getInstance().signOut()
        val login = abrir(LoginActivity::class.java)
        // Each case is typed into the same screen. The expected messages show the order of the
        // checks: an empty email, then the email format, then an empty password, and only then
        // Firebase's wrong-password and unknown-user errors.
        val casos = listOf(
            "" to "x" to "Digite seu e-mail",
            "ana" to "x" to "E-mail inválido",
            "ana@exemplo.com" to "" to "Digite sua senha",
            "ana@exemplo.com" to "errada" to "Senha incorreta",
            "bia@exemplo.com" to "segredo1" to "Usuário não encontrado",
        )
        for ((dados, mensagem) in casos) {
            login.digitar(R.id.etEmail, dados.first)
            login.digitar(R.id.etSenha, dados.second)
            login.clicar(R.id.btnLogin)
            // toast() returns only the latest toast, so each case checks the message it produced
            // itself.
            assertEquals(mensagem, toast())
        }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun redefinicaoDeSenha() {
        criarConta("ana@exemplo.com", "segredo1")
        FirebaseAuth.getInstance().signOut()
        val login = abrir(LoginActivity::class.java)
        login.digitar(R.id.etEmail, "ana@exemplo.com")
        login.clicar(R.id.btnEsqueciSenha)
        assertEquals("E-mail de redefinição enviado!", toast())

        login.digitar(R.id.etEmail, "bia@exemplo.com")
        login.clicar(R.id.btnEsqueciSenha)
        // For an unknown email, the text after "Erro: " is Firebase's own message.
        assertEquals("Erro: There is no user record corresponding to this identifier. The user may have been deleted.", toast())
    }

    @Test
    fun cadastroCriaAContaQueDepoisEntra() {
        val login = abrir(LoginActivity::class.java)
        login.clicar(R.id.btnIrCadastro)
        val cadastro = seguir(login)
        cadastro.digitar(R.id.etEmailCadastro, "novo@exemplo.com")
        cadastro.digitar(R.id.etSenhaCadastro, "segredo1")
        cadastro.clicar(R.id.btnCadastrar)
        assertEquals("Cadastro realizado com sucesso!", toast())
        assertTrue(cadastro.isFinishing)

        // The finished screen's fields still hold the same email, so a second sign-up must fail
        // with Firebase's email-in-use message.
        cadastro.clicar(R.id.btnCadastrar)
        assertTrue(toast()!!.startsWith("Erro ao cadastrar: The email address is already in use"))

        // The new account was signed in by the sign-up. Signing out makes the final login a real
        // email-and-password login.
        FirebaseAuth.getInstance().signOut()
        login.digitar(R.id.etEmail, "novo@exemplo.com")
        login.digitar(R.id.etSenha, "segredo1")
        login.clicar(R.id.btnLogin)
        // Login started the sign-up screen and stays underneath it, so the same instance can log
        // in with the new account.
        assertEquals(MainActivity::class.java.name, destino(login))
    }
}
