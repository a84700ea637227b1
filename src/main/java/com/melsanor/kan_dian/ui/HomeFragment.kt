/*
 * Loads the user's purchased entries, picks one and shows the matching child screen inside
 * fl_root. Control runs from initDataAfterView through the getPurchased callback into onSuccess,
 * which picks an entry and hands it to getFragment; the selection dialog, pull-to-refresh and the
 * HomeClick event all re-enter the same path. The two child fragments are cached in fields and
 * swapped by show and hide rather than recreated. Companion fields hold the last chosen title and
 * id, the entry count and a list of type 2 entries, and outlive any single fragment instance.
 */
package com.melsanor.kan_dian.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.kan_dian.KanDianApp
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.Constant
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.base.KTFragment
import com.melsanor.kan_dian.dialog.HomeSkuDialog
import com.melsanor.kan_dian.download.SingleFileBean
import com.melsanor.kan_dian.entity.PurchasedEntity
import com.melsanor.kan_dian.evevt.ClassChage
import com.melsanor.kan_dian.evevt.HomeClick
import com.melsanor.kan_dian.evevt.HomeRefresh
import com.melsanor.kan_dian.evevt.NoClassEvent
import com.melsanor.kan_dian.ui.home.activity.SysMsgActivity
import com.melsanor.kan_dian.ui.home.factory.HomeFactory
import com.melsanor.kan_dian.ui.home.fragment.NewXLKFragment
import com.melsanor.kan_dian.ui.home.fragment.XunLianYingClassFragment
import com.melsanor.kan_dian.ui.home.view.MessageView
import com.melsanor.kan_dian.ui.home.view.MySwipeRefreshLayout
import com.melsanor.kan_dian.ui.im.IMUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : KTFragment() {

    override fun getCreateViewLayoutId(): Int = R.layout.fragment_home_layout

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {}

    override fun initDataAfterView() {
        requestModel.getPurchased(lifecycleSubject, object : SuccessCallbacks<List<PurchasedEntity>>() {
            override fun onSuccess(data: List<PurchasedEntity>?) {
                // ObjectUtils.isNotEmpty is false for both null and an empty list, so either case
                // takes the no-class branch below.
                if (ObjectUtils.isNotEmpty(data)) {
                    // This holds the number of purchased entries, not a count taken from any
                    // conversation.
                    imConversationCount = data!!.size
                    // The selector is offered only when there is a choice; with three entries the
                    // arrow and name are shown and a tap opens the dialog, while a single entry
                    // takes the else branch.
                    if (data.size > 1) {
                        this@HomeFragment.requireView().findViewById<ImageView>(R.id.iv_sku_name).setVisible()
                        this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).setVisible()
                        // Each successful load replaces the previous listener, so the dialog
                        // always lists the entries from the latest response.
                        this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).setOnClickListener {
                            HomeSkuDialog.getInstance(data) {
                                KanDianApp.stuId = it.stuId.toString()
                                this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).text =
                                    it.name.trim()
                                // A manual switch drops the stored last-selected key before the
                                // new entry's screen is shown.
                                SPUtils.getInstance().remove(Constant.xiliekeLastSelected)
                                getFragment(it)
                            }.show(childFragmentManager, null)
                        }

                    } else {
                        // With one entry the name stays as a plain label: the arrow is hidden and
                        // the click listener is cleared.
                        this@HomeFragment.requireView().findViewById<ImageView>(R.id.iv_sku_name).setGone()
                        this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).setOnClickListener(null)
                    }
                    // Prefer the first selected entry, otherwise fall back to the first one
                    val first: PurchasedEntity =
                        data.filter { it.selected }.run { if (isNotEmpty()) this[0] else data[0] }
                    // For entries A (not selected), B (selected) and C (selected) this picks B; if
                    // none is selected it falls back to A.
                    KanDianApp.stuId = first.stuId.toString()
                    getFragment(first)
                    stuid = first.stuId
                    this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).text = first.name.trim()

                    // The list is rebuilt on every successful load and keeps only type 2 entries;
                    // for entries of types 1, 2 and 2 it ends with two beans, each holding that
                    // entry's name and stuId.
                    repositories.clear()
                    data.filter { it.type == 2 }.forEach {
                        var repository = SingleFileBean()
                        repository.className = it.name
                        repository.classId = it.stuId
                        repositories.add(
                            repository
                        )
                    }
                } else {
                    EventBusHelper.post(NoClassEvent())
                    this@HomeFragment.requireView().findViewById<ImageView>(R.id.iv_sku_name).setGone()
                    this@HomeFragment.requireView().findViewById<MessageView>(R.id.rl_message).setState(true)
                    this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name).setGone()
                    // replace removes every fragment in fl_root, so afterwards the cached child
                    // fragments report isAdded as false and are added again by getFragment on a
                    // later non-empty response.
                    childFragmentManager.beginTransaction().replace(R.id.fl_root, HomeFactory.createFragment(0))
                        .commitAllowingStateLoss()
                    this@HomeFragment.requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view).isRefreshing = false
                }
            }

            // Builds one transaction that shows the screen for the entry's type and hides the
            // other one. A type other than 1 or 2 still sets the icon, posts ClassChage and sets
            // title, but commits an empty transaction and leaves the current child visible.
            fun getFragment(it: PurchasedEntity) {
                val transaction = childFragmentManager.beginTransaction()
                this@HomeFragment.requireView().findViewById<ImageView>(R.id.iv_sku_name).setImageResource(
                    if (it.type == 1)
                        R.mipmap.ic_xlk_name_white
                    else
                        R.mipmap.ic_xlk_name
                )
                // Posted before the transaction below is committed.
                EventBusHelper.post(ClassChage(it.type, it.stuId))
                title = it.name
                when (it.type) {
                    1 -> {
                        this@HomeFragment.requireView().findViewById<MessageView>(R.id.rl_message).setState(false)
                        this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name)
                            .setTextColor(CommonUtils.getColor(R.color.white))
                        // The entry's id, not its stuId, is handed over through this static field
                        // before the child is shown or refreshed.
                        XunLianYingClassFragment.S = it.id.toString()
                        // Created once and reused for every later type 1 selection.
                        if (xunLianYingClassFragment == null)
                            xunLianYingClassFragment =
                                XunLianYingClassFragment()
                        // Adding an instance that is already added throws IllegalStateException,
                        // so it is added only on first use or after a replace removed it.
                        if (xunLianYingClassFragment?.isAdded != true)
                            xunLianYingClassFragment?.let { it1 -> transaction.add(R.id.fl_root, it1) }
                        xunLianYingClassFragment?.let { it1 -> transaction.show(it1) }
                        if (null != newXLKFragment) {
                            if (newXLKFragment?.isAdded == true) {
                                newXLKFragment?.let { it1 ->
                                    transaction.hide(
                                        it1
                                    )
                                }
                            }
                        }
                        // Runs on every type 1 selection, before the transaction below is
                        // committed.
                        xunLianYingClassFragment?.initDataAfterView()
                    }

                    2 -> {
                        this@HomeFragment.requireView().findViewById<MessageView>(R.id.rl_message).setState(true)
                        IMUtils.IMTitle = it.name
                        this@HomeFragment.requireView().findViewById<TextView>(R.id.tv_sku_name)
                            .setTextColor(CommonUtils.getColor(R.color.cl_333333))

                        if (newXLKFragment == null)
                            // The stuId is set at creation here and assigned again a few lines
                            // down for a reused instance.
                            newXLKFragment =
                                NewXLKFragment()
                                    .also { f -> f.stuid = it.stuId.toString() }
                        if (newXLKFragment?.isAdded != true)
                            newXLKFragment?.let { it1 -> transaction.add(R.id.fl_root, it1) }
                        newXLKFragment?.let { it1 -> transaction.show(it1) }
                        // Assigned on every type 2 selection, so a cached fragment picks up the
                        // newly chosen entry, for example switching from stuId 5 to 7 leaves it
                        // with "7".
                        newXLKFragment?.stuid = it.stuId.toString()
                        if (null != xunLianYingClassFragment) {
                            if (xunLianYingClassFragment?.isAdded == true) {
                                xunLianYingClassFragment?.let { it1 -> transaction.hide(it1) }
                            }
                        }
                    }

                }
                // commitAllowingStateLoss lets the swap go through even when the response arrives
                // after the fragment's state was saved; such a change is not kept if the state is
                // restored.
                transaction.commitAllowingStateLoss()
                // The spinner is stopped here and in the empty-response branch.
                this@HomeFragment.requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view).isRefreshing = false
            }
        })
    }

    override fun initListener() {
        // Tapping the message view calls readMsg on it, then opens SysMsgActivity.
        setOnClick(this@HomeFragment.requireView().findViewById<MessageView>(R.id.rl_message)) {
            this@HomeFragment.requireView().findViewById<MessageView>(R.id.rl_message).readMsg()
            startActivity(SysMsgActivity::class.java)
        }
        // Pull-to-refresh repeats the whole purchased-list request and selection.
        this@HomeFragment.requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view).setRefreshListener({
            initDataAfterView()
        })
    }

    /**
     * Cached child for type 2 entries; kept across selections and shown or hidden rather than
     * replaced.
     */
    var newXLKFragment: NewXLKFragment? = null

    /**
     * Cached child for type 1 entries, handled the same way.
     */
    var xunLianYingClassFragment: XunLianYingClassFragment? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeClick(home: HomeClick) {
        // A HomeClick event reloads exactly as a pull-to-refresh does.
        initDataAfterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeRefresh(home: HomeRefresh) {
        // Lets other code start or stop the spinner by posting HomeRefresh with the wanted state.
        this@HomeFragment.requireView().findViewById<MySwipeRefreshLayout>(R.id.srl_view).isRefreshing = home.boolean
    }


    /**
     * Static state shared by every HomeFragment instance and kept after the view is destroyed;
     * onSuccess and getFragment overwrite it on each load.
     */
    companion object{
        var title: String = ""
        var repositories: MutableList<SingleFileBean> = mutableListOf()
        /**
         * Set only when onSuccess picks the initial entry; a pick made in the dialog does not
         * change it.
         */
        var stuid=0
        var imConversationCount=0
    }

}
