package dev.calmevan.resourcemanager

import com.google.devtools.ksp.processing.SymbolProcessor
import com.google.devtools.ksp.processing.SymbolProcessorEnvironment
import com.google.devtools.ksp.processing.SymbolProcessorProvider

/**
 * Registered with KSP as a provider; it builds the processor from the environment KSP supplies,
 * which holds the logger and code generator.
 */
class ResourceManagerProvider : SymbolProcessorProvider {
    override fun create(environment: SymbolProcessorEnvironment): SymbolProcessor {
        return ResourceManagerAnnotationProcessor(environment)
    }
}
