/*
 * Lists the championships stored under dados/classificacao/campeonatos in the Realtime Database,
 * and tapping one loads that championship's tabela into a second list. Both lists are kept in this
 * activity and handed to their adapters by reference, so each database callback clears and refills
 * a list in place and then calls notifyDataSetChanged. Only one list is visible at a time: a
 * loaded table hides the championship list and shows btnSelecionarOutro, and the button switches
 * back. Each load is a single-value read, so later database changes are not picked up until the
 * next selection.
 */
package com.stream.playesporte

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class ClassificacaoActivity : AppCompatActivity() {

    private lateinit var recyclerViewTabela: RecyclerView
    private lateinit var recyclerViewCampeonatos: RecyclerView
    /**
     * The same instance is held by adapterTabela, so it must be mutated, never reassigned, or the
     * table would stop updating.
     */
    private val listaTimes = mutableListOf<TimeClassificacao>()
    private val listaCampeonatos = mutableListOf<String>()
    private lateinit var adapterTabela: ClassificacaoAdapter
    private lateinit var adapterCampeonatos: CampeonatosAdapter
    private lateinit var database: DatabaseReference
    private lateinit var btnSelecionarOutro: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_classificacao)

        val toolbar = findViewById<Toolbar>(R.id.toolbarClassificacao)
        setSupportActionBar(toolbar)

        // Pads the toolbar by the status bar height so its content sits below the bar; left, right
        // and bottom padding are forced to zero.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(0, top, 0, 0)
            insets
        }

        supportActionBar?.apply {
            title = "PlayEsporte"
            setDisplayHomeAsUpEnabled(true)
        }

        recyclerViewTabela = findViewById(R.id.recyclerViewClassificacao)
        recyclerViewCampeonatos = findViewById(R.id.recyclerViewCampeonatos)
        btnSelecionarOutro = findViewById(R.id.btnSelecionarOutro)

        recyclerViewTabela.layoutManager = LinearLayoutManager(this)
        recyclerViewCampeonatos.layoutManager = LinearLayoutManager(this)

        adapterTabela = ClassificacaoAdapter(listaTimes)
        // The tapped championship key is passed straight to buscarClassificacao as a database path
        // segment.
        adapterCampeonatos = CampeonatosAdapter(listaCampeonatos) { campeonato ->
            buscarClassificacao(campeonato)
        }

        recyclerViewTabela.adapter = adapterTabela
        recyclerViewCampeonatos.adapter = adapterCampeonatos

        // Keeps the button above the navigation bar
        ViewCompat.setOnApplyWindowInsetsListener(btnSelecionarOutro) { v, insets ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // setPadding takes pixels, so this is 16 px on top of the navigation bar inset, not 16
            // dp.
            val extraPadding = 16
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomInset + extraPadding)
            insets
        }

        // Only visibility changes here; the championship list is not reloaded and listaTimes keeps
        // the old table until another championship is picked.
        btnSelecionarOutro.setOnClickListener {
            recyclerViewCampeonatos.visibility = View.VISIBLE
            recyclerViewTabela.visibility = View.GONE
            btnSelecionarOutro.visibility = View.GONE
        }

        carregarCampeonatos()
    }

    private fun carregarCampeonatos() {
        val reference = FirebaseDatabase.getInstance().reference.child("dados").child("classificacao").child("campeonatos")
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                listaCampeonatos.clear()
                for (ds in snapshot.children) {
                    // The child key, not its value, becomes the championship name shown and later
                    // used to build the table path.
                    listaCampeonatos.add(ds.key ?: "")
                }
                adapterCampeonatos.notifyDataSetChanged()
            }

            override fun onCancelled(error: DatabaseError) {
                // On failure the error is only logged and the championship list keeps its previous
                // contents.
                Log.e("ClassificacaoActivity", "Erro ao carregar campeonatos: ${error.message}")
            }
        })
    }

    private fun buscarClassificacao(campeonato: String) {
        // Selecting "brasileirao", for example, reads
        // dados/classificacao/campeonatos/brasileirao/tabela.
        val reference = FirebaseDatabase.getInstance().reference.child("dados").child("classificacao").child("campeonatos").child(campeonato).child("tabela")

        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                listaTimes.clear()
                for (ds in snapshot.children) {
                    // Children whose value maps to null are skipped, so the table can hold fewer
                    // rows than the snapshot has children.
                    ds.getValue(TimeClassificacao::class.java)?.let { listaTimes.add(it) }
                }

                // An empty result still falls through to the view switch below, so the user sees
                // an empty table together with the return button.
                if (listaTimes.isEmpty()) {
                    Toast.makeText(this@ClassificacaoActivity, "Classificação não encontrada.", Toast.LENGTH_SHORT).show()
                } else if (listaTimes.size > 1) {
                    // Rows come back in database key order, so they are sorted by posicao
                    // ascending; positions read as 3, 1, 2 are shown as 1, 2, 3.
                    listaTimes.sortBy { it.posicao }
                }

                adapterTabela.notifyDataSetChanged()

                recyclerViewCampeonatos.visibility = View.GONE
                recyclerViewTabela.visibility = View.VISIBLE
                btnSelecionarOutro.visibility = View.VISIBLE
            }

            override fun onCancelled(error: DatabaseError) {
                // On cancellation the views are not switched, so the championship list stays on
                // screen.
                Toast.makeText(this@ClassificacaoActivity, "Erro ao carregar classificação", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves like the back button, which closes this activity unless another
        // back callback is registered.
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
