package com.stream.playesporte

import android.app.Activity
import android.os.Bundle
import android.util.Log

class KillPipActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isInPictureInPictureMode) {
            Log.i("KILL_PIP", "Fechando PiP forçadamente...")

            // ⚠️ Força o encerramento da task associada ao PiP
            finishAndRemoveTask()
            return
        }

        // Caso não esteja em PiP, simplesmente fecha
        finish()
    }
}
