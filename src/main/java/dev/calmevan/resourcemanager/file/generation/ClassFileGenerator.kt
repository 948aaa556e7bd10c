/*
 * Builds the Kotlin source of a ResourceManager class from Android resource folders. Each
 * Resource's files become getter lines through function: value elements are matched by tag, and
 * drawables by file name. The lines are then wrapped in a class that takes a Context and imports R
 * from nameSpace. Only the text is returned, and nothing is written.
 */
package dev.calmevan.resourcemanager.file.generation

import dev.calmevan.resourcemanager.model.Resource
import dev.calmevan.resourcemanager.model.ResourceType
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object ClassFileGenerator {

    /**
     * Maps each tag to its return type and reader call; elements with any other tag, such as
     * style, get no getter.
     */
    private val valueReaders = mapOf(
        "string" to ("String" to "context.getString"),
        "color" to ("Int" to "context.getColor"),
        "dimen" to ("Float" to "context.resources.getDimension"),
        "bool" to ("Boolean" to "context.resources.getBoolean"),
        "integer" to ("Int" to "context.resources.getInteger")
    )

    fun generateClassFile(packageName: String, nameSpace: String, resources: List<Resource>): String {
        // A missing directory makes listFiles return null, and orEmpty then gives that resource no
        // functions.
        val functions = resources.flatMap { resource ->
            // In name order, so that every build writes the same text.
            val files = resource.directory.listFiles().orEmpty().sortedBy { it.name }
            when (resource.type) {
                // Only direct child elements of the root are read; text and comment nodes fail the
                // Element cast and are dropped.
                ResourceType.VALUES -> files.filter { it.extension == "xml" }.flatMap { file ->
                    val nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).documentElement.childNodes
                    (0 until nodes.length).mapNotNull { nodes.item(it) as? Element }.mapNotNull { element ->
                        valueReaders[element.tagName]?.let { (type, read) ->
                            function(element.getAttribute("name"), element.tagName, type, read)
                        }
                    }
                }
                // The name ends at the first dot, so frame.9.png gives frame.
                ResourceType.DRAWABLES -> files.map {
                    function(it.name.substringBefore('.'), "drawable", "android.graphics.drawable.Drawable?", "context.getDrawable")
                }
            }
        }
        return "package $packageName\n\nimport android.content.Context\nimport $nameSpace.R\n\n" +
            "class ResourceManager(private val context: Context) {\n${functions.joinToString("")}}\n"
    }

    private fun function(name: String, tag: String, type: String, read: String): String {
        // app_name with tag string splits into app, name and string, and joins as AppNameString.
        val functionName = "${name}_$tag".split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
        return "    fun get$functionName(): $type = $read(R.$tag.$name)\n"
    }
}
