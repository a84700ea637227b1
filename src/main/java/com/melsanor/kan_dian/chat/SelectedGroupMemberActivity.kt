/*
 * Pages a group's members from the IM SDK into the inherited member selection list. The list
 * view's private RecyclerView and data list are reached by reflection. loadMoreData requests a
 * page starting at nextSeq. The scroll listener asks for the next page when the list settles at
 * its end. nextSeq, isFirstLoad and isLoading are shared between the listener and the SDK
 * callbacks, so only one request runs at a time.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsanor.kan_dian.R
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity
import java.util.ArrayList

class SelectedGroupMemberActivity : StartGroupMemberSelectActivity() {


    private var groupInfo: GroupInfo? = null

    /**
     * Paging cursor returned by the SDK; a value of 0 stops further loads in the scroll check.
     */
    private var nextSeq: Long = 1

    private var isFirstLoad = true

    /**
     * Starts true so no scroll-triggered load can begin before the first request answers.
     */
    private var isLoading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Unsafe cast: a missing extra makes this throw instead of leaving groupInfo null.
        groupInfo = intent?.extras?.getSerializable("groupInfo") as GroupInfo

        val mContactListView = findViewById<ContactListView>(R.id.group_create_member_list);

        // The list view keeps its RecyclerView private, so it is reached by reflection
        val declaredField = mContactListView::class.java.getDeclaredField("mRv")
        declaredField.isAccessible = true
        val rv = declaredField.get(mContactListView) as RecyclerView

        loadMoreData(mContactListView)

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val visibleItemCount = layoutManager.childCount
                    val totalItemCount = layoutManager.itemCount
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // Example: 10 rows visible, first visible at 40, 50 items in total gives 10 +
                    // 40 >= 50, so a page loads if a cursor remains and no request is pending.
                    if (nextSeq > 0 && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && !isFirstLoad && !isLoading) {
                        isLoading = true
                           loadMoreData(mContactListView,false)
                    }
                }
            }
        })
    }

    fun loadMoreData(mContactListView: ContactListView,isFirst:Boolean = true) {

        val declaredField = mContactListView::class.java.getDeclaredField("mData")
        declaredField.isAccessible = true
        // This is the same list object the view holds, so appending to it changes the view's data
        // in place.
        val mData = declaredField.get(mContactListView) as ArrayList<ContactItemBean>

        V2TIMManager.getGroupManager().getGroupMemberList(
                groupInfo?.id, 0, if (isFirst) 0 else nextSeq, object : V2TIMValueCallback<V2TIMGroupMemberInfoResult> {
            override fun onError(code: Int, desc: String) {

                // Clearing the flag on failure lets the next idle scroll retry.
                isLoading = false

            }

            override fun onSuccess(v2TIMGroupMemberInfoResult: V2TIMGroupMemberInfoResult) {

                isLoading = false

                val tmpList = ArrayList<V2TIMGroupMemberFullInfo>()

                // Stored before the first-load return, so the cursor advances even though that
                // page's members are not added here.
                nextSeq = v2TIMGroupMemberInfoResult.nextSeq

                if (isFirst){
                    isFirstLoad = false
                    return
                }

                //先过滤掉自己
                for (i in 0 until v2TIMGroupMemberInfoResult.memberInfoList.size) {
                    val contactItemBean = v2TIMGroupMemberInfoResult.memberInfoList[i]
                    if (contactItemBean.userID != V2TIMManager.getInstance().loginUser) {
                        tmpList.add(v2TIMGroupMemberInfoResult.memberInfoList[i])
                    }
                }

                for (info in tmpList) {
                    val bean = ContactItemBean()
                    mData.add(bean.covertTIMGroupMemberFullInfo(info))
                }
                // Hands the grown list back so the view shows the appended members.
                mContactListView.setDataSource(mData)

            }

        })


    }


}
