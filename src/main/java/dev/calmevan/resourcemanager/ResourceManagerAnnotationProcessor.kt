/*
 * A KSP processor that finds classes annotated with InstallResourceManager and writes one
 * generated ResourceManager file into each of their packages. For each annotated class it walks up
 * from the source file to a "main" directory to find res/values and res/drawable. It then takes
 * the namespace from the annotation, or the package name if none is given. Finally it passes
 * package, namespace and resources to ClassFileGenerator.
 */
package dev.calmevan.resourcemanager

import com.google.devtools.ksp.processing.Dependencies
import com.google.devtools.ksp.processing.Resolver
import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.symbol.KSAnnotated
import com.google.devtools.ksp.symbol.KSClassDeclaration
import dev.calmevan.resourcemanager.file.generation.ClassFileGenerator
import dev.calmevan.resourcemanager.model.Resource
import dev.calmevan.resourcemanager.model.ResourceType
import java.io.File

class ResourceManagerAnnotationProcessor(environment: SymbolProcessorEnvironment) : SymbolProcessor {

    private val logger = environment.logger
    private val codeGenerator = environment.codeGenerator

    override fun process(resolver: Resolver): List<KSAnnotated> {
        logger.info("Processing annotations")

        resolver.getSymbolsWithAnnotation(InstallResourceManager::class.qualifiedName!!)
            .filterIsInstance<KSClassDeclaration>()
            .distinctBy { it.packageName.asString() }
            .forEach { classDeclaration ->
                val pathToAnnotatedFile = classDeclaration.containingFile?.filePath

                // A declaration with no containing file path is skipped without logging.
                if (pathToAnnotatedFile != null) {
                    val className = classDeclaration.simpleName.asString()
                    val packageName = classDeclaration.packageName.asString()
                    // Dependencies(false) lists no source files and is not aggregating.
                    val file = codeGenerator.createNewFile(Dependencies(false), packageName, "ResourceManager")

                    file.bufferedWriter().use {
                        val resources = getResources(File(pathToAnnotatedFile))
                        val nameSpace = classDeclaration.getNameSpace() ?: packageName
                        it.write(ClassFileGenerator.generateClassFile(packageName, nameSpace, resources))
                    }

                    logger.info("Generated file for $className")
                }
            }

        // An empty list defers no symbols to a later round.
        return emptyList()
    }

    /**
     * Returns null when the annotation is absent, its first argument is not a String, or that
     * String is empty, so the caller falls back to the package name.
     */
    private fun KSClassDeclaration.getNameSpace(): String? {
        val namespaceAnnotation = annotations.firstOrNull { annotation ->
            annotation.annotationType.resolve().declaration.qualifiedName?.asString() == InstallResourceManager::class.qualifiedName
        }

        val namespace = namespaceAnnotation?.arguments
            ?.firstOrNull()
            ?.value as? String

        return namespace?.takeIf { it.isNotEmpty() }
    }

    private fun getResources(pathToAnnotatedFile: File): List<Resource> {
        val resources = mutableListOf<Resource>()

        return try {
            // For example, app/src/main/java/a/B.kt climbs to app/src/main. If no ancestor is
            // named "main", parentFile becomes null, the loop throws, and the catch returns an
            // empty list.
            var pathToMainDirectory = pathToAnnotatedFile

            // Walk up from the annotated file to the "main" source set directory.
            while (pathToMainDirectory.name != "main") {
                pathToMainDirectory = pathToMainDirectory.parentFile
            }

            val pathToResDirectory = File(pathToMainDirectory, "res")

            // The directories are not checked for existence here.
            resources.add(Resource(ResourceType.VALUES, File(pathToResDirectory, "values")))
            resources.add(
                Resource(
                    ResourceType.DRAWABLES, File(pathToResDirectory, "drawable")
                )
            )
            resources
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

}
