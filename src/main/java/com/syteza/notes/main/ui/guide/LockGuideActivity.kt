/*
 * Shows a two-page guide as a dialog-styled, full-screen window that can appear over the lock
 * screen and turn the screen on. Night mode is read once in onCreate; it picks the dark
 * backgrounds and colors and is passed to both guide fragments. A ViewPager hosts the pages, and a
 * CircleIndicator follows the scroll position. The cancel button waits 300 ms, stores a preference
 * flag, logs an analytics event with the 1-based page number, and posts null on a LiveDataBus
 * channel before finishing. The activity also observes that same channel, so every instance that
 * receives the post finishes. setWindowAttributes picks the window size from the display metrics.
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
import android.widget.LinearLayout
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
import java.util.HashMap

class LockGuideActivity : FragmentActivity() {
    private var mLayout: LinearLayout? = null
    private var mBtnCancel: Button? = null
    private var viewPager: ViewPager? = null
    /**
     * Filled in onCreate by getFragments; the adapter reads pages from this list by index.
     */
    private var fragments: List<Fragment>? = null
    private var mCircleIndicator: CircleIndicator? = null
    /**
     * Set only from DeviceUtils.isNightMode() in onCreate, before the layout and fragments are
     * built.
     */
    private var isDarkMode = false
    /**
     * Page the pager opens on, 0; the click handler uses its own local currentPage, read from the
     * pager instead.
     */
    private var currentPage: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or Android throws when the content
        // view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // These flags let the window show above the keyguard and wake the screen when the activity
        // starts.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        Logger.d("doRequestWindowFeature NO_TITLE ")
        if (DeviceUtils.isNightMode()) {
            isDarkMode = true
        }
        setContentView(R.layout.activity_remote_control)
        setWindowAttributes()
        window.setBackgroundDrawableResource(R.drawable.bg_custom_dialog)
        // A touch outside the dialog-styled window does not close it; only the cancel button or
        // the bus post does.
        setFinishOnTouchOutside(false)
        mLayout = findViewById<View>(R.id.activity_main) as LinearLayout
        mBtnCancel = findViewById<View>(R.id.dialog_cancel) as Button
        viewPager = findViewById<View>(R.id.view_Pager) as ViewPager
        mCircleIndicator = findViewById(R.id.indicator1)

        if (isDarkMode) {
            mLayout?.setBackgroundResource(R.drawable.bg_custom_dialog_night)
            mBtnCancel?.setTextColor(getColor(R.color.button_text_color_closure_night))
            mBtnCancel?.setBackgroundResource(R.drawable.button_background_vertical_night)
            // setNormalColor receives the color resource id here, not a resolved color value.
            mCircleIndicator?.setNormalColor(R.color.circle_normal_color_night)
            window.setBackgroundDrawableResource(R.drawable.bg_custom_dialog_night)

        }

        mBtnCancel?.setOnClickListener {
            // The work runs 300 ms after the click. The page is read when the delayed block runs,
            // so a swipe during the delay is counted. The logged id is 1-based: page 0 is sent as
            // "1".
            mBtnCancel?.postDelayed({
                Utils.save2SharedPreferences("landing_page_flag", "1")
                val currentPage = viewPager!!.currentItem
                val attributes: MutableMap<String, String> = HashMap()
                attributes["id"] = (currentPage + 1).toString()
                UeAnalyze.getInstance().onAppEvent("ZNO104", attributes)
                Logger.d("notesBigData zno104 guidePager: $attributes")
                LiveDataBus.getInstance("com.syteza.notes.UPDATE_GUIDEACTIVITY_SHOW").postValue(null)
                finish()
            }, 300)
        }

        fragments = getFragments()
        // Built with the activity's supportFragmentManager, so the fragments are added to this
        // activity.
        val mAdapter = FragAdapter(supportFragmentManager, fragments)
        viewPager?.adapter = mAdapter
        // false jumps to the page without the smooth-scroll animation.
        viewPager?.setCurrentItem(currentPage, false)
        fragments?.apply {
            mCircleIndicator?.setCount(size)
        }

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // ViewPager reports the leftmost visible page as position while scrolling. The
                // indicator therefore moves only once the next page settles, for example from 0 to
                // 1 at the end of a forward swipe.
                mCircleIndicator?.setPosition(position)
            }

            override fun onPageScrollStateChanged(pState: Int) {
            }

            override fun onPageSelected(position: Int) {
            }})

        // Observed with the activity as lifecycle owner, so the observer is removed when it is
        // destroyed. The isFinishing check skips a second finish() in the instance that posted the
        // value, since it has already called finish().
        LiveDataBus.getInstance("com.syteza.notes.UPDATE_GUIDEACTIVITY_SHOW").observe(this) {
            if (!this.isFinishing) {
                finish()
            }
        }

    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations closes the window with no exit transition, on every finish
        // path.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Logger.d("onBackPressed")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back key down is reported as unhandled and super is skipped, so Activity's own back-key
        // handling in onKeyDown does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false
        return super.onKeyDown(keyCode, event)
    }

    /**
     * List order is page order: index 0 is FragmentMain and index 1 is FragmentGraffiti, which
     * gives the indicator a count of 2.
     */
    private fun getFragments(): List<Fragment> {
        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(FragmentMain(isDarkMode))
        fragments.add(FragmentGraffiti(isDarkMode))
        return fragments
    }

    /**
     * Picks the window size from the display size. If the display is narrower than dp_332 or
     * shorter than dp_514, the window wraps its content. Otherwise, a width under dp_612 gets
     * dp_332 × dp_496. A width under dp_715 in landscape gets 80% of each side in PC mode (for
     * example 1000×700 becomes 800×560) and wraps content outside PC mode. Any wider display gets
     * dp_612 × dp_440.
     */
    private fun setWindowAttributes() {
        val windowAttributes = window.attributes
        val dm = DisplayMetrics()
        val defaultDisplay = windowManager.defaultDisplay
        if (defaultDisplay != null) {
            defaultDisplay.getRealMetrics(dm)
        }
        // getMetrics runs after getRealMetrics on the same DisplayMetrics, so the sizes read below
        // are the ones getMetrics wrote.
        defaultDisplay?.getMetrics(dm)
        val dmWidth = dm.widthPixels
        val dmHeight = dm.heightPixels
        Logger.d("dmWidth = $dmWidth dmHeight = $dmHeight")

        if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_332) || dmHeight < resources.getDimensionPixelOffset(
                R.dimen.dp_514
            )
        ) {
            windowAttributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_612)) {
                windowAttributes.width = resources.getDimensionPixelOffset(R.dimen.dp_332)
                windowAttributes.height = resources.getDimensionPixelOffset(R.dimen.dp_496)
            } else if (dmWidth < resources.getDimensionPixelOffset(R.dimen.dp_715) && DeviceUtils.isOrientationLand(
                    this
                )
            ) {
                if (DeviceUtils.isPCMode()) {
                    windowAttributes.width = (dmWidth * 0.8).toInt()
                    windowAttributes.height = (dmHeight * 0.8).toInt()
                } else {
                    windowAttributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            } else {
                windowAttributes.width = resources.getDimensionPixelOffset(R.dimen.dp_612)
                windowAttributes.height = resources.getDimensionPixelOffset(R.dimen.dp_440)
            }
        }
        Logger.d("attributes.width = ${windowAttributes.width} attributes.height = ${windowAttributes.height}")
        // The copy must be assigned back to window.attributes for the new width and height to take
        // effect.
        window.attributes = windowAttributes
    }


    /**
     * Serves pager pages straight from the given list: getItem returns the fragment at that index
     * and getCount is the list size.
     */
    class FragAdapter(fm: FragmentManager, private val fragments: List<Fragment>?) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments!![position]
        }

        override fun getCount(): Int {
            return fragments!!.size
        }
    }

    companion object {
        private const val POINT_LENGTH = 3
    }

}
