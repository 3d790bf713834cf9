/*
 * Runs a three-tab screen in which a bottom navigation bar drives a ViewPager2 and requests an ad
 * the first time each tab is chosen. Picking a tab shows its page, stores an "ocode" value,
 * records the tab key in tabshowAd, then checks that tab's flag in SpUtils. Because this activity
 * is passed as the ad listener, onAdClose later sets the flag, so that tab shows no more ads. A
 * page callback keeps the checked menu item in step with the visible page.
 */
package com.taltalio.hchjnshde.ui.activity

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cybetro.wifiwnmyfhq3by.kmtmym.sjbq.lib_hlyj_base.utils.BaseModuleSpUtils
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.databinding.ActivityIndexMainAcvityBinding
import com.taltalio.hchjnshde.utils.SpUtils
import com.taltalio.hchjnshde.viewmodel.MainViewmodel
import com.bravanix.ad.mds.IAdView
import com.bravanix.ad.mds.IAdViewListener
import com.bravanix.ad.mds.manager.AdManager
import com.jw.qiliprj.maintab.adapter.ViewPagerAdapter
import com.ok.common.base.BaseVMActivity

//广告-底部tab
class IndexMainAcvity : BaseVMActivity<MainViewmodel, ActivityIndexMainAcvityBinding>(),
    IAdViewListener {

    private var currentTabPosition = -1// 初始为无效位置
    override fun initView(savedInstanceState: Bundle?) {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)

        // With swiping turned off, pages change only through the navigation bar, so every page
        // change goes through the ad check below.
        viewPager.isUserInputEnabled = false
        // 设置 ViewPager2 的适配器，展示每个 Tab 的内容
        viewPager.adapter = ViewPagerAdapter(this)

        // 设置 BottomNavigationView 的点击事件
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    viewPager.setCurrentItem(0)
                    BaseModuleSpUtils.getInstance().putInt("ocode",72)
                    // tabshowAd has to be set before the ad is requested, because onAdClose reads
                    // it to choose which flag to set.
                    tabshowAd = "tab1"
                    showADIfNeeded(0)
                }
                R.id.navigation_network -> {
                    viewPager.setCurrentItem(1)
                    BaseModuleSpUtils.getInstance().putInt("ocode",73)
                    tabshowAd = "tab2"
                    showADIfNeeded(1)
                }
                R.id.navigation_wode -> {
                    viewPager.setCurrentItem(2) // 第三个 tab
                    BaseModuleSpUtils.getInstance().putInt("ocode",74)
                    tabshowAd = "tab3"
                    showADIfNeeded(2)
                }
            }
            // Returning true tells the bar to show the tapped item as selected.
            true
        }

        //  监听 ViewPager2 页面滑动事件，更新底部导航栏的选中状态
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                 // Relies on menu item order matching page order, with indices 0, 1 and 2 on both
                 // sides.
                 bottomNavigationView.menu.getItem(position).isChecked = true
            }
        })
    }

    /**
     * Example: tapping the second tab passes 1. While is_used_tab2 is unset or false, an ad is
     * requested. Once it is true, nothing happens. A position outside 0 to 2 requests nothing.
     */
    private fun showADIfNeeded(tabPosition: Int) {
        val tab1WatchedAd = SpUtils.getInstance().getBoolean("is_used_tab1",false)
        val tab2WatchedAd = SpUtils.getInstance().getBoolean("is_used_tab2",false)
        val tab3WatchedAd = SpUtils.getInstance().getBoolean("is_used_tab3",false)

        if (tabPosition == 0 && !tab1WatchedAd) {
            loadAndShowAd()
        } else if (tabPosition == 1 && !tab2WatchedAd) {
            loadAndShowAd()
        } else if (tabPosition == 2 && !tab3WatchedAd) {
            loadAndShowAd()
        }
    }

    /**
     * The outcome comes back through this activity's IAdViewListener callbacks. The failure
     * callback here does nothing.
     */
    private fun loadAndShowAd() {
        // 请求广告
        AdManager.loadChapin(this, 16, this, object :AdManager.AdLoadListener{
            override fun onAdLoadFailed(ad: IAdView?) {
            }
        })
    }

    override fun initData() {
        super.initData()

    }


    override fun onResume() {
        super.onResume()

    }
    private var tabshowAd: String? = null
    /**
     * Only a closed ad marks the tab. A failed load, no ad or a timeout leaves the flag false, so
     * the ad is tried again on the next selection. A null tabshowAd writes nothing.
     */
    override fun onAdClose(adView: IAdView) {
        when (tabshowAd) {
            "tab1" -> SpUtils.getInstance().putBoolean("is_used_tab1",true)
            "tab2" -> SpUtils.getInstance().putBoolean("is_used_tab2",true)
            "tab3" -> SpUtils.getInstance().putBoolean("is_used_tab3",true)
        }
    }
    override fun onDestroy() {
        super.onDestroy()

    }
    /**
     * These remaining callbacks are empty, so onAdClose is the only one that changes state.
     */
    override fun onLoad(adView: IAdView) {
    }

    override fun onNoAd() {
    }

    override fun onError(msg: String) {
    }

    override fun onSuccess(adView: IAdView) {
    }

    override fun onAdShow(adView: IAdView) {
    }

    override fun onAdClick(adView: IAdView) {
    }

    override fun onSkipped() {
    }

    override fun onLoadError(adView: IAdView) {
    }

    override fun onTrigger(adView: IAdView) {
    }

    override fun onTimeOut() {
    }

}
