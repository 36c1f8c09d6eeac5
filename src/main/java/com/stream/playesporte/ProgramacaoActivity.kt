/*
 * Shows a schedule of sports events read live from Firebase Realtime Database under
 * dados/programacao/eventos, lets the user open one event to see its streaming options, and
 * launches a player for the chosen option. carregarEventos registers a listener whose snapshots
 * are filtered by time, sorted and turned into rows by adicionarEventoNaTela. Tapping a row runs
 * carregarDetalhesEvento, which swaps the list for the details panel and builds one button per
 * option. A button goes through abrirVideo, which picks the player activity with isIptvLink and
 * starts it through exibirAnuncioOuSeguir, showing a rewarded interstitial first to non-premium
 * users. Premium status is fetched asynchronously in onCreate and again on each click of a
 * premium-only option, and isShowingDetails is the shared flag that onResume and onBackPressed use
 * to decide which panel is visible.
 */
package com.stream.playesporte

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Has two visible states: the event list (listaEventosLayout plus programacaoLayout) or the
 * details panel (detalhesEventoLayout). Every place that switches state sets all three
 * visibilities together.
 */
class ProgramacaoActivity : AppCompatActivity() {

    /**
     * Container for event rows. carregarEventos empties it on each snapshot, and
     * adicionarEventoNaTela appends one inflated row per event.
     */
    private lateinit var listaEventosLayout: LinearLayout
    /**
     * Shown and hidden together with listaEventosLayout, always opposite to detalhesEventoLayout.
     */
    private lateinit var programacaoLayout: ScrollView
    /**
     * Panel filled by carregarDetalhesEvento. onBackPressed checks its visibility to decide
     * whether back closes the panel or leaves the activity.
     */
    private lateinit var detalhesEventoLayout: LinearLayout
    /**
     * Points at the "dados" node. Events are read from its child path programacao/eventos, so it
     * must be assigned before the first carregarEventos call.
     */
    private lateinit var database: DatabaseReference
    /**
     * Kept so the same listener object can be detached in onPause and before carregarEventos
     * registers a new one. Without it, listeners would pile up and each snapshot would rebuild the
     * list several times.
     */
    private var eventosListener: ValueEventListener? = null

    /**
     * Stays null for premium users and until the premium check in onCreate calls back. The ?.
     * calls in onResume, onPause and onDestroy then do nothing.
     */
    private var adViewBanner: AdView? = null
    /**
     * Holds at most one loaded ad. It is cleared after the ad is dismissed or fails to show, so a
     * given ad object is shown at most once.
     */
    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /**
     * False until the asynchronous check started in onCreate answers. Before that, the lifecycle
     * methods treat the user as non-premium.
     */
    private var isUsuarioPremium = false

