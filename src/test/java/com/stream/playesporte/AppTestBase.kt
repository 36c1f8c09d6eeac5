package com.stream.playesporte

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Starts Firebase as Android does at process start, so each test has a fresh app, database and
 * accounts; data is seeded through the database's own API, as its owner would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    @Before
    fun iniciarFirebase() {
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.stream.playesporte.firebaseinitprovider")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "aparelho-de-teste")
    }

    /**
     * Robolectric never destroys a test's screens, and a later night-mode change would make
     * AppCompat recreate every screen it still counts as open, so they are forgotten here.
     */
    @After
    fun esquecerTelasERestaurarTema() {
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }
            .get(null) as MutableCollection<*>).clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    val app get() = RuntimeEnvironment.getApplication()
    val androidId = "aparelho-de-teste"

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun gravar(caminho: String, valor: Any?) {
        FirebaseDatabase.getInstance().getReference(caminho).setValue(valor)
        idle()
    }

    fun ler(caminho: String): String? =
        FirebaseDatabase.getInstance().getReference(caminho).get().result.getValue(String::class.java)

    /** Creates the account, which leaves it signed in, and returns its uid. */
    fun criarConta(email: String, senha: String): String {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, senha)
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun <T : Activity> abrir(classe: Class<T>, intent: Intent = Intent(app, classe)): T =
        Robolectric.buildActivity(classe, intent).setup().get().also { idle() }

    /** Starts the activity that [origem] asked for, as Android would. */
    fun seguir(origem: Activity): Activity {
        val intent = shadowOf(origem).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return abrir(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    fun proxima(origem: Activity): Intent? = shadowOf(origem).nextStartedActivity

    /** The class of the activity that [origem] asked for. */
    fun destino(origem: Activity): String = proxima(origem)!!.component!!.className

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.texto(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.digitar(id: Int, texto: String) = findViewById<TextView>(id).setText(texto)

    fun Activity.clicar(id: Int) {
        findViewById<android.view.View>(id).performClick()
        idle()
    }
}
