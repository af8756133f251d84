/*
 * Shows a feature tour as pages in a ViewPager, with a "n/2" counter above it. onCreate styles the
 * status and navigation bars, wires the back control and sizes the top and bottom panels from the
 * display. It then inflates the page layouts directly and hands the resulting views to
 * FunctionAdapter. A page-change listener rewrites the counter on each selection, and onClick
 * finishes the activity when the back control is tapped.
 */
package com.syteza.notes.main.ui.guide

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.syteza.notes.common.base.BaseJavaActivity
import com.syteza.notes.main.R
import com.syteza.notes.main.databinding.ActivityFeaturesBinding
import com.syteza.notes.main.ui.guide.adapter.FunctionAdapter
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.utils.Logger

import java.util.ArrayList

class FunctionActivity : BaseJavaActivity<ActivityFeaturesBinding?>(), View.OnClickListener {
    private var textView: TextView? = null
    private var mainView: View? = null
    private var graffitiView: View? = null
    private var aiView: View? = null
    private var mainText: TextView? = null
    private var graffitiText: TextView? = null
    private var aiText: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.d("onCreate: ")

        setDarkStatusIcon(true);
        setStatusBarBg(R.color.setting_title_bar_color);
        setNavigationBar(R.color.main_activity_bg);
        val mInflaterMain = LayoutInflater.from(this)
        findViewById<View?>(R.id.setting_back)?.setOnClickListener(this)
        setLayoutParams()
        textView = findViewById<TextView?>(R.id.pointText)
        // With a null parent, the root's layout_ attributes in each page layout have nothing to
        // resolve against and are dropped.
        mainView = mInflaterMain.inflate(R.layout.layout_dialog_main, null)
        graffitiView = mInflaterMain.inflate(R.layout.layout_dialog_graffiti, null)
        aiView = mInflaterMain.inflate(R.layout.layout_dialog_ai, null)
        // Each page layout uses the same id dialog_title2 for its body text; looking it up on each
        // inflated root keeps the three lookups apart.
        mainText = mainView?.findViewById(R.id.dialog_title2)
        graffitiText = graffitiView?.findViewById(R.id.dialog_title2)
        aiText = aiView?.findViewById(R.id.dialog_title2)
        mainText?.movementMethod = ScrollingMovementMethod.getInstance()
        graffitiText?.movementMethod = ScrollingMovementMethod.getInstance()
        aiText?.movementMethod = ScrollingMovementMethod.getInstance()
        // Only the main and graffiti views go into this list, so the pager has two pages; the
        // hard-coded "/2" in the counter must change with it.
        val mListView: MutableList<View?> = ArrayList<View?>()
        mListView.add(mainView)
        mListView.add(graffitiView)

        // The counter is set here because the page-change listener reports only later selections,
        // not the first page shown.
        textView?.text = "1/2"

            val pager = findViewById<ViewPager?>(R.id.view_Pager)
            val adapter = FunctionAdapter(mListView)
            pager?.adapter = adapter

            pager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                // position is zero-based, so page 0 shows "1/2" and page 1 shows "2/2".
                override fun onPageSelected(position: Int) {
                    Logger.d("ZAR--->position: $position")
                    textView?.setText("" + (position + 1) + "/2")


                }

                override fun onPageScrollStateChanged(pState: Int) {}
            })
    }

    /**
     * Picks layout weights for the top and bottom panels by comparing display pixels with
     * dimension thresholds; the first matching tier wins. Bottom-to-top weight is 2:1 in the
     * first, third and fourth tiers and 3:1 in the second (0.5 vs 1.5).
     */
    private fun setLayoutParams() {
        val topLinear = findViewById<LinearLayout?>(R.id.linear_top)
        val bottomLinear = findViewById<LinearLayout?>(R.id.linear_bottom)
        val dm = DisplayMetrics()
        val display = this.windowManager.defaultDisplay
        display?.getRealMetrics(dm)
        // getMetrics writes into dm after getRealMetrics, so the width and height read below come
        // from getMetrics.
        display?.getMetrics(dm)

        val dmWidth = dm.widthPixels
        val dmHeight = dm.heightPixels
        Logger.d("dmWidth = " + dmWidth + " dmHeight = " + dmHeight)
        // Each tier tests width OR height, so a screen that is wide but short still lands in the
        // smaller tier; for example, a height below dp_514 selects 0.4/0.8 whatever the width.
        if (dmWidth < getResources().getDimensionPixelOffset(R.dimen.dp_332) || dmHeight < getResources()
                .getDimensionPixelOffset(R.dimen.dp_514)
        ) {
            topLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.4f
            )
            bottomLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.8f
            )
        } else if (dmWidth < getResources().getDimensionPixelOffset(R.dimen.dp_612) || dmHeight < getResources()
                .getDimensionPixelOffset(R.dimen.dp_614)
        ) {
            topLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f
            )
            bottomLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.5f
            )
        } else if (dmWidth < getResources().getDimensionPixelOffset(R.dimen.dp_715) || dmHeight < getResources()
                .getDimensionPixelOffset(R.dimen.dp_730)
        ) {
            topLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 3f
            )
            bottomLinear?.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 6f
            )
        } else {
            // In the largest tier, weights are set only in portrait; in landscape, both panels
            // keep the params from the layout.
            if (!DeviceUtils.isOrientationLand(this)) {
                topLinear?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 10f
                )
                bottomLinear?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 20f
                )
            }
        }
    }


    override fun initData() {
    }

    override fun initViews() {
    }

    override fun onResume() {
        super.onResume()
        Logger.d("onResume: ")
    }

    override fun onClick(v: View) {
        // setting_back is the only view given this listener, so other ids fall through and do
        // nothing.
        if (v.getId() == R.id.setting_back) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
