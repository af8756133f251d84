/*
 * Builds the graffiti guide page. It inflates the page layout and finds the title and body views.
 * When the constructor flag asks for night mode, it gives both views night colors. It then puts
 * the graffiti summary string in the body, makes the body scroll by itself and aligns it to the
 * start.
 */
package com.syteza.notes.main.ui.guide

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.syteza.notes.main.R

/**
 * isDarkMode is only a constructor argument and is not stored in fragment arguments; since every
 * parameter has a default, Kotlin adds a no-argument constructor, so a fragment the system
 * recreates gets false.
 */
class FragmentGraffiti(private val isDarkMode: Boolean = false) : Fragment() {
    private var titleText: TextView? = null
    private var graffitiText: TextView? = null

    companion object {
        private const val CH_MAX_LINES = 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val layoutId = layoutId()
        val view = inflater.inflate(layoutId, container, false)
        initView(view)
        return view
    }

    private fun layoutId(): Int {
        return R.layout.layout_dialog_graffiti
    }

    private fun initView(view: View) {
        titleText = view.findViewById(R.id.dialog_title)
        graffitiText = view.findViewById(R.id.dialog_title2)
        if (isDarkMode) {
            // Night colors are applied only while a context is available; with a null context the
            // step is skipped and the layout's own colors remain.
            context?.let { c ->
                titleText?.setTextColor(c.getColor(R.color.guide_pages_title_night))
                graffitiText?.setTextColor(c.getColor(R.color.guide_pages_content_night))
            }
        }

        graffitiText?.movementMethod = ScrollingMovementMethod.getInstance()

        graffitiText?.setText(R.string.graffiti_and_shorthand_summary_phone)

        graffitiText?.gravity = Gravity.START
    }
}