    /**
     * Set while a load request is in flight, so a second call to
     * carregarAnuncioIntersticialPremiado does not start another load.
     */
    private var isAdLoading = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * True while the details panel is shown. onResume uses it to restore the right panel, and only
     * the list state logs the list screen view.
     */
    private var isShowingDetails: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programacao)

        // Inicializa o Firebase Analytics
        firebaseAnalytics = Firebase.analytics

        val toolbar: Toolbar = findViewById(R.id.toolbarProgramacao)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listaEventosLayout = findViewById(R.id.listaEventosLayout)
        programacaoLayout = findViewById(R.id.programacaoLayout)
        detalhesEventoLayout = findViewById(R.id.detalhesEventoLayout)

        // The callback may run after onCreate and onResume have returned, because the user record
        // is read over the network. Ads are only set up once the answer is known.
        verificarSeUsuarioEhPremium { isPremium ->
            isUsuarioPremium = isPremium

            if (!isUsuarioPremium) {
                // Inicializa AdMob
                MobileAds.initialize(this) {}

                // Inicializa o banner
                adViewBanner = findViewById(R.id.adViewBanner)
                val adRequest = AdRequest.Builder().build()
                adViewBanner?.loadAd(adRequest)

                // Carrega o anúncio recompensado
                carregarAnuncioIntersticialPremiado()
            } else {
                // Premium users never load a banner, so the view is hidden instead of left as an
                // empty slot.
                findViewById<AdView?>(R.id.adViewBanner)?.visibility = View.GONE
                println("🚫 Usuário é premium. Anúncios bloqueados.")
            }
        }

        // Assigned before carregarEventos below and before onResume, both of which read it.
        database = FirebaseDatabase.getInstance().reference.child("dados")

        // Only on a fresh start. onResume runs right after and calls carregarEventos again; that
        // second call detaches this listener before adding its own.
        if (savedInstanceState == null) {
            isShowingDetails = false // Inicia mostrando a lista de eventos
            carregarEventos()
        }
    }

    private fun carregarAnuncioIntersticialPremiado() {
        // Returns early while a load is pending or an ad is already waiting, so repeated calls
        // never stack requests.
        if (isAdLoading || rewardedInterstitialAd != null) return // Evita múltiplas chamadas

        isAdLoading = true
        val adRequest = AdRequest.Builder().build()
        // Both callbacks reset isAdLoading, so after a failure the next call can try again.
        RewardedInterstitialAd.load(this, adUnitId, adRequest, object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                rewardedInterstitialAd = ad
                isAdLoading = false
                println("✅ Intersticial premiado carregado")
            }

            // Leaves the field null, so exibirAnuncioOuSeguir skips straight to its continuation.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedInterstitialAd = null
                isAdLoading = false
                println("❌ Falha ao carregar anúncio: ${adError.message}")
            }
        })
    }

    /**
     * Re-registers the events listener that onPause removed and restores the panel matching
     * isShowingDetails.
     */
    override fun onResume() {
        super.onResume()
        if (!isUsuarioPremium) {
            adViewBanner?.resume()
        }
        // Captures a fresh current time for filtering and for the live badges, and refreshes the
        // list even when returning from a player.
        carregarEventos()

        if (!isShowingDetails) {
            // Loga o evento de visualização da lista de eventos
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_NAME, "Programacao_ListaEventos")
                param(FirebaseAnalytics.Param.SCREEN_CLASS, "ProgramacaoActivity")
            }
        }

        // Needed because the views may not match the flag after the activity returns from another
        // screen.
        if (isShowingDetails) {
            detalhesEventoLayout.visibility = View.VISIBLE
            listaEventosLayout.visibility = View.GONE
            programacaoLayout.visibility = View.GONE
        } else {
            detalhesEventoLayout.visibility = View.GONE
            listaEventosLayout.visibility = View.VISIBLE
            programacaoLayout.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        if (!isUsuarioPremium) {
            adViewBanner?.pause()
        }
        // Detaches the listener while the activity is not visible. onResume attaches a new one, so
        // updates do not rebuild views in the background.
        eventosListener?.let {
            database.child("programacao/eventos").removeEventListener(it)
        }
    }

    /**
     * Registers a value listener on programacao/eventos. It fires with the full node now and again
     * on every change, and each time it rebuilds the list from scratch.
     */
    private fun carregarEventos() {
        // Read from the app-wide default night mode that AppCompatDelegate holds, not from the
        // current configuration. The value is passed to each row to choose text colours.
        val currentMode = AppCompatDelegate.getDefaultNightMode()
        // Taken once per registration, so later snapshots keep comparing against this instant
        // until the next onResume calls again. The zone given here does not change the instant.
        val agora = Calendar.getInstance(TimeZone.getTimeZone("America/Sao_Paulo")).time

        // Remove o listener anterior antes de registrar um novo
        eventosListener?.let {
            database.child("programacao/eventos").removeEventListener(it)
        }

        eventosListener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Clears old rows so an update replaces the list rather than appending duplicates.
                listaEventosLayout.removeAllViews()

                // Keeps only events that have both data and horario strings, parse as a date, and
                // are not yet more than one hour past their end.
                val eventosPermitidos = snapshot.children.mapNotNull { eventoSnap ->
                    val data = eventoSnap.child("data").getValue(String::class.java) ?: return@mapNotNull null
                    val horario = eventoSnap.child("horario").getValue(String::class.java) ?: return@mapNotNull null
                    // Events without a duration are treated as lasting 120 minutes.
                    // adicionarEventoNaTela uses the same default, so both agree on when an event
                    // ends.
                    val duracao = eventoSnap.child("duracaoMinutos").getValue(Int::class.java) ?: 120
                    val dataFormatada = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply {
                        timeZone = TimeZone.getTimeZone("America/Sao_Paulo")
                    }

                    // Both start and end are read in the America/Sao_Paulo zone, so event times
                    // stay in Brazilian time whatever the device zone is. Events without data or
                    // horario are dropped before this point, and those that do not parse here.
                    val inicio = dataFormatada.parse("$data $horario", ParsePosition(0)) ?: return@mapNotNull null
                    // Example: start 20:00 with duracao 120 gives an end of 22:00.
                    val fim = Date(inicio.time + duracao * 60 * 1000)
                    // Continuing the example, limitePosEvento is 23:00, so the row stays listed
                    // for one hour after the event ends.
                    val limitePosEvento = Date(fim.time + 60 * 60 * 1000)

                    // Returns the raw snapshot, not a parsed object, so the later steps read
                    // fields from it again.
                    if (agora.after(limitePosEvento)) null else eventoSnap
                }

                // A single event needs no sorting, so only lists of two or more are sorted. Both
                // branches add rows in the same way.
                if (eventosPermitidos.size > 1) {
                    // Sorts by the text "data horario". This matches time order as long as stored
                    // values are zero-padded yyyy-MM-dd and HH:mm. Example: "…-05 09:30" sorts
                    // before "…-05 21:00".
                    val listaOrdenada = eventosPermitidos.sortedBy {
                        val data = it.child("data").getValue(String::class.java)
                        val horario = it.child("horario").getValue(String::class.java)
                        "$data $horario"
                    }

                    listaOrdenada.forEach { eventoSnap ->
                        adicionarEventoNaTela(eventoSnap, agora, currentMode)
                    }
                } else {
                    eventosPermitidos.forEach { eventoSnap ->
                        adicionarEventoNaTela(eventoSnap, agora, currentMode)
                    }
                }
            }

            // Only a short toast is shown. The list keeps whatever rows it had.
            override fun onCancelled(error: DatabaseError) {
                Toast.makeText(
                    this@ProgramacaoActivity,
                    "Erro ao carregar os eventos: ${error.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Non-null here because the listener was just assigned above.
        database.child("programacao/eventos").addValueEventListener(eventosListener!!)
    }

    /**
     * Builds one row for an event that passed the filter in carregarEventos and appends it to
     * listaEventosLayout.
     */
    private fun adicionarEventoNaTela(eventoSnap: DataSnapshot, agora: Date, currentMode: Int) {
        val nome = eventoSnap.child("nome").getValue(String::class.java) ?: ""
        val data = eventoSnap.child("data").getValue(String::class.java) ?: ""
        val horario = eventoSnap.child("horario").getValue(String::class.java) ?: ""
        val campeonato = eventoSnap.child("campeonato").getValue(String::class.java) ?: ""
        val escudoTime1 = eventoSnap.child("escudoTime1").getValue(String::class.java)
        val escudoTime2 = eventoSnap.child("escudoTime2").getValue(String::class.java)
        val nomeTime1 = eventoSnap.child("nomeTime1").getValue(String::class.java) ?: ""
        val nomeTime2 = eventoSnap.child("nomeTime2").getValue(String::class.java) ?: ""
        val placar = eventoSnap.child("placar").getValue(String::class.java) ?: "0 x 0"
        // Missing placar defaults to "0 x 0" and missing status to "NS", which decides the VS
        // display below.
        val status = eventoSnap.child("status").getValue(String::class.java) ?: "NS"

        val duracao = eventoSnap.child("duracaoMinutos").getValue(Int::class.java) ?: 120

        val dataFormatada = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("America/Sao_Paulo")
        }

        // The filter in carregarEventos already parsed this same string, so events coming from
        // there get past this line.
        val horarioEvento = dataFormatada.parse("$data $horario") ?: return
        val fimEvento = Date(horarioEvento.time + duracao * 60 * 1000)

        // Strict comparisons: an event is live only after its start and before its end. At exactly
        // 20:00 for a 20:00 start it is not yet live.
        val isAoVivo = agora.after(horarioEvento) && agora.before(fimEvento)

        // Inflated with attachToRoot false so the layout params set below apply before the row is
        // added at the end.
        val view = layoutInflater.inflate(R.layout.item_programacao, listaEventosLayout, false)

        val txtHorario = view.findViewById<TextView>(R.id.txtHorarioEvento)
        val txtCampeonato = view.findViewById<TextView>(R.id.txtCampeonatoEvento)
        val imgEscudoTime1 = view.findViewById<ImageView>(R.id.imgEscudoTime1Evento)
        val imgEscudoTime2 = view.findViewById<ImageView>(R.id.imgEscudoTime2Evento)
        val txtNomeTime1 = view.findViewById<TextView>(R.id.txtNomeTime1Evento)
        val txtNomeTime2 = view.findViewById<TextView>(R.id.txtNomeTime2Evento)
        val txtPlacar = view.findViewById<TextView>(R.id.txtPlacar)
        val txtAoVivo = view.findViewById<TextView>(R.id.txtAoVivo)

        txtHorario.text = horario

        // Replaces the raw championship name with a sport label when a keyword matches.
        val campeonatoFormatado = gerarNomeCampeonatoFormatado(campeonato)
        txtCampeonato.text = campeonatoFormatado

        // Both team names must be non-blank. Otherwise the row falls back to the event name in the
        // centre text.
        val timesComNome = nomeTime1.isNotBlank() && nomeTime2.isNotBlank()

        txtNomeTime1.text = nomeTime1
        txtNomeTime2.text = nomeTime2

        // Example: teams set with status "NS" shows "VS"; teams set with status "HT" shows placar
        // such as "1 x 0"; a missing team name shows nome.
        txtPlacar.text = if (timesComNome && status == "NS") "VS" else if (timesComNome) placar else nome
        txtPlacar.setTypeface(null, Typeface.BOLD)

        // Both crests are loaded at this same pixel size.
        val tamanhoIconeEscudo = resources.getDimensionPixelSize(R.dimen.icone_pequeno)

        // With no crest URL nothing is loaded and the ImageView keeps its layout default.
        if (!escudoTime1.isNullOrEmpty()) {
            Glide.with(this)
                .load(escudoTime1)
                .override(tamanhoIconeEscudo, tamanhoIconeEscudo)
                .into(imgEscudoTime1)
        }

        if (!escudoTime2.isNullOrEmpty()) {
            Glide.with(this)
                .load(escudoTime2)
                .override(tamanhoIconeEscudo, tamanhoIconeEscudo)
                .into(imgEscudoTime2)
        }

        // Only MODE_NIGHT_YES gives white text. Any other default mode, including follow-system,
        // takes the black bold branch.
        if (currentMode == AppCompatDelegate.MODE_NIGHT_YES) {
            listOf(txtHorario, txtCampeonato, txtNomeTime1, txtNomeTime2, txtPlacar).forEach {
                it.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            }
        } else {
            listOf(txtHorario, txtCampeonato, txtNomeTime1, txtNomeTime2, txtPlacar).forEach {
                it.setTextColor(ContextCompat.getColor(this, R.color.black))
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
            txtHorario.textSize = 16f
        }

        // Define a cor do placar com base no status
        if (isAoVivo || status in listOf("1H", "2H", "HT")) {
            // Turns the score red when the event is inside its time window or its status is one of
            // these three codes, so the colour can come from either source.
            txtPlacar.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light))
        }

        // The click uses the snapshot captured for this row, so the details show the data from the
        // latest list rebuild, not a live copy.
        view.setBackgroundResource(R.drawable.button_programacao_selector)
        view.setOnClickListener {
            carregarDetalhesEvento(eventoSnap)
            isShowingDetails = true
        }

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // Spacing between rows comes from a dimension resource, not from the row layout.
            bottomMargin = resources.getDimensionPixelSize(R.dimen.espacamento_eventos)
        }
        view.layoutParams = layoutParams

        // The live badge follows only the time window, not the status codes used for the red
        // score.
        txtAoVivo.visibility = if (isAoVivo) View.VISIBLE else View.GONE

        listaEventosLayout.addView(view)
    }

    /**
     * Fills the details panel from an event snapshot, builds the option buttons, hides the list
     * and logs the selection.
     */
    private fun carregarDetalhesEvento(evento: DataSnapshot) {
        val listaOpcoesLayout = findViewById<LinearLayout>(R.id.listaOpcoesLayout)
        val txtTitulo = findViewById<TextView>(R.id.txtTitulo)
        val txtCampeonato = findViewById<TextView>(R.id.txtCampeonato)
        val txtDataHorario = findViewById<TextView>(R.id.txtDataHorario)
        val txtLocal = findViewById<TextView>(R.id.txtLocal)
        val escudoTime1 = findViewById<ImageView>(R.id.escudoTime1)
        val escudoTime2 = findViewById<ImageView>(R.id.escudoTime2)
        val txtAvisoAlternativas = findViewById<TextView>(R.id.txtAvisoAlternativas)
        val avisoSemLinks = findViewById<TextView>(R.id.avisoSemLinks)
        val txtAvisoVoltarProgramacao = findViewById<TextView>(R.id.txtAvisoVoltarProgramacao)

        // Switches panels first, so the details show even if the options turn out empty.
        isShowingDetails = true
        detalhesEventoLayout.visibility = View.VISIBLE
        listaEventosLayout.visibility = View.GONE
        programacaoLayout.visibility = View.GONE

        // Drops buttons left from a previously opened event.
        listaOpcoesLayout.removeAllViews()

        val nome = evento.child("nome").getValue(String::class.java) ?: ""
        val data = evento.child("data").getValue(String::class.java) ?: ""
        val horario = evento.child("horario").getValue(String::class.java) ?: ""
        val local = evento.child("local").getValue(String::class.java) ?: ""
        val campeonato = evento.child("campeonato").getValue(String::class.java) ?: ""
        val escudo1 = evento.child("escudoTime1").getValue(String::class.java)
        val escudo2 = evento.child("escudoTime2").getValue(String::class.java)

        txtTitulo.text = nome
        txtDataHorario.text = "$data - $horario"
        txtLocal.text = local
        txtCampeonato.text = campeonato

        // When there is no crest, the old image is cleared and the view is hidden, so a crest from
        // a previous event does not remain.
        if (!escudo1.isNullOrEmpty()) {
            Glide.with(this).load(escudo1).into(escudoTime1)
            escudoTime1.visibility = View.VISIBLE
        } else {
            escudoTime1.setImageDrawable(null)
            escudoTime1.visibility = View.GONE
        }

        if (!escudo2.isNullOrEmpty()) {
            Glide.with(this).load(escudo2).into(escudoTime2)
            escudoTime2.visibility = View.VISIBLE
        } else {
            escudoTime2.setImageDrawable(null)
            escudoTime2.visibility = View.GONE
        }

        val opcoesSnapshot = evento.child("opcoes")
        // Events without a premium flag count as free.
        val isEventoPremium = evento.child("premium").getValue(Boolean::class.java) ?: false
        // Counts options with a non-blank url. This count drives only the two notices, and buttons
        // are built by a separate loop below.
        val linksValidos = opcoesSnapshot.children.mapNotNull { it.child("url").getValue(String::class.java) }
            .filter { it.isNotBlank() }

        // The tip about switching options appears only when there are at least two usable links.
        if (linksValidos.size > 1) {
            txtAvisoAlternativas.visibility = View.VISIBLE
            txtAvisoAlternativas.text = "para travamentos ou demais problemas, tente alternar entre as opções disponíveis"
        } else {
            txtAvisoAlternativas.visibility = View.GONE
        }

        // The no-links notice appears when every option lacks a usable url, or there are no
        // options at all.
        if (linksValidos.isEmpty()) {
            avisoSemLinks.visibility = View.VISIBLE
        } else {
            avisoSemLinks.visibility = View.GONE
        }

        txtAvisoVoltarProgramacao.visibility = View.VISIBLE
        txtAvisoVoltarProgramacao.text = "Para atualizar o CANAL ou voltar aos eventos, pressione o botão de voltar do aparelho."

        if (opcoesSnapshot.exists()) {
            opcoesSnapshot.children.forEach { opcao ->
                val titulo = opcao.child("titulo").getValue(String::class.java) ?: ""
                val url = opcao.child("url").getValue(String::class.java) ?: ""
                // Options with an empty url get no button.
                if (url.isNotEmpty()) {
                    val btn = Button(this)
                    btn.text = titulo
                    val referer = opcao.child("referer").getValue(String::class.java)
                    val webReferer = opcao.child("webReferer").getValue(String::class.java)
                    // When webReferer is missing, referer is used for both extras passed to the
                    // player.
                    val finalWebReferer = webReferer ?: referer
                    btn.setOnClickListener {
                        if (isEventoPremium) {
                            // For premium-only events, the status is fetched again on each click
                            // rather than taken from isUsuarioPremium, so the result reflects the
                            // current stored expiry.
                            verificarSeUsuarioEhPremium { isPremium ->
                                if (isPremium) {
                                    abrirVideo(url, referer, finalWebReferer)
                                    // Loga evento de clique em opção de vídeo (premium)
                                    firebaseAnalytics.logEvent("opcao_video_clicada") {
                                        param("titulo_opcao", titulo)
                                        // The analytics event records the URL's hashCode, not the
                                        // URL itself.
                                        param("url_hash", url.hashCode().toString()) // Hash da URL
                                        param("evento_id", evento.key ?: "N/A")
                                        param("status_premium", "true")
                                    }
                                } else {
                                    mostrarAlertaPremium()
                                    // Loga clique em opção de vídeo que exibiu o alerta premium
                                    firebaseAnalytics.logEvent("opcao_video_clicada") {
                                        param("titulo_opcao", titulo)
                                        param("url_hash", url.hashCode().toString())
                                        param("evento_id", evento.key ?: "N/A")
                                        param("status_premium", "false_alerta")
                                    }
                                }
                            }
                        } else {
                            abrirVideo(url, referer, finalWebReferer)
                            // Loga evento de clique em opção de vídeo (não premium)
                            firebaseAnalytics.logEvent("opcao_video_clicada") {
                                param("titulo_opcao", titulo)
                                param("url_hash", url.hashCode().toString())
                                param("evento_id", evento.key ?: "N/A")
                                param("status_premium", "false")
                            }
                        }
                    }
                    btn.setBackgroundResource(R.drawable.button_programacao_selector)
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        bottomMargin = resources.getDimensionPixelSize(R.dimen.espacamento_opcoes)
                    }
                    btn.layoutParams = layoutParams
                    btn.isFocusable = true
                    listaOpcoesLayout.addView(btn)
                }
            }
        }

        if (listaOpcoesLayout.childCount > 0) {
            // Gives focus to the first option button.
            listaOpcoesLayout.getChildAt(0)?.requestFocus()
        }

        // Loga o evento de seleção de um evento específico da programação
        val nomeEvento = evento.child("nome").getValue(String::class.java) ?: "Evento Desconhecido"
        // Unlike the display code above, missing names are logged with explicit placeholder text
        // rather than as empty strings.
        val campeonatoEvento = evento.child("campeonato").getValue(String::class.java) ?: "Campeonato Desconhecido"
        firebaseAnalytics.logEvent("evento_programacao_selecionado") {
            param("nome_evento", nomeEvento)
            param("campeonato", campeonatoEvento)
            param("evento_id", evento.key ?: "N/A")
            param("tem_links_disponiveis", linksValidos.isNotEmpty().toString())
            param("e_premium", isEventoPremium.toString())
        }
    }

    /**
     * Starts one of two player activities with the URL and optional referer extras, after any
     * interstitial has been shown.
     */
    private fun abrirVideo(url: String, referer: String? = null, webReferer: String? = null) {
        val intent = if (isIptvLink(url)) {
            Intent(this, VideoViewActivity::class.java)
        } else {
            Intent(this, PlayerActivity::class.java)
        }

        intent.putExtra("videoUrl", url)
        if (referer != null) intent.putExtra("referer", referer)
        if (webReferer != null) intent.putExtra("webReferer", webReferer)

        // startActivity is deferred to the continuation, so with an ad showing, the player opens
        // only after the ad is dismissed or fails.
        exibirAnuncioOuSeguir {
            startActivity(intent)
        }
        // Loga o evento de abertura do player de vídeo
        firebaseAnalytics.logEvent("video_player_aberto") {
            // Logged as soon as abrirVideo is called, before the continuation has started the
            // player.
            param("video_url_hash", url.hashCode().toString()) // Hash da URL
            param("tipo_player", if (isIptvLink(url)) "iptv" else "normal")
        }
    }

    /**
     * Runs aoFinalizar exactly once on each path: at once for premium users or when no ad is
     * loaded, otherwise after the ad is dismissed or fails to show.
     */
    private fun exibirAnuncioOuSeguir(aoFinalizar: () -> Unit) {
        if (isUsuarioPremium) {
            println("🚫 Usuário premium, ignorando anúncio.")
            aoFinalizar()
            return
        }

        // The callback is attached just before showing, so it binds this particular request's
        // continuation.
        rewardedInterstitialAd?.let { ad ->
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                // Clears the used ad and starts loading the next one before continuing.
                override fun onAdDismissedFullScreenContent() {
                    rewardedInterstitialAd = null
                    carregarAnuncioIntersticialPremiado()
                    aoFinalizar()
                }

                // Here the ad is cleared but no new load is started. The next call finds no ad and
                // continues directly.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    println("❌ Falha ao exibir anúncio: ${adError.message}")
                    rewardedInterstitialAd = null
                    aoFinalizar()
                }
            }

            // The reward callback only logs. Continuing to the player depends on the dismiss or
            // failure callbacks, not on the reward.
            rewardedInterstitialAd?.show(this, OnUserEarnedRewardListener {
                println("🎉 Anúncio recompensado exibido")
            })
        } ?: run {
            // Reached when no ad is loaded, for example while the first load is still pending or
            // after a load failure.
            aoFinalizar()
        }
    }

    /**
     * Calls back false when no user is signed in, the read fails, or the date is missing.
     * Otherwise it compares today with dados/usuarios/<uid>/premiumValidoAte.
     */
    private fun verificarSeUsuarioEhPremium(callback: (Boolean) -> Unit) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid != null) {
            // A local reference distinct from the activity's database field.
            val database = FirebaseDatabase.getInstance().getReference("dados/usuarios").child(uid)
            database.get().addOnSuccessListener { snapshot ->
                val premiumValidoAte = snapshot.child("premiumValidoAte").getValue(String::class.java)
                if (!premiumValidoAte.isNullOrEmpty()) {
                    val dataFormatada = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val hoje = Calendar.getInstance().time
                    // Parsed as midnight at the start of that day, in the device's default time
                    // zone.
                    val dataAte = dataFormatada.parse(premiumValidoAte)
                    // Premium only while the current instant is before that midnight. For a stored
                    // day D, the user is premium up to the end of the day before D, and not on D
                    // itself.
                    callback(dataAte != null && hoje.before(dataAte))
                } else {
                    callback(false)
                }
            }.addOnFailureListener {
                callback(false)
            }
        } else {
            callback(false)
        }
    }

    /**
     * Offers a route to PremiumActivity. Canceling only closes the dialog and the video is not
     * opened.
     */
    private fun mostrarAlertaPremium() {
        AlertDialog.Builder(this)
            .setTitle("Conteúdo para Doadores")
            .setMessage("Este evento é exclusivo para membros doadores.")
            .setPositiveButton("Tornar-se um doador") { _, _ ->
                val intent = Intent(this, PremiumActivity::class.java)
                startActivity(intent)
                firebaseAnalytics.logEvent("alerta_premium_doador_clicado", null) // Loga quando o usuário clica em "Tornar-se um doador"
            }
            .setNegativeButton("Cancelar", null)
            .show()
        // Logged when the dialog is shown, separately from the button click event logged above.
        firebaseAnalytics.logEvent("alerta_premium_exibido", null) // Loga quando o alerta premium é mostrado
    }

    private fun isIptvLink(url: String): Boolean {
        // Needs a scheme starting with "http", "://", a colon followed by digits, and then at
        // least three "/"-separated non-empty parts after it.
        val iptvRegex = Regex("^http.*://.*:\\d+/.+/.+/.+$")
        val isIptvPattern = iptvRegex.matches(url)
        val urlSemParametros = url.substringBefore("?")
        // The query string is removed first, so "…/c.m3u8?token=x" is still seen as a media file
        // and is not counted as IPTV.
        val isExtensaoArquivo = urlSemParametros.matches(Regex(".*\\.(mp4|m3u8|ts|avi|mov|wmv|flv|webm|mkv|mpg|mpeg)$"))
        return isIptvPattern && !isExtensaoArquivo
    }

    /**
     * Maps a championship name to a sport label by keyword and returns the original text unchanged
     * when no keyword matches, including an empty name.
     */
    private fun gerarNomeCampeonatoFormatado(nomeOriginal: String): String {
        val nome = nomeOriginal.lowercase()

        // Branches are tested top to bottom and the first match wins. A name holding words of two
        // branches, such as "copa de vôlei", gets the earlier label, "⚽ Futebol".
        return when {
            // ⚽ Futebol
            nome.contains("futebol") ||
                    nome.contains("libertadores") ||
                    nome.contains("brasileirao") ||
                    nome.contains("sul-americana") ||
                    nome.contains("champions") ||
                    nome.contains("premier") ||
                    nome.contains("la liga") ||
                    nome.contains("serie a") ||
                    nome.contains("copa") ||
                    nome.contains("campeonato")
            -> "⚽ Futebol"

            // 🏀 Basquete
            nome.contains("basquete") ||
                    nome.contains("nba")
            -> "🏀 Basquete"

            // 🏈 Futebol Americano
            nome.contains("nfl") ||
                    nome.contains("futebol americano") ||
                    nome.contains("super bowl")
            -> "🏈 Futebol Americano"

            // 🏐 Vôlei
            nome.contains("volei") || nome.contains("vôlei")
            -> "🏐 Vôlei"

            // 🥊 Lutas (MMA, UFC, etc.)
            nome.contains("ufc") ||
                    nome.contains("mma") ||
                    nome.contains("luta") ||
                    nome.contains("boxe")
            -> "🥊 Lutas"

            // 🏒 Hóquei
            nome.contains("hockey") ||
                    nome.contains("hóquei") ||
                    nome.contains("nhl")
            -> "🏒 Hóquei"

            // ⚾ Beisebol
            nome.contains("mlb") ||
                    nome.contains("beisebol") ||
                    nome.contains("baseball")
            -> "⚾ Beisebol"

            // 🏎️ Esportes a Motor
            nome.contains("f1") ||
                    nome.contains("fórmula") ||
                    nome.contains("formula") ||
                    nome.contains("indy") ||
                    nome.contains("nascar") ||
                    nome.contains("rally") ||
                    nome.contains("stock car") ||
                    nome.contains("moto") ||
                    nome.contains("esportes a motor")
            -> "🏎️ Esportes a Motor"

            // 🎾 Tênis
            nome.contains("tênis") || nome.contains("tenis")
            -> "🎾 Tênis"

            // 🏌️ Golfe
            nome.contains("golfe") ||
                    nome.contains("golf") ||
                    nome.contains("pga")
            -> "🏌️ Golfe"

            // 🎱 Sinuca / Bilhar
            nome.contains("sinuca") || nome.contains("bilhar")
            -> "🎱 Sinuca"

            // 🏓 Tênis de Mesa
            nome.contains("tênis de mesa") ||
                    nome.contains("ping pong")
            -> "🏓 Tênis de Mesa"

            // 🤾 Handebol
            nome.contains("handebol")
            -> "🤾 Handebol"

            // 🏉 Rugby
            nome.contains("rugby")
            -> "🏉 Rugby"

            // 🏊 Natação
            nome.contains("natação") || nome.contains("natacao")
            -> "🏊 Natação"

            // 🚴 Ciclismo
            nome.contains("ciclismo") || nome.contains("tour de france")
            -> "🚴 Ciclismo"

            // 🥋 Judô / Artes Marciais
            nome.contains("judô") ||
                    nome.contains("judo") ||
                    nome.contains("karatê") ||
                    nome.contains("karate")
            -> "🥋 Artes Marciais"

            // 🥌 Curling
            nome.contains("curling")
            -> "🥌 Curling"

            // 🏇 Hipismo
            nome.contains("hipismo") || nome.contains("corrida de cavalos")
            -> "🏇 Hipismo"

            else -> nomeOriginal
        }
    }

    /**
     * Back closes the details panel and returns to the list while details are visible. Only from
     * the list does it leave the activity.
     */
    override fun onBackPressed() {
        if (detalhesEventoLayout.visibility == View.VISIBLE) {
            detalhesEventoLayout.visibility = View.GONE
            listaEventosLayout.visibility = View.VISIBLE
            programacaoLayout.visibility = View.VISIBLE
            isShowingDetails = false // Reset state to show list
            // Loga o evento de volta para a lista de programação
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
                param(FirebaseAnalytics.Param.SCREEN_NAME, "Programacao_ListaEventos")
                param(FirebaseAnalytics.Param.SCREEN_CLASS, "ProgramacaoActivity")
                param("origem_volta", "botao_back")
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sends the toolbar up arrow through the same logic, so it also closes details before leaving.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The banner exists only for non-premium users, so it is destroyed only for them.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isUsuarioPremium) {
            adViewBanner?.destroy()
        }
    }
}
