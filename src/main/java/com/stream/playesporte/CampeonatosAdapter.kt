package com.stream.playesporte

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the championship keys as they are stored in the database. The list is the activity's own
 * instance, so the owner must notify after changing it.
 */
class CampeonatosAdapter(
    private val lista: List<String>,
    private val onClick: (String) -> Unit
) : RecyclerView.Adapter<CampeonatosAdapter.CampeonatoViewHolder>() {

    class CampeonatoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtNomeCampeonato: TextView = itemView.findViewById(R.id.txtNomeCampeonato)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampeonatoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_campeonato, parent, false)
        return CampeonatoViewHolder(view)
    }

    override fun onBindViewHolder(holder: CampeonatoViewHolder, position: Int) {
        val campeonato = lista[position]
        holder.txtNomeCampeonato.text = campeonato

        holder.itemView.setOnClickListener {
            onClick(campeonato)
        }
    }

    override fun getItemCount(): Int = lista.size
}
