/*
 * Tests the main menu and the screens reached from it on a fresh Firebase instance. They cover the
 * live marquee, texts and banners, the buttons and sign-out, the disconnect when another device is
 * recorded, the listener of a recreated menu, the championship tables, theme switching, the Pix
 * flow, push notifications and KillPipActivity. Screens that show lists are measured and laid out
 * by hand before their rows are read or clicked.
 */
package com.stream.playesporte

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTestBase() {

    private lateinit var uid: String

    /**
     * Creates the account, stores the given device id as ultimoDispositivo, then opens the menu.
     * Writing null removes the node, so menu(null) opens a menu for an account with no recorded
     * device.
     */
    private fun menu(dispositivo: String? = androidId): Activity {
        uid = criarConta("ana@exemplo.com", "segredo1")
        gravar("dados/usuarios/$uid/ultimoDispositivo", dispositivo)
        return abrir(MainActivity::class.java)
    }

    /**
     * Robolectric does not lay out views by itself. Measuring and placing the window at exactly
     * 1080 by 1920 makes the RecyclerViews create holders for the rows that fit.
     */
    private fun desenhar(a: Activity) = a.window.decorView.run {
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /**
     * Fails on !! when the row at i has no holder, for example when it was not laid out or lies
     * off screen.
     */
    private fun linha(lista: RecyclerView, i: Int): View = lista.findViewHolderForAdapterPosition(i)!!.itemView

    private fun textos(lista: RecyclerView, id: Int) =
        (0 until lista.adapter!!.itemCount).map { linha(lista, it).findViewById<TextView>(id).text.toString() }

    @Test
    fun menuMostraLetreiroTextosEBannersAoVivo() {
        gravar("configuracoesApp/mensagemLetreiro", "Hoje tem jogo")
        val m = menu()
        // The marquee text is read from configuracoesApp before the menu opens. With no
        // dados/informacoesApp yet, the title and description show their fallbacks.
        assertEquals("Hoje tem jogo", m.texto(R.id.textLetreiro))
        assertEquals("Título não disponível", m.texto(R.id.txtTitulo))
        assertEquals("Descrição não disponível", m.texto(R.id.txtDescricao))

        // These writes come after the menu is already open, and the same instance must show them.
        // The menu therefore keeps listening to the database instead of reading it once.
        gravar("configuracoesApp/mensagemLetreiro", "Final ao vivo")
        val banner = { n: String -> mapOf("imagem" to "http://127.0.0.1/$n.png", "link" to "http://127.0.0.1/$n") }
        gravar("dados/informacoesApp", mapOf("titulo" to "Rodada", "descricao" to "Jogos de hoje",
            "banners" to mapOf("a" to banner("a"), "b" to banner("b"))))
        assertEquals("Final ao vivo", m.texto(R.id.textLetreiro))
        assertEquals("Rodada", m.texto(R.id.txtTitulo))
        assertEquals("Jogos de hoje", m.texto(R.id.txtDescricao))

        val pager = m.findViewById<ViewPager2>(R.id.viewPagerBanner)
        // Both entries under banners become pages.
        assertEquals(2, pager.adapter!!.itemCount)
        desenhar(m)
        // Child 0 of a ViewPager2 is its internal RecyclerView. Row 0 is banner "a", because its
        // key comes first.
        linha(pager.getChildAt(0) as RecyclerView, 0).performClick()
        val aberto = proxima(m)!!
        assertEquals(Intent.ACTION_VIEW, aberto.action)
        assertEquals("http://127.0.0.1/a", aberto.dataString)
    }

    @Test
    fun botoesAbremTelasESairDesloga() {
        val prefs = app.getSharedPreferences("loginPrefs", 0)
        // commit writes the preferences at once, so the menu sees both the email and the password.
        prefs.edit().putString("email", "ana@exemplo.com").putString("senha", "segredo1").commit()
        val m = menu(null)
        m.clicar(R.id.btnProgramacao)
        assertEquals(ProgramacaoActivity::class.java.name, destino(m))
        m.clicar(R.id.btnMinhaConta)
        assertEquals(MinhaContaActivity::class.java.name, destino(m))

        m.clicar(R.id.btnSair)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Signing out removes the saved password but keeps the email for the next login.
        assertFalse(prefs.contains("senha"))
        assertEquals("ana@exemplo.com", prefs.getString("email", null))
        val login = proxima(m)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Login is started with NEW_TASK and CLEAR_TASK, so the menu and the screens below it are
        // not kept for back navigation.
        assertEquals(flags, login.flags and flags)
        assertTrue(m.isFinishing)
    }

    @Test
    fun acessoEmOutroDispositivoDesconectaOMenuAberto() {
        // menu(null) starts with no recorded device, and that must not disconnect anyone.
        val m = menu(null)
        // Writing this device's own id must leave the menu open and start nothing.
        gravar("dados/usuarios/$uid/ultimoDispositivo", androidId)
        assertNull(proxima(m))
        assertFalse(m.isFinishing)

        // A different id written while the menu is open signs the user out, shows the toast, opens
        // login and finishes the menu.
        gravar("dados/usuarios/$uid/ultimoDispositivo", "outro-aparelho")
        assertEquals("Sua conta foi acessada em outro dispositivo. Você foi desconectado.", toast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, destino(m))
        assertTrue(m.isFinishing)
    }

    @Test
    fun menuRecriadoSoOuveOBancoNaTelaNova() {
        gravar("configuracoesApp/mensagemLetreiro", "Hoje tem jogo")
        uid = criarConta("ana@exemplo.com", "segredo1")
        // The controller is kept so the same screen can be recreated and the new instance reached
        // through get().
        val controle = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val antiga = controle.get()
        controle.recreate()
        idle()

        gravar("configuracoesApp/mensagemLetreiro", "Final ao vivo")
        gravar("dados/informacoesApp/titulo", "Rodada")
        // These writes come after the recreation. Only the new instance may react to them, which
        // means the old one's listeners were removed when it was destroyed.
        gravar("dados/usuarios/$uid/ultimoDispositivo", "outro-aparelho")
        // The old instance keeps the values it had before the recreation.
        assertEquals(listOf("Hoje tem jogo", "Título não disponível"), listOf(R.id.textLetreiro, R.id.txtTitulo).map { antiga.texto(it) })
        assertEquals(listOf("Final ao vivo", "Rodada"), listOf(R.id.textLetreiro, R.id.txtTitulo).map { controle.get().texto(it) })
        // Started screens are recorded for the whole app: only the live menu sends to login.
        assertEquals(LoginActivity::class.java.name, destino(controle.get()))
        // The old instance starts nothing, although the device change would otherwise send it to
        // login.
        assertNull(proxima(antiga))
    }

    @Test
    fun classificacaoListaCampeonatosEOrdenaPorPosicao() {
        // Builds one table row with the fields TimeClassificacao reads.
        val time = { p: Int, nome: String, pts: Int ->
            mapOf("posicao" to p, "time" to nome, "pontos" to pts, "escudo" to "http://127.0.0.1/$nome.png")
        }
        gravar("dados/classificacao/campeonatos", mapOf(
            "Brasileirao" to mapOf("tabela" to mapOf("a" to time(2, "Santos", 20), "b" to time(1, "Flamengo", 25), "c" to time(3, "Bahia", 18))),
            "Copa" to mapOf("tabela" to mapOf("x" to "y")),
            "Estadual" to mapOf("fase" to "grupos"),
        ))
        val m = menu()
        m.clicar(R.id.btnClassificacao)
        val c = seguir(m)
        val campeonatos = c.findViewById<RecyclerView>(R.id.recyclerViewCampeonatos)
        val tabela = c.findViewById<RecyclerView>(R.id.recyclerViewClassificacao)
        val outro = c.findViewById<View>(R.id.btnSelecionarOutro)
        desenhar(c)
        // The championships are listed by their database keys, in the order Firebase returns them.
        assertEquals(listOf("Brasileirao", "Copa", "Estadual"), textos(campeonatos, R.id.txtNomeCampeonato))

        linha(campeonatos, 0).performClick()
        idle()
        desenhar(c)
        // Picking a championship hides the list and shows the table and the button for choosing
        // another.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(campeonatos, tabela, outro).map { it.visibility })
        assertEquals(listOf("Flamengo", "Santos", "Bahia"), textos(tabela, R.id.txtNome))
        // The first row shows the bare position and the points with an " pts" suffix.
        assertEquals(listOf("1", "25 pts"), listOf(R.id.txtPosicao, R.id.txtPontos).map { textos(tabela, it)[0] })

        // Rows 1 and 2 are Copa and Estadual. Each pass goes back to the list first, so that list
        // is visible again for the click.
        for (i in 1..2) {
            c.clicar(R.id.btnSelecionarOutro)
            assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(campeonatos, tabela, outro).map { it.visibility })
            desenhar(c)
            linha(campeonatos, i).performClick()
            idle()
            assertEquals("Classificação não encontrada.", toast())
            // The table is left with no rows rather than keeping Brasileirao's rows.
            assertEquals(0, tabela.adapter!!.itemCount)
        }
    }

    @Test
    fun temaAlternaEOMenuAplicaOSalvo() {
        val m = menu()
        m.clicar(R.id.btnTema)
        // Kept as a controller, whose get() follows the screen as each change recreates it.
        val tema = Robolectric.buildActivity(TemaActivity::class.java, proxima(m)).setup()
        val config = app.getSharedPreferences("config", 0)
        // The first click turns dark mode on and the second turns it off. Both the saved flag and
        // the global night mode follow each click.
        for ((escuro, modo) in listOf(true to MODE_NIGHT_YES, false to MODE_NIGHT_NO)) {
            tema.get().clicar(R.id.btnTrocarTema)
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(escuro, config.getBoolean("dark_mode", !escuro))
            assertEquals(modo, getDefaultNightMode())
        }

        // A saved preference that disagrees with the current night mode must be applied when
        // MainActivity opens.
        config.edit().putBoolean("dark_mode", true).commit()
        setDefaultNightMode(MODE_NIGHT_NO)
        abrir(MainActivity::class.java)
        assertEquals(MODE_NIGHT_YES, getDefaultNightMode())
    }

    @Test
    fun premiumAbreOPixEFechaSoComResultadoOk() {
        val m = menu()
        m.clicar(R.id.btnPremium)
        val premium = seguir(m)
        premium.clicar(R.id.btnAssinar)
        // The Pix screen is started for a result, so it is read from the for-result record rather
        // than from the plain started-activity list.
        val pedido = shadowOf(premium).nextStartedActivityForResult.intent
        assertEquals(PixWebViewActivity::class.java.name, pedido.component!!.className)
        assertFalse(pedido.getStringExtra("url").isNullOrEmpty())

        val pix = abrir(PixWebViewActivity::class.java, pedido)
        // The back button inside the Pix screen must set RESULT_OK and finish that screen.
        pix.clicar(R.id.btnVoltar)
        assertEquals(Activity.RESULT_OK, shadowOf(pix).resultCode)
        assertTrue(pix.isFinishing)

        // The Premium screen must stay open on a cancelled result and close only on RESULT_OK.
        shadowOf(premium).receiveResult(pedido, Activity.RESULT_CANCELED, null)
        assertFalse(premium.isFinishing)
        shadowOf(premium).receiveResult(pedido, Activity.RESULT_OK, null)
        assertTrue(premium.isFinishing)
    }

    /**
     * Creates the messaging service and hands it a message built from the given key-value pairs.
     * It returns every notification posted so far, so counts add up within a test.
     */
    private fun notificar(vararg dados: Pair<String, String>): List<Notification> {
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(bundleOf(*dados)))
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    }

    /**
     * Reads the title and body text of a notification, in that order.
     */
    private fun Notification.textos() =
        listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { extras.getCharSequence(it).toString() }

    @Test
    fun pushViraNotificacaoComTituloETexto() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The keys follow the layout Firebase Messaging uses for a notification payload. The title
        // and body must reach the notification unchanged.
        val aviso = notificar("gcm.n.e" to "1", "gcm.n.title" to "Gol!", "gcm.n.body" to "Flamengo 1 x 0")
        assertEquals(listOf("Gol!", "Flamengo 1 x 0"), aviso.single().textos())
    }

    @Test
    fun pushSoDeDadosUsaPadraoESemPermissaoNaoNotifica() {
        // Without the POST_NOTIFICATIONS permission, a notification payload posts nothing.
        assertEquals(0, notificar("gcm.n.e" to "1", "gcm.n.title" to "Gol!").size)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val aviso = notificar("placar" to "1 x 0")
        // A message carrying only data fields gets the fixed title and text. single() also proves
        // that the earlier attempt posted nothing.
        assertEquals(listOf("PlayEsporte", "Nova notificação recebida"), aviso.single().textos())
    }

    @Test
    fun killPipFechaAoAbrir() {
        // KillPipActivity must start finishing as soon as it is created.
        assertTrue(abrir(KillPipActivity::class.java).isFinishing)
    }
}
