/*
 * Robolectric tests of the schedule screen. Each test writes events under
 * dados/programacao/eventos with start times relative to the current clock, then opens
 * ProgramacaoActivity and checks its rows. Rows are filtered by a time window, marked live,
 * ordered and labelled. Tapping a row shows details and options, and an option's URL decides
 * whether PlayerActivity or VideoViewActivity is started. Premium events stay closed until the
 * signed-up user has a future premiumValidoAte, and the score colours follow the night mode.
 */
package com.stream.playesporte

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ProgramacaoTest : AppTestBase() {

    /** Start and date fields [min] minutes from now, in Brazilian time as the schedule is written. */
    private fun quando(min: Int, padrao: String = "yyyy-MM-dd", zona: String = "America/Sao_Paulo") =
        SimpleDateFormat(padrao, Locale.US).apply { timeZone = TimeZone.getTimeZone(zona) }
            .format(Date(Date().time + min * 60_000L))

    /**
     * Map plus lets the right side win, so a "data" or "horario" passed in campos replaces the
     * computed one.
     */
    private fun evento(min: Int, vararg campos: Pair<String, Any>): Map<String, Any> =
        mapOf("data" to quando(min), "horario" to quando(min, "HH:mm")) + campos

    /**
     * Builds a single option under key "0"; extra fields such as "referer" go into that option's
     * map, not the event.
     */
    private fun opcao(url: String, vararg campos: Pair<String, Any>) =
        "opcoes" to mapOf("0" to mapOf("titulo" to "Opção 1", "url" to url) + campos)

    /**
     * The events are written before the activity is created, so its first load already sees them.
     */
    private fun programacao(vararg eventos: Pair<String, Any>): Activity {
        gravar("dados/programacao/eventos", mapOf(*eventos))
        return abrir(ProgramacaoActivity::class.java)
    }

    /**
     * Rows in on-screen order, which the tests compare against expected sort orders.
     */
    private val Activity.linhas: List<View>
        get() = findViewById<ViewGroup>(R.id.listaEventosLayout).let { l -> List(l.childCount) { l.getChildAt(it) } }

    private fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the first row's details and clicks its option [i]. */
    private fun Activity.escolher(i: Int = 0) {
        // The row is clicked only while the details are hidden, so repeated calls on the same
        // screen reuse the open details and just pick another option.
        if (linhas.isNotEmpty() && findViewById<View>(R.id.detalhesEventoLayout).visibility != View.VISIBLE) {
            linhas[0].performClick()
            idle()
        }
        // getChildAt gives null when there are fewer options than i, and the click then throws.
        findViewById<ViewGroup>(R.id.listaOpcoesLayout).getChildAt(i).performClick()
        idle()
    }

    @Test
    fun listaDetalhesEOpcaoAbremOPlayer() {
        val tela = programacao("e1" to evento(30, "nome" to "Flamengo x Vasco", "campeonato" to "Brasileirão",
            "nomeTime1" to "Flamengo", "nomeTime2" to "Vasco", opcao("http://127.0.0.1/live.m3u8")))
        // The row click swaps the list for the details panel, as the next two assertions check.
        tela.linhas[0].performClick()
        idle()
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.detalhesEventoLayout).visibility)
        assertEquals(View.GONE, tela.findViewById<View>(R.id.listaEventosLayout).visibility)
        assertEquals("Flamengo x Vasco", tela.texto(R.id.txtTitulo))
        val botao = tela.findViewById<ViewGroup>(R.id.listaOpcoesLayout).getChildAt(0) as TextView
        assertEquals("Opção 1", botao.text.toString())

        // Details are already visible here, so escolher only clicks option 0.
        tela.escolher()
        val aberto = proxima(tela)!!
        // A .m3u8 URL on a host with no port goes to PlayerActivity; padraoDeLinkIptv covers the
        // other cases.
        assertEquals(PlayerActivity::class.java.name, aberto.component!!.className)
        assertEquals("http://127.0.0.1/live.m3u8", aberto.getStringExtra("videoUrl"))
    }

    @Test
    fun escolhaAssistirNoAppIniciaOPlayer() {
        // The intent is built directly rather than coming from the schedule.
        val intent = Intent(app, PlayerActivity::class.java).putExtra("videoUrl", "http://127.0.0.1:1/live.m3u8")
        val player = abrir(PlayerActivity::class.java, intent)
        // The activity asks first, and no player is attached to the view until a choice is made.
        val lista = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(listOf("▶️ Assistir no App", "📺 Transmitir para a TV"),
            List(lista.adapter.count) { lista.adapter.getItem(it).toString() })
        assertNull(player.findViewById<PlayerView>(R.id.playerView).player)

        // Position 0 is "Assistir no App", which attaches a player to playerView.
        lista.performItemClick(null, 0, 0)
        idle()
        assertNotNull(player.findViewById<PlayerView>(R.id.playerView).player)
    }

    @Test
    fun linkIptvAbreVideoViewComOPlayerCompartilhado() {
        // Port plus three path segments ending in digits is the form routed to VideoViewActivity.
        val url = "http://127.0.0.1:8080/usuario/senha/123"
        val tela = programacao("e1" to evento(10, "nome" to "Canal", opcao(url, "referer" to "http://127.0.0.1/ref")))
        tela.escolher()
        val intent = proxima(tela)!!
        assertEquals(VideoViewActivity::class.java.name, intent.component!!.className)
        assertEquals(url, intent.getStringExtra("videoUrl"))
        assertEquals("http://127.0.0.1/ref", intent.getStringExtra("referer"))

        // proxima only returns the intent, so the activity is built from it here to check the
        // shared player.
        val controle = Robolectric.buildActivity(VideoViewActivity::class.java, intent).setup()
        idle()
        val compartilhado = PlayerManager.player
        assertNotNull(compartilhado)
        assertSame(compartilhado, controle.get().findViewById<PlayerView>(R.id.videoView).player)
        // Destroying the activity must clear PlayerManager.player, or a later screen would find a
        // stale player.
        controle.destroy()
        assertNull(PlayerManager.player)
    }

    @Test
    fun janelaDaProgramacaoFiltraMarcaAoVivoEOrdena() {
        // b at -100 is live and c at -150 is not, so the default duration lies between 100 and 150
        // minutes. d at -200 is dropped while c is kept, and e stays live through its own 300
        // minutes. f, g and h lack a date, a time or the yyyy-MM-dd format and are left out.
        val tela = programacao(
            "a" to evento(60, "nome" to "futuro"),
            "b" to evento(-100, "nome" to "ao vivo pela duração padrão"),
            "c" to evento(-150, "nome" to "terminou há meia hora"),
            "d" to evento(-200, "nome" to "terminou há 80 min"),
            "e" to evento(-200, "nome" to "longo", "duracaoMinutos" to 300),
            "f" to mapOf("horario" to quando(0, "HH:mm"), "nome" to "sem data"),
            "g" to mapOf("data" to quando(0), "nome" to "sem horário"),
            "h" to mapOf("data" to quando(0, "dd/MM/yyyy"), "horario" to quando(0, "HH:mm"), "nome" to "data fora do padrão"),
        )
        // Ordered by start time: e (-200), c (-150), b (-100), a (+60).
        assertEquals(listOf("longo", "terminou há meia hora", "ao vivo pela duração padrão", "futuro"),
            tela.linhas.map { it.texto(R.id.txtPlacar) })
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE),
            tela.linhas.map { it.findViewById<View>(R.id.txtAoVivo).visibility })
        // The row shows the stored HH:mm start, not a remaining or elapsed time.
        assertEquals(quando(-150, "HH:mm"), tela.linhas[1].texto(R.id.txtHorarioEvento))
    }

    @Test
    fun placarECoresNoModoClaroEEscuro() {
        val times = arrayOf("nomeTime1" to "Flamengo", "nomeTime2" to "Vasco")
        val vermelho = Color.parseColor("#ffff4444")
        for ((modo, tema) in listOf(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to Color.BLACK,
                AppCompatDelegate.MODE_NIGHT_YES to Color.WHITE)) {
            // The night mode is set before the activity opens, so the theme's text colour applies
            // to the rows.
            AppCompatDelegate.setDefaultNightMode(modo)
            val tela = programacao(
                "1" to evento(-30, "nome" to "Ao vivo", *times),
                "2" to evento(30, *times, "status" to "HT"),
                "3" to evento(60, *times),
                "4" to evento(90, "nome" to "Final", "nomeTime1" to "Brasil", "nomeTime2" to " "),
                "5" to evento(120, *times, "status" to "FT", "placar" to "2 x 1"),
            )
            val placares = tela.linhas.map { it.findViewById<TextView>(R.id.txtPlacar) }
            // Event 2 is in the future, yet status HT shows "0 x 0" in red like the live event 1.
            // A blank second team makes row 4 show the name instead. FT with a placar shows the
            // score in the theme colour.
            assertEquals(listOf("VS", "0 x 0", "VS", "Final", "2 x 1"), placares.map { it.text.toString() })
            assertEquals("modo $modo", listOf(vermelho, vermelho, tema, tema, tema), placares.map { it.currentTextColor })
        }
    }

    @Test
    fun rotuloDoEsportePelaPrimeiraRegraQueCasa() {
        // The first match wins: "NBA Copa" gets football, so that rule is tried before basketball.
        // "Futebol Americano" and "Tênis de Mesa" fall to the broader rule. An unknown league is
        // shown unchanged.
        val casos = listOf(
            "NBA Copa" to "⚽ Futebol",
            "NBA" to "🏀 Basquete",
            "Futebol Americano" to "⚽ Futebol",
            "Super Bowl" to "🏈 Futebol Americano",
            "Tênis de Mesa" to "🎾 Tênis",
            "Ping Pong" to "🏓 Tênis de Mesa",
            "Liga Desconhecida XYZ" to "Liga Desconhecida XYZ",
        )
        // Start times 10 + i minutes keep the rows in the same order as casos.
        val tela = programacao(*casos.mapIndexed { i, (nome, _) -> "$i" to evento(10 + i, "campeonato" to nome) }.toTypedArray())
        assertEquals(casos.map { it.second }, tela.linhas.map { it.texto(R.id.txtCampeonatoEvento) })
    }

    @Test
    fun eventoPremiumSoAbreParaDoadorValido() {
        val uid = criarConta("ana@exemplo.com", "segredo1")
        val tela = programacao("e1" to evento(10, "nome" to "Exclusivo", "premium" to true, opcao("http://127.0.0.1/live.m3u8")))
        tela.escolher()
        val alerta = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Conteúdo para Doadores", alerta.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Without a valid premium date, the "Conteúdo para Doadores" alert opens instead of a
        // player.
        assertNull(proxima(tela))

        alerta.dismiss()
        // 2 * 24 * 60 = 2880 minutes, two days ahead as yyyy-MM-dd, written in the device's
        // default zone.
        gravar("dados/usuarios/$uid/premiumValidoAte", quando(2 * 24 * 60, zona = TimeZone.getDefault().id))
        // The details are still open, so this only clicks the option again.
        tela.escolher()
        assertEquals(PlayerActivity::class.java.name, destino(tela))
    }

    @Test
    fun padraoDeLinkIptv() {
        // Only a URL with a port and no .m3u8 suffix goes to VideoViewActivity; dropping the port
        // or adding .m3u8 sends it to PlayerActivity.
        val casos = listOf(
            "http://127.0.0.1:8080/u/p/1" to VideoViewActivity::class.java,
            "http://127.0.0.1:8080/u/p/1.m3u8" to PlayerActivity::class.java,
            "http://127.0.0.1/u/p/1" to PlayerActivity::class.java,
        )
        val opcoes = casos.mapIndexed { i, (url, _) -> "$i" to mapOf("titulo" to "Opção $i", "url" to url) }.toMap()
        val tela = programacao("e1" to evento(10, "nome" to "Canal", "opcoes" to opcoes))
        casos.forEachIndexed { i, (url, esperada) ->
            tela.escolher(i)
            assertEquals(url, esperada.name, destino(tela))
        }
    }
}
