package com.stream.playesporte

import android.content.Context
import com.google.android.exoplayer2.ExoPlayer

/**
 * One ExoPlayer is shared across the process. getOrCreatePlayer reuses it until releasePlayer
 * releases it and clears the field.
 */
object PlayerManager {
    var player: ExoPlayer? = null

    fun getOrCreatePlayer(context: Context): ExoPlayer {
        if (player == null) {
            player = ExoPlayer.Builder(context).build()
        }
        return player!!
    }

    fun releasePlayer() {
        player?.release()
        player = null
    }
}
