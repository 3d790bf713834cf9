package com.jw.qiliprj.maintab.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.taltalio.hchjnshde.R
import com.taltalio.hchjnshde.ui.fragment.IndexFragment

/** The three pages of the bottom navigation, in the menu's order: home, network, mine. */
class ViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 3

    override fun createFragment(position: Int): Fragment =
        if (position == 0) IndexFragment() else Fragment(R.layout.layout_empty)
}
