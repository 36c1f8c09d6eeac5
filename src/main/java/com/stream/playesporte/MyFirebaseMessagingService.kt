package com.stream.playesporte

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Turns each received FCM message into a local notification. The token is only logged here and is
 * not stored or sent anywhere.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM_TOKEN", "Novo token: $token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // A data-only message has no notification part, so both default texts are used.
        val titulo = remoteMessage.notification?.title ?: "PlayEsporte"
        val mensagem = remoteMessage.notification?.body ?: "Nova notificação recebida"

        mostrarNotificacao(titulo, mensagem)
    }

    private fun mostrarNotificacao(titulo: String, mensagem: String) {
        val canalId = "canal_playesporte"
        val canalNome = "Notificações PlayEsporte"

        // Creating the channel on every message is harmless, because recreating an existing
        // channel id does not reset the settings the user changed.
        val notificationChannel = NotificationChannel(
            canalId,
            canalNome,
            NotificationManager.IMPORTANCE_HIGH
        )

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(notificationChannel)

        val builder = NotificationCompat.Builder(this, canalId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(titulo)
            .setContentText(mensagem)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)

        // ✅ Checa permissão no Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ without the permission, the message is dropped and only a warning is
            // logged.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                Log.w("FCM_NOTIFICACAO", "Permissão POST_NOTIFICATIONS não concedida")
                return
            }
        }

        // The id is the current time in milliseconds cut to Int, so each message gets its own
        // notification instead of replacing the last one.
        NotificationManagerCompat.from(this).notify(System.currentTimeMillis().toInt(), builder.build())
    }


}
