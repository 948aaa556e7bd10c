package dev.calmevan.resourcemanager

/** [nameSpace] is the package of the app's R class; empty, the annotated class's package. */
@Target(AnnotationTarget.CLASS)
annotation class InstallResourceManager(val nameSpace: String = "")
