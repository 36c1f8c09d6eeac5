/*
 * Holds one match's fields; since every property has a default, Kotlin also generates a
 * no-argument constructor.
 */
package com.stream.playesporte

data class Jogo(
    var id: String? = null,
    var campeonato: String = "",
    var horario: String = "",
    var time1: String = "",
    var time2: String = "",
    var escudoTime1: String = "",
    var escudoTime2: String = "",
    var status: String = "",
    var videoUrl: String = ""
)
