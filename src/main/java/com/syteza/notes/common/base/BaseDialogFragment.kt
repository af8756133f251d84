/*
 * An empty DialogFragment subclass that adds no behavior of its own.
 */
package com.syteza.notes.common.base

import androidx.fragment.app.DialogFragment

class BaseDialogFragment: DialogFragment()
