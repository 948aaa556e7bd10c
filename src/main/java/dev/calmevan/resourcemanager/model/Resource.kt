/*
 * Pairs a resource folder with the way its files are read into getters.
 */
package dev.calmevan.resourcemanager.model

import java.io.File

data class Resource(val type: ResourceType, val directory: File)

enum class ResourceType {
    VALUES,
    DRAWABLES
}
