package com.syteza.notes.data.entity

/**
 * The remote config that GET engine/config?name= answers: the name asked for and its settings.
 */
data class ConfigResponse(val name: String? = null, val config: Map<String, String>? = null)
