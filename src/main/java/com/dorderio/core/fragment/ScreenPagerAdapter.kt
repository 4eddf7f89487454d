package com.dorderio.core.fragment

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.dorderio.core.base.ActivityFragmentHost

/** Makes the fragment of each of the host's pages and keeps the host's page fragments current. */
@Suppress("DEPRECATION")
open class ScreenPagerAdapter(private val host: ActivityFragmentHost) :
    FragmentPagerAdapter(host.pageFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getCount() = host.getCount()

    override fun getItem(position: Int): Fragment = host.pages[position].create()

    /** Pages are told apart by name, so a refill that moves them finds their fragments again. */
    override fun getItemId(position: Int) = host.pages[position].name.hashCode().toLong()

    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun getPageTitle(position: Int): CharSequence? = host.titles.getOrNull(position)

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { if (it is ScreenFragment) host.fragments.put(position, it) }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        host.fragments.remove(position)
    }
}

typealias PagesAdapter = ScreenPagerAdapter
