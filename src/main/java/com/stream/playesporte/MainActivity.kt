/*
 * Main menu screen: it applies the saved light or dark mode, then shows a scrolling message, a
 * title, a description and banners that it keeps in sync with Firebase Realtime Database through
 * live listeners. Each menu button opens another screen and logs an analytics event. Exit signs
 * out and clears the saved password. A device check watches the account's stored last-device id
 * and logs the user out when another device claims it. Every listener is registered through
 * listenersAtivos so onDestroy can detach it, which keeps callbacks from touching views after the
 * screen is gone.
 */
package com.stream.playesporte

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase

/**
 * Views are lateinit and bound once in onCreate, so any use before those findViewById calls throws
 * UninitializedPropertyAccessException.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var txtCampeonato: TextView

    private lateinit var database: DatabaseReference
    private lateinit var menuLayout: LinearLayout
    private lateinit var listaOpcoesLayout: LinearLayout
    private lateinit var txtTitulo: TextView
    private lateinit var txtDescricao: TextView
    private lateinit var viewPagerBanner: ViewPager2

    private lateinit var imgTime1: ImageView
    private lateinit var imgTime2: ImageView
    private lateinit var txtDataHorario: TextView
    private lateinit var txtLocal: TextView
    /**
     * Assigned in onCreate before verificarAcessoExclusivo runs and before any click can happen,
     * because the device listener, every button handler and onResume all log through it.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics
    // Each database listener with its reference, removed in onDestroy.
    private val listenersAtivos = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // The mode is read before super.onCreate and setContentView so the layout is inflated
        // under the chosen mode; a missing "dark_mode" key falls back to false, giving light mode.
        val sharedPref = getSharedPreferences("config", Context.MODE_PRIVATE)
        val darkMode = sharedPref.getBoolean("dark_mode", false)

        if (darkMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Referência ao TextView do letreiro
        val textLetreiro = findViewById<TextView>(R.id.textLetreiro)
        // A TextView with marquee ellipsizing only scrolls while selected, so this flag is what
        // starts the message moving.
        textLetreiro.isSelected = true

        val mensagemRef = FirebaseDatabase.getInstance().getReference("configuracoesApp/mensagemLetreiro")

        // addValueEventListener returns the same listener it registers, so the stored pair holds
        // exactly the object that onDestroy removes. The callback fires once with the current
        // value and again on every change; a missing or non-string value, or a cancelled read,
        // leaves the marquee empty.
        listenersAtivos += mensagemRef to mensagemRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val mensagem = snapshot.getValue(String::class.java)
                textLetreiro.text = mensagem ?: ""
            }

            override fun onCancelled(error: DatabaseError) {
                textLetreiro.text = ""
            }
        })
        firebaseAnalytics = Firebase.analytics
        // This must follow the analytics assignment above, since its callback can log an event as
        // soon as the first snapshot arrives.
        verificarAcessoExclusivo()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        menuLayout = findViewById(R.id.menuLayout)
        listaOpcoesLayout = findViewById(R.id.listaOpcoesLayout)

        txtTitulo = findViewById(R.id.txtTitulo)
        txtDescricao = findViewById(R.id.txtDescricao)
        txtCampeonato = findViewById(R.id.txtCampeonato)

        txtDataHorario = findViewById(R.id.txtDataHorario)
        txtLocal = findViewById(R.id.txtLocal)
        imgTime1 = findViewById(R.id.escudoTime1)
        imgTime2 = findViewById(R.id.escudoTime2)

        viewPagerBanner = findViewById(R.id.viewPagerBanner)

        val btnProgramacao = findViewById<Button>(R.id.btnProgramacao)
        val btnClassificacao = findViewById<Button>(R.id.btnClassificacao)
        val btnPremium = findViewById<Button>(R.id.btnPremium)
        val btnMinhaConta = findViewById<Button>(R.id.btnMinhaConta)
        val btnTema = findViewById<Button>(R.id.btnTema)
        val btnSair = findViewById<Button>(R.id.btnSair)
        val btnCompartilhar = findViewById<View>(R.id.btnCompartilhar)

        // Sends plain text with a store link through the system chooser, then logs the share event
        // with the originating screen.
        btnCompartilhar.setOnClickListener {
            // 🔗 Texto para compartilhar com link da Play Store
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"

            val link = "https://play.google.com/store/apps/details?id=com.stream.playesporte"
            val mensagem = "Baixe o app PlayEsporte agora mesmo!\n\n🔗 $link"

            intent.putExtra(Intent.EXTRA_SUBJECT, "PlayEsporte")
            intent.putExtra(Intent.EXTRA_TEXT, mensagem)

            startActivity(Intent.createChooser(intent, "Compartilhar via"))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_compartilhar_clicado", bundle)
        }

        val botoesFoco = listOf(btnProgramacao, btnClassificacao, btnPremium, btnMinhaConta, btnTema, btnSair)

        // Turning off focus-in-touch-mode makes the first tap fire the click instead of only
        // taking focus. Focus still works for key navigation, which is why the first button gets
        // focus below.
        for (botao in botoesFoco) {
            botao.isFocusableInTouchMode = false
            botao.isClickable = true
        }

        // Foca no primeiro botão "Programação"
        btnProgramacao.requestFocus()

        // All app data except the marquee message lives under the "dados" node; the marquee path
        // is read from the root instead.
        database = FirebaseDatabase.getInstance().reference.child("dados")

        val infoRef = database.child("informacoesApp")
        // Each change to informacoesApp rebuilds everything from scratch. Missing text gets the
        // fallback strings, and the banner list is refilled from the snapshot's children in the
        // order the snapshot gives them. Children that cannot be converted to BannerItem are
        // skipped, so a snapshot with three banners where one is malformed yields two pages. With
        // no banners the pager gets an empty adapter.
        listenersAtivos += infoRef to infoRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // 📝 Textos
                val titulo = snapshot.child("titulo").getValue(String::class.java)
                val descricao = snapshot.child("descricao").getValue(String::class.java)

                txtTitulo.text = titulo ?: "Título não disponível"
                txtDescricao.text = descricao ?: "Descrição não disponível"

                // 🆕 Banners
                val bannerList = mutableListOf<BannerItem>()
                val bannersSnapshot = snapshot.child("banners")
                for (item in bannersSnapshot.children) {
                    val banner = item.getValue(BannerItem::class.java)
                    if (banner != null) {
                        bannerList.add(banner)
                    }
                }

                // A new adapter replaces the previous one on every update. Its click callback
                // opens the banner's link with ACTION_VIEW and logs the full link as an analytics
                // parameter.
                val adapter = BannerAdapter(bannerList) { link ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    startActivity(intent)

                    // 🔥 Evento do link clicado no banner
                    val bundle = Bundle().apply {
                        putString("banner_link", link)
                    }
                    firebaseAnalytics.logEvent("banner_clicado", bundle)
                }
                viewPagerBanner.adapter = adapter
            }

            override fun onCancelled(error: DatabaseError) {
                // Failures here only log; the texts and banners keep whatever the last successful
                // snapshot set.
                Log.e("MainActivity", "Erro ao ler informacoesApp: ${error.message}")
            }
        })

        // The five navigation buttons share one pattern: start the target screen, then log an
        // event named after the button with origem_tela set to main_activity.
        btnProgramacao.setOnClickListener {
            startActivity(Intent(this, ProgramacaoActivity::class.java))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_programacao_clicado", bundle)
        }

        btnClassificacao.setOnClickListener {
            startActivity(Intent(this, ClassificacaoActivity::class.java))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_classificacao_clicado", bundle)
        }

        btnPremium.setOnClickListener {
            startActivity(Intent(this, PremiumActivity::class.java))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_premium_clicado", bundle)
        }

        btnMinhaConta.setOnClickListener {
            startActivity(Intent(this, MinhaContaActivity::class.java))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_minha_conta_clicado", bundle)
        }

        btnTema.setOnClickListener {
            startActivity(Intent(this, TemaActivity::class.java))

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_tema_clicado", bundle)
        }

        btnSair.setOnClickListener {
            // Signing out alone would leave the stored password for the login screen to reuse, so
            // "senha" is removed from loginPrefs as well; apply writes asynchronously.
            FirebaseAuth.getInstance().signOut()

            // Remove senha salva ao sair do aplicativo
            val prefs = getSharedPreferences("loginPrefs", MODE_PRIVATE)
            with(prefs.edit()) {
                remove("senha")
                apply()
            }

            val intent = Intent(this, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK drops every screen in the task, so Back from login cannot
            // return here. The event below is still logged because finish only schedules the
            // teardown.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

            // Ir para a tela de login e limpa a pilha de telas
            startActivity(intent)
            finish()

            // 📊 Evento no Firebase
            val bundle = Bundle().apply {
                putString("origem_tela", "main_activity")
            }
            firebaseAnalytics.logEvent("botao_sair_clicado", bundle)
        }
    }

    /**
     * onResume runs on every return to the foreground, so coming back from any opened screen logs
     * another screen_view.
     */
    override fun onResume() {
        super.onResume()
        // 🔥 Registrar visualização da MainActivity
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tela_Principal_Menu")
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MainActivity")
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every registered pair stops callbacks from setting text on, or starting
        // activities from, an activity that no longer exists.
        listenersAtivos.forEach { (ref, listener) -> ref.removeEventListener(listener) }
    }

    private fun abrirPlayer(url: String) {
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("videoUrl", url)
        startActivity(intent)

        // 🔥 Evento quando o player for aberto
        val bundle = Bundle().apply {
            putString("video_url_hash", url.hashCode().toString()) // só o hash pra não expor link completo
        }
        firebaseAnalytics.logEvent("abrir_player", bundle)
    }

    /**
     * Watches the signed-in user's ultimoDispositivo node and compares it with this device's
     * ANDROID_ID. With no signed-in user it returns before attaching anything, so no device check
     * runs on that screen instance. This method only reads the node and never writes this device's
     * id.
     */
    private fun verificarAcessoExclusivo() {
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid ?: return

        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

        val refDispositivo = FirebaseDatabase.getInstance()
            .getReference("dados")
            .child("usuarios")
            .child(userId)
            .child("ultimoDispositivo")

        listenersAtivos += refDispositivo to refDispositivo.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val ultimoDispositivo = snapshot.getValue(String::class.java)
                // A missing or empty stored id never logs the user out. Only a different non-empty
                // id does. The listener stays attached until onDestroy, so a later write by another
                // device triggers this while the screen is open.
                if (!ultimoDispositivo.isNullOrEmpty() && ultimoDispositivo != androidId) {
                    // Example: stored "abc" while this device reports "xyz" shows the toast, signs
                    // out and opens login, whereas a stored "xyz" does nothing. Unlike the exit
                    // button, this path sets no task flags and leaves the saved password in
                    // loginPrefs.
                    Toast.makeText(this@MainActivity, "Sua conta foi acessada em outro dispositivo. Você foi desconectado.", Toast.LENGTH_LONG).show()

                    // Desloga e volta pro login
                    FirebaseAuth.getInstance().signOut()
                    startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                    finish()

                    // 🔥 Evento de desconexão por acesso em outro dispositivo
                    val bundle = Bundle().apply {
                        // The user's uid is sent as the analytics parameter so the disconnect can
                        // be tied to the account.
                        putString("user_id", userId)
                    }
                    firebaseAnalytics.logEvent("desconexao_dispositivo_diferente", bundle)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Se der erro, não faz nada
            }
        })
    }
}
