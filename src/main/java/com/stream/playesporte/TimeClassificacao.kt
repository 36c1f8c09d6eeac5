package com.stream.playesporte

/**
 * One row of a championship table. Every property has a default, giving the no-argument
 * constructor Firebase deserialization needs.
 */
data class TimeClassificacao(
    var posicao: Int = 0,
    var time: String = "",
    var pontos: Int = 0,
    var escudo: String = ""
)
