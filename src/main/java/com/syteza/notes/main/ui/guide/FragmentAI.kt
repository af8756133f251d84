/*
 * Inflates the AI guide page and makes its body text view scroll by itself; the code sets no text,
 * colors or night-mode handling for it.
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

class FragmentAI : Fragment() {

    private var aiText: TextView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutId = layoutId()
        val inflate = inflater.inflate(layoutId, container, false)
        initView(inflate)
        return inflate
    }

    private fun layoutId() = R.layout.layout_dialog_ai


    private fun initView(view: View) {
        // The scrolling movement method lets text longer than the fixed page height scroll inside
        // the view instead of being clipped.
        aiText = view.findViewById(R.id.dialog_title2)
        aiText?.movementMethod = ScrollingMovementMethod.getInstance()
    }


}
