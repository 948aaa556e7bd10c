/*
 * Runs KSP over source trees written to a temporary folder and checks the text of the generated
 * ResourceManager.kt. generate writes the given files, clears the output, runs every provider
 * found on the classpath and reads the result, so a test can call it twice and see only the latest
 * run. The tests cover one getter per value and drawable, the R import taken from the annotation's
 * nameSpace, and an empty class when the resource folders are absent.
 */
package dev.calmevan.resourcemanager

import com.google.devtools.ksp.impl.KotlinSymbolProcessing
import com.google.devtools.ksp.processing.KSPJvmConfig
import com.google.devtools.ksp.processing.KspGradleLogger
import com.google.devtools.ksp.processing.SymbolProcessorProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.util.ServiceLoader

class ResourceManagerAnnotationProcessorTest {

    @TempDir
    lateinit var dir: File

    // Runs the registered providers in KSP on files under dir/src.
    private fun generate(vararg files: Pair<String, String>): String {
        // Files from earlier calls in the same test stay under src; a later call overwrites only
        // the paths it names.
        files.forEach { (path, text) -> File(dir, "src/$path").apply { parentFile.mkdirs() }.writeText(text) }
        val out = File(dir, "out").apply { deleteRecursively() }
        val config = KSPJvmConfig.Builder().apply {
            moduleName = "app"
            sourceRoots = listOf(File(dir, "src"))
            // Points KSP at the classes holding InstallResourceManager so that the annotation in
            // the test sources resolves.
            libraries = listOf(File(InstallResourceManager::class.java.protectionDomain.codeSource.location.toURI()))
            projectBaseDir = dir
            outputBaseDir = out
            cachesDir = out
            classOutputDir = out
            kotlinOutputDir = out
            javaOutputDir = out
            resourceOutputDir = out
            jvmTarget = "17"
            languageVersion = "2.2"
            apiVersion = "2.2"
        }.build()
        val providers = ServiceLoader.load(SymbolProcessorProvider::class.java).toList()
        KotlinSymbolProcessing(config, providers, KspGradleLogger(KspGradleLogger.LOGGING_LEVEL_WARN)).execute()
        // The path follows the com.example package of the annotated App.
        return File(out, "com/example/ResourceManager.kt").readText()
    }

    /**
     * The annotation argument text is appended as given, for example ("com.other"), which sets the
     * nameSpace.
     */
    private fun app(annotation: String = "") =
        "main/java/com/example/App.kt" to "package com.example\n@dev.calmevan.resourcemanager.InstallResourceManager$annotation\nclass App\n"

    @Test
    fun `writes a function for each value and drawable`() {
        // The style element has no reader, so it must produce no line.
        val values = """<resources><string name="app_name">A</string><color name="accent">#fff</color>
            <dimen name="margin">1dp</dimen><bool name="is_tablet">false</bool><integer name="max_count">1</integer>
            <style name="Theme" /></resources>"""
        // B carries the same annotation, yet each getter must still appear only once.
        val text = generate(app(), "main/B.kt" to app().second.replace("App", "B"),
            "main/res/values/v.xml" to values, "main/res/drawable/frame.9.png" to "")
        assertEquals(
            listOf(
                "fun getAppNameString(): String = context.getString(R.string.app_name)",
                "fun getAccentColor(): Int = context.getColor(R.color.accent)",
                "fun getMarginDimen(): Float = context.resources.getDimension(R.dimen.margin)",
                "fun getIsTabletBool(): Boolean = context.resources.getBoolean(R.bool.is_tablet)",
                "fun getMaxCountInteger(): Int = context.resources.getInteger(R.integer.max_count)",
                "fun getFrameDrawable(): android.graphics.drawable.Drawable? = context.getDrawable(R.drawable.frame)"
            ),
            text.lines().filter { "fun " in it }.map { it.trim() }
        )
    }

    @Test
    fun `takes R from the annotation's namespace unless it is empty`() {
        // Index 3 is the R import: the package line, a blank line and the Context import come
        // first.
        assertEquals("import com.other.R", generate(app("(\"com.other\")")).lines()[3])
        assertEquals("import com.example.R", generate(app("(\"\")")).lines()[3])
    }

    @Test
    fun `writes no functions without a main folder or a res folder`() {
        val empty = "package com.example\n\nimport android.content.Context\nimport com.example.R\n\n" +
            "class ResourceManager(private val context: Context) {\n}\n"
        assertEquals(empty, generate(app()))
        // Removing src drops the main folder, so the next App sits directly under src.
        File(dir, "src").deleteRecursively()
        assertEquals(empty, generate("com/example/App.kt" to app().second))
    }
}
