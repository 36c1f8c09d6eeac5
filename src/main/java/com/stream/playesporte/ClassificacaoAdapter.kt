/*
 * Binds each TimeClassificacao row to a standings item showing position, team name, points and
 * crest. The list is read by reference, so in-place changes made by the owner appear after it
 * calls notifyDataSetChanged.
 */
package com.stream.playesporte

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class ClassificacaoAdapter(private val lista: List<TimeClassificacao>) :
    RecyclerView.Adapter<ClassificacaoAdapter.ClassificacaoViewHolder>() {

    class ClassificacaoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtPosicao: TextView = itemView.findViewById(R.id.txtPosicao)
        val txtNome: TextView = itemView.findViewById(R.id.txtNome)
        val txtPontos: TextView = itemView.findViewById(R.id.txtPontos)
        val imgEscudo: ImageView = itemView.findViewById(R.id.imgEscudo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassificacaoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_classificacao, parent, false)
        return ClassificacaoViewHolder(view)
    }

    override fun onBindViewHolder(holder: ClassificacaoViewHolder, position: Int) {
        val classificacao = lista[position]
        holder.txtPosicao.text = classificacao.posicao.toString()
        holder.txtNome.text = classificacao.time
        // Points are shown with a " pts" suffix, so 42 becomes "42 pts".
        holder.txtPontos.text = "${classificacao.pontos} pts"

        // The crest is loaded from the escudo value on every bind; because rows are recycled,
        // Glide replaces any earlier request made on the same ImageView.
        Glide.with(holder.itemView.context)
            .load(classificacao.escudo)
            .into(holder.imgEscudo)
    }

    override fun getItemCount(): Int = lista.size
}
