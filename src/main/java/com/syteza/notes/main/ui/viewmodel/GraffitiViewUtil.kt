package com.syteza.notes.main.ui.viewmodel

/**
 * File-private, so only code in this file can use this delay.
 */
private const val GRAFFITI_REFRESH_DELAY = 1000L
