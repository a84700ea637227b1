/*
 * Loads data once, only after the activity is created and the fragment is visible to the user,
 * whichever of the two comes last.
 */
package com.melsanor.kan_dian.base

import android.os.Bundle

abstract class KTLazyFragment : KTFragment() {

    private var isDataLoaded = false
    private var isVisibleToUser = false
    private var isViewCreated = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        tryLoadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isViewCreated = true
        tryLoadData()
    }

    protected abstract fun loadData()

    /**
     * Example: visibility true before onActivityCreated does nothing, then onActivityCreated calls
     * loadData; later visibility changes never reload because isDataLoaded is never reset.
     */
    fun tryLoadData() {
        if (isViewCreated && isVisibleToUser && !isDataLoaded) {
            loadData()
            isDataLoaded = true
        }
    }
}
