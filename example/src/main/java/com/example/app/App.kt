/*
 * Marks the sample app for a generated ResourceManager that uses this package's R.
 */
package com.example.app

import dev.calmevan.resourcemanager.InstallResourceManager

@InstallResourceManager
class App
