/*
 * Creates a VitalFixInitializer and runs its prepare, install, configure and activate steps, in
 * that order, while the application's base context is attached.
 */
package fendenix.dev.androidvitalfix.app

import android.app.Application
import android.content.Context
import vitalfix.VitalFixInitializer

class VitalFixApplication : Application() {

    /**
     * Android calls this before Application.onCreate, so all four steps finish before onCreate
     * runs.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)

        val vitalFixInitializer = VitalFixInitializer()

        vitalFixInitializer.prepare()
        vitalFixInitializer.install()
        vitalFixInitializer.configure()
        vitalFixInitializer.activate()
    }
}
