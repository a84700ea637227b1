/*
 * Shows a tabbed message screen where a radio group of three tabs and a ViewPager of child
 * fragments are kept on the same index. The view model is created in onCreate before onCreateView
 * binds it, and its two events drive the screen. One installs the pager adapter over the view
 * model's fragment list and picks the starting tab. The other opens a conversation only while the
 * IM SDK reports a logged-in state. After the view is built, loadData asks the view model for IM
 * configuration when logged out, or for fresh group, conversation and teacher lists otherwise.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.helper.LoginOutEntity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.databinding.FragmentMessageBinding
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

class MessageFragment : Fragment() {


    companion object {
        @JvmStatic
        fun newInstance() = MessageFragment()
    }

    private var dataBinding: FragmentMessageBinding? = null
    private var viewModel: MessageViewModel? = null
    private var enterSystemMessageActListener: (() -> Unit)? = null

    /**
     * Calling with no argument clears the callback, since the default is null.
     */
    fun setEnterSystemMessageActListener(listener: (() -> Unit)? = null) {
        enterSystemMessageActListener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callbacks only log child fragment lifecycle changes; passing true also covers
        // fragments nested inside the children.
        childFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                    super.onFragmentStarted(fm, f)
                    Log.i(this@MessageFragment.javaClass.simpleName, "onFragmentStarted >>> ${f.javaClass.name}")
                }

                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentResumed(fm, f)
                    Log.i(this@MessageFragment.javaClass.simpleName, "onFragmentResumed >>> ${f.javaClass.name}")
                }

                override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
                    super.onFragmentPaused(fm, f)
                    Log.i(this@MessageFragment.javaClass.simpleName, "onFragmentPaused >>> ${f.javaClass.name}")
                }

                override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
                    super.onFragmentStopped(fm, f)
                    Log.i(this@MessageFragment.javaClass.simpleName, "onFragmentStopped >>> ${f.javaClass.name}")
                }

                override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                    super.onFragmentDestroyed(fm, f)
                    Log.i(this@MessageFragment.javaClass.simpleName, "onFragmentDestroyed >>> ${f.javaClass.name}")
                }
            }, true
        )
        viewModel = ViewModelProvider(this).get(MessageViewModel::class.java)
        // Any status other than logged in, including a login still in progress, shows the expiry
        // toast and posts a LoginOutEntity instead of opening the chat.
        viewModel?.enterConversationActEvent?.observe(this, Observer {
            when(V2TIMManager.getInstance().loginStatus) {
                V2TIMManager.V2TIM_STATUS_LOGINED -> {
                    enterChatAct(requireContext(), it, viewModel?.userRole ?: -1)
                }
                else -> {
                    ToastUtil.toastShortMessage("登录过期，请重新登录")
                    EventBusHelper.post(LoginOutEntity())
                }
            }
        })
        viewModel?.initParentFragmentsEvent?.observe(this, Observer {
            // requireView below throws unless the view exists, so this event must arrive after
            // onCreateView.
            dataBinding?.mViewPagerConversationList?.apply {
                // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page's fragment is
                // resumed; the others stay started.
                adapter = object : FragmentStatePagerAdapter(
                    childFragmentManager,
                    FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
                ) {
                    override fun getItem(position: Int): Fragment {
                        // getCount reports 0 when the list is missing, so the pager asks for no
                        // item and this throw is not reached in that case.
                        return viewModel?.contentFragments?.get(position) ?: throw NullPointerException()
                    }

                    override fun getCount(): Int = viewModel?.contentFragments?.size ?: 0
                }
            }

            // Index to tab mapping: 0 is the teacher list, 1 the group list, 2 the notice tab, and
            // anything else the group tab. Checking a tab also moves the pager through the
            // listener set in onViewCreated.
            requireView().findViewById<RadioGroup>(R.id.mRgMessageTabs).check(
                when(it){
                    0 ->{
                        R.id.mRbTeacherList
                    }
                    1 ->{
                        R.id.mRbGroupList
                    }
                    2 ->{
                        R.id.mRbNotice
                    }
                    else ->{
                        R.id.mRbGroupList
                    }
                }
            )

            // Sets the page again from the raw index because the tab fallback can differ. For 5,
            // the tab listener first moves to page 1, then this asks for 5, which ViewPager clamps
            // to its last page.
            dataBinding?.mViewPagerConversationList?.let { pager ->
                pager.currentItem = it
            }

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = FragmentMessageBinding.inflate(inflater, container, false)
        dataBinding?.viewModel = viewModel
        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This maps tabs back to pages as the reverse of onPageSelected, except that an unknown id
        // goes to page 0 while an unknown page selects the group tab.
        dataBinding?.mRgMessageTabs?.apply {
            setOnCheckedChangeListener { group, checkedId ->
                requireView().findViewById<ViewPager>(R.id.mViewPagerConversationList).currentItem = when(checkedId){
                    R.id.mRbTeacherList ->{
                        0
                    }
                    R.id.mRbGroupList ->{
                        1
                    }
                    R.id.mRbNotice ->{
                        2
                    }
                    else ->{
                        0
                    }
                }
            }
        }
        // Triggers the listener to request page 1. Until the adapter is set the pager ignores it,
        // so in that case the starting page comes from initParentFragmentsEvent.
        dataBinding?.mRgMessageTabs?.check(R.id.mRbGroupList)

        dataBinding?.mViewPagerConversationList?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // This and the tab listener call each other, but the loop ends because re-checking the
            // checked tab and re-selecting the current page do nothing.
            override fun onPageSelected(position: Int) {
                requireView().findViewById<RadioGroup>(R.id.mRgMessageTabs).check(
                    when(position){
                        0 ->{
                            R.id.mRbTeacherList
                        }
                        1 ->{
                            R.id.mRbGroupList
                        }
                        2 ->{
                            R.id.mRbNotice
                        }
                        else ->{
                            R.id.mRbGroupList
                        }
                    }
                )
            }

        })

        loadData()
    }

    /**
     * Only the logged-out status requests IM configuration; any other status, including logging
     * in, refreshes the lists directly.
     */
    private fun loadData() {
        //判断是否已经登录腾讯，如果已经登录过了，只需要更新数据即可，否则需要重新登录
        when(V2TIMManager.getInstance().loginStatus){
            V2TIMManager.V2TIM_STATUS_LOGOUT ->{
                viewModel?.requestImConfigEntity()
            }
            else ->{
                viewModel?.requestGroupListAndConversationList()
                viewModel?.requestTeachersListAndSku()
            }
        }
    }


    class NotifyNewMessageIconEvent(val showOrHide: Boolean)
}
