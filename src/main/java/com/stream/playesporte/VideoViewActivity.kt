/*
 * Plays the URL passed in the "videoUrl" extra on the player that PlayerManager.getOrCreatePlayer
 * returns. Requests go through an HTTP data source that adds a Referer header when one was passed
 * in.
 */
package com.stream.playesporte

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/**
 * Plays IPTV links with PlayerManager's shared player, which is released again in onDestroy.
 */
class VideoViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)

        val videoUrl = intent.getStringExtra("videoUrl")
        // A missing or empty URL ends the screen before any player is requested, so nothing is
        // created that onDestroy would have to release.
        if (videoUrl.isNullOrEmpty()) {
            Toast.makeText(this, "Erro: Nenhum vídeo encontrado!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val playerView = findViewById<PlayerView>(R.id.videoView)
        val player = PlayerManager.getOrCreatePlayer(this)
        playerView.player = player

        // The Referer header is sent only when ProgramacaoActivity passed one.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val referer = intent.getStringExtra("referer")
        if (referer != null) {
            // Default request properties go on every request made by data sources from this
            // factory, so playlist and segment fetches all carry the header.
            dataSourceFactory.setDefaultRequestProperties(mapOf("Referer" to referer))
        }

        // DefaultMediaSourceFactory chooses the kind of source from the item's URI and fetches it
        // through the factory configured above.
        val mediaSource = DefaultMediaSourceFactory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(videoUrl))
        // The source must be set before prepare, which starts loading. play makes playback begin
        // as soon as enough data is buffered.
        player.setMediaSource(mediaSource)
        player.prepare()
        player.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        PlayerManager.releasePlayer()
    }
}
