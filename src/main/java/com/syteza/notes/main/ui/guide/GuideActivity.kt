/*
 * Shows the first-run guide as a fullscreen, dialog-styled window holding two fragment pages
 * (welcome and graffiti) in a ViewPager, with a circle indicator. The window size is chosen from
 * the display metrics, and touches outside the window do not close it. Back presses and the back
 * key are consumed without finishing. The cancel button waits 300 ms, then stores the landing
 * flag, sends an analytics event with the 1-based page number, posts on a LiveDataBus channel and
 * finishes. The activity also observes that channel while active, so a post from elsewhere closes
 * it too.
 */
package com.syteza.notes.main.ui.guide

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.syteza.notes.analyze.UeAnalyze
import com.syteza.notes.main.R
import com.syteza.notes.main.ui.guide.adapter.CircleIndicator
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.LiveDataBus
import com.syteza.notes.utils.Logger

import java.util.ArrayList
import java.util.Objects

class GuideActivity : FragmentActivity() {
    private var viewPager: ViewPager? = null
    private var mBtnCancel: Button? = null
    private var mCircleIndicator: CircleIndicator? = null
    /**
     * Stays 0, so the pager always opens on the first page without animation.
     */
    private var currentPage = 0
    private var fragments: MutableList<Fragment>? = null

    companion object {
        private const val POINT_LENGTH = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        Logger.d("doRequestWindowFeature NO_TITLE ")
        setContentView(R.layout.activity_remote_control)
        setWindowAttributes()
        window.setBackgroundDrawableResource(R.drawable.bg_custom_dialog)
        setFinishOnTouchOutside(false)
        mBtnCancel = Objects.requireNonNull(
            findViewById<View?>(R.id.dialog_cancel), "null cannot be cast to non-null type android.widget.Button"
        ) as Button?
        viewPager = Objects.requireNonNull(
            findViewById<View?>(R.id.view_Pager),
            "null cannot be cast to non-null type androidx.viewpager.widget.ViewPager"
        ) as ViewPager?
        mCircleIndicator = findViewById<CircleIndicator?>(R.id.indicator1)
        mBtnCancel?.setOnClickListener(label@{ v: View? ->
            if (mBtnCancel == null) {
                return@label
            }
            // The 300 ms delay runs before any of this work; viewPager was already checked by
            // requireNonNull, which is what makes the !! below hold.
            mBtnCancel!!.postDelayed({
                Utils.save2SharedPreferences("landing_page_flag", "1")
                val pos = viewPager!!.currentItem
                // The zero-based pager index becomes a one-based string id; closing on the second
                // page sends id "2".
                val map = hashMapOf("id" to "${pos + 1}")
                UeAnalyze.getInstance().onAppEvent("ZNO104", map)
                Logger.d("notesBigData zno104 guidePager: $map")
                // postValue delivers on a later main-thread pass, after finish() below has run, so
                // if this activity's own observer still receives it, the isFinishing check keeps
                // it from finishing twice.
                LiveDataBus.getInstance("com.syteza.notes.UPDATE_GUIDEACTIVITY_SHOW").postValue(null)
                finish()
            }, 300)
        }) //关闭窗体
        fragments = getFragments()
        val fragmentAdapter = FragAdapter(this.supportFragmentManager, fragments)
        viewPager?.setAdapter(fragmentAdapter)
        viewPager?.setCurrentItem(currentPage, false)
        // The indicator dot count follows the fragment list, so adding a page in getFragments
        // needs no change here.
        fragments?.let {
            val size = it.size
            mCircleIndicator?.setCount(size)
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // The indicator follows onPageScrolled, whose position is the leftmost visible page;
            // while dragging forward from page 0 it stays on 0 until page 1 settles, but dragging
            // back from 1 it moves to 0 at once.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mCircleIndicator?.setPosition(position)
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(pState: Int) {
            }
        })

        LiveDataBus.getInstance("com.syteza.notes.UPDATE_GUIDEACTIVITY_SHOW").observe(this) {

            // Guards against a second finish when the cancel path has already started closing.
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition(0, 0) comes right after super.finish() so the guide closes
        // with no exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // super is not called, so a back press never finishes the guide.
        Logger.d("onBackPressed")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips Activity's default back-key handling for
            // the key-down event.
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Serves the shared fragment list by index; a null list makes getCount throw, and
     * FragmentPagerAdapter keeps each created fragment in the FragmentManager rather than calling
     * getItem again.
     */
    class FragAdapter(fm: FragmentManager, private val fragments: List<Fragment>?) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments!!.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments!![position]
        }


    }

    private fun getFragments(): MutableList<Fragment> {
        val fragments = ArrayList<Fragment>()

        // Fixed at false, so both pages keep their layout colors.
        val isDarkMode = false

        fragments.add(FragmentMain(isDarkMode))
        fragments.add(FragmentGraffiti(isDarkMode))
        return fragments
    }

    /**
     * Sets the window size in tiers. If width is below dp_332 or height below dp_514, the window
     * wraps its content. Otherwise, a width below dp_612 gives dp_332 by dp_496. A landscape width
     * below dp_715 gives 80% of the screen in PC mode, or wrap content outside it. Anything else
     * gets dp_612 by dp_440. For example, a 1000 by 800 pixel display in the PC-mode tier gets 800
     * by 640.
     */
    private fun setWindowAttributes() {
        val params = window.attributes
        val dm = DisplayMetrics()
        val display = this.windowManager.defaultDisplay
        display?.getRealMetrics(dm)
        display?.getMetrics(dm)

        val dmWidth = dm.widthPixels
        val dmHeight = dm.heightPixels
        Logger.d("dmWidth = " + dmWidth + " dmHeight = " + dmHeight)
        if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_332) || dmHeight < resources
                .getDimensionPixelOffset(R.dimen.dp_514)
        ) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_612)) {
            params.width = resources.getDimensionPixelOffset(R.dimen.dp_332)
            params.height = resources.getDimensionPixelOffset(R.dimen.dp_496)
        } else if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_715) && DeviceUtils.isOrientationLand(this)) {
            if (DeviceUtils.isPCMode()) {
                params.width = (dmWidth * 0.8).toInt()
                params.height = (dmHeight * 0.8).toInt()
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            params.width = resources.getDimensionPixelOffset(R.dimen.dp_612)
            params.height = resources.getDimensionPixelOffset(R.dimen.dp_440)
        }
        Logger.d("attributes.width = " + params.width + " attributes.height = " + params.height)
        // The attributes are changed on a copy, so they take effect only when assigned back to the
        // window here.
        window.attributes = params
    }
}
