package com.syteza.notes.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * The settings pages' fragment base: inflates the binding through bindingInflate, then calls
 * initViews and initData once the view is created.
 */
abstract class BaseFragment<T : ViewBinding> : Fragment() {

    abstract val bindingInflate: (LayoutInflater, ViewGroup?, Boolean) -> T

    protected lateinit var binding: T

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = bindingInflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initData()
    }

    protected abstract fun initViews()

    abstract fun initData()
}
