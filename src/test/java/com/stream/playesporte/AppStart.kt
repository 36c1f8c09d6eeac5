package com.stream.playesporte

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app with Robolectric as its host, doing the launcher's part and no more: Firebase's
 * init provider is set up as Android does at process start, SplashActivity is started from the
 * launcher intent, and each activity that the app asks for is started in turn. Every screen
 * reached is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.stream.playesporte.firebaseinitprovider")
        val context = RuntimeEnvironment.getApplication()
        val pedidos = ArrayDeque(listOfNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName)))
        while (pedidos.isNotEmpty()) {
            val intent = pedidos.removeFirst()
            val alvo = intent.resolveActivity(context.packageManager)
            if (alvo == null) {
                // A system screen, such as the permission request: outside the app.
                println("== ${intent.action}")
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val classe = Class.forName(alvo.className) as Class<Activity>
            val activity = Robolectric.buildActivity(classe, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("== ${classe.simpleName}")
            textos(activity.window.decorView).forEach { println("   $it") }
            generateSequence { shadowOf(activity).nextStartedActivity }.forEach { pedidos.add(it) }
        }
    }

    private fun textos(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { textos(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
