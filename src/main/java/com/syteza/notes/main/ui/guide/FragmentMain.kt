/*
 * Builds the welcome guide page. It inflates the main layout, finds the title and body views and,
 * when night mode is requested, colors them with the night resources. It then makes the body
 * scroll within its bounds and fills it with the welcome summary string.
 */
package com.syteza.notes.main.ui.guide

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.syteza.notes.main.R

/**
 * As with the graffiti page, isDarkMode lives only in the constructor, so a recreated instance
 * falls back to false.
 */
class FragmentMain(private val isDarkMode: Boolean = false) : Fragment() {
    private var mainText: TextView? = null
    private var titleText: TextView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = layoutId()
        val view = inflater.inflate(layoutId, container, false)
        initView(view)
        return view
    }


    private fun layoutId() = R.layout.layout_dialog_main


    private fun initView(view: View) {
        titleText = view.findViewById(R.id.dialog_title)
        mainText = view.findViewById(R.id.dialog_title2)
        // Both the flag and a non-null context are needed before the night colors are read;
        // otherwise the layout colors stay.
        if (isDarkMode) {
            context?.let { c ->
                titleText?.setTextColor(c.getColor(R.color.guide_pages_title_night))
                mainText?.setTextColor(c.getColor(R.color.guide_pages_content_night))
            }
        }
        mainText?.movementMethod = ScrollingMovementMethod.getInstance()
        mainText?.setText(R.string.welcome_to_notes_summary_phone)
    }


}
