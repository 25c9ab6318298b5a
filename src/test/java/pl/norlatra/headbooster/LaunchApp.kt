package pl.norlatra.headbooster

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController

/**
 * The start command (see README): starts the app in Robolectric as the launcher does and saves a
 * picture of its window. Not a test: surefire's default includes leave it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    /**
     * Run it on its own; the PNG path is relative to the working directory.
     */
    @Test
    fun start() {
        val activity = launch().get()
        val picture = File("target/start/main-screen.png").absoluteFile
        // Makes target/start first, since outputStream can't create missing folders.
        picture.parentFile.mkdirs()
        // PNG is lossless, so Android ignores the quality argument of 100.
        picture.outputStream().use { screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${activity.componentName.className}; picture of its window: $picture")
    }

    companion object {
        /** The manifest's launcher activity, through create, start and resume. */
        fun launch(): ActivityController<out Activity> {
            val context = RuntimeEnvironment.getApplication()
            // getLaunchIntentForPackage gives null when the manifest declares no launcher
            // activity; fail here rather than later.
            val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            // asSubclass throws if the launcher component is not an Activity.
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(activityClass, intent).setup()
        }

        fun screenshot(activity: Activity): Bitmap {
            val view = activity.window.decorView
            // createBitmap rejects a zero width or height, so the decor view must already be laid
            // out, as setup() leaves it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
