/*
 * Drives a messaging screen built on the Tencent IM SDK. requestImConfigEntity must run first: it
 * stores the role, sets the tab names and fragments, logs into IM, and only a successful login
 * starts a poll every NewMessageRefreshTimer milliseconds. For role 1, each tick fills
 * teacherListObservable with C2C conversations plus user profiles, and fills groupListObservable
 * with joined groups plus their conversations. Other roles fill joinGroupListObservable and a
 * time-sorted conversationListObservable. Each refresh recomputes unread state and posts
 * MainNoReadEvent on EventBus. Notices are paged through the isNoticeRefresh flag, and Rx chains
 * live in compositeDisposable until onCleared.
 */
package com.melsanor.kan_dian.chat

import android.app.Application
import android.util.Log
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableBoolean
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.GroupListEntity
import com.melsanor.kan_dian.entity.ImConfigEntity
import com.melsanor.kan_dian.entity.Notice
import com.melsanor.kan_dian.entity.NoticeDetailsEntity
import com.melsanor.kan_dian.entity.NoticeInfo
import com.melsanor.kan_dian.entity.NoticeListEntity
import com.melsanor.kan_dian.entity.TeacherListEntity
import com.melsanor.kan_dian.evevt.MainNoReadEvent
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class MessageViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Resolved from the runtime class, so a subclass would log under its own simple name.
     */
    internal val TAG = this::class.java.simpleName

    /**
     * Filled only by requestTeachersListAndSku, which runs on polling ticks when userRole is 1.
     */
    val teacherListObservable = ObservableArrayList<TeacherListEntity>()
    /**
     * Replaced on each completed requestGroupListAndConversationList chain; it keeps its old
     * contents when a query fails or returns no groups.
     */
    val groupListObservable = ObservableArrayList<GroupListEntity>()
    /**
     * Filled by requestGroupList, which runs for every role other than 1.
     */
    val joinGroupListObservable = ObservableArrayList<V2TIMGroupInfo>()
    /**
     * Populated once in requestImConfigEntity; the isEmpty guard there keeps repeated config
     * responses from adding a second set of pages.
     */
    val contentFragments: MutableList<Fragment> = mutableListOf()

    val enterConversationActEvent = SingleLiveEvent<ChatInfo>()

    val noticeListObservable = ObservableArrayList<Notice>()
    val noticeDetailsEvent = SingleLiveEvent<NoticeInfo>()
    val groupItemRefreshEvent = SingleLiveEvent<Int>()

    val groupItemRefreshEvent1 = SingleLiveEvent<Int>()

    val groupItemRefreshEvent2 = SingleLiveEvent<Int>()


    /**
     * Becomes true only when the server reports hasMore == 1; it also becomes false when the
     * response is null.
     */
    val noticeListHasMoreObservable = ObservableBoolean(false)
    /**
     * Set to false when a notice request starts and back to true on success, error or exception,
     * so every request ends with a false-to-true change.
     */
    val closeSmartRefreshObservable = ObservableBoolean()

    val teacherItemRefreshEvent = SingleLiveEvent<Int>()
    val teacherItemRefreshEvent2 = SingleLiveEvent<Int>()

    /**
     * Carries 1 for role 1 and 0 for every other role, and is sent after contentFragments has been
     * filled.
     */
    val initParentFragmentsEvent = SingleLiveEvent<Int>()
    /**
     * Ordered newest-first by last message timestamp, as sorted in requestConversationList.
     */
    val conversationListObservable = ObservableArrayList<V2TIMConversation>()

    /**
     * Stays -1 until a config response arrives; while it is -1, polling ticks and removeGroup take
     * the non-role-1 branch.
     */
    var userRole = -1

    val tabsNameObservableList = ObservableArrayList<String>()


    private val compositeDisposable = CompositeDisposable()
    /**
     * When true, the request sends no lastId and a success replaces the list. When false, it pages
     * from the last loaded notice and appends.
     */
    private var isNoticeRefresh = true


    /**
     * Shared by the two role-1 queries. Each query resets only its own flag and then posts the OR
     * of both. For example, if groups come back all read while friends last showed unread, the
     * event still carries true.
     */
    internal var isHasFriendsNewMessage = false
    internal var isHasGroupNewMessage = false

    /**
     * Replaces the list's contents with each emission (the whole list, rather than a diff) and
     * leaves compositeDisposable once the stream ends, so a poll's subscription goes with it.
     */
    private fun <T> refill(list: ObservableArrayList<T>) = object : DisposableObserver<List<T>>() {
        override fun onNext(t: List<T>) {
            list.clear()
            list.addAll(t)
        }

        override fun onError(e: Throwable) {
            // The list is not touched on error, so the previous contents stay on screen.
            compositeDisposable.remove(this)
        }

        override fun onComplete() {
            compositeDisposable.remove(this)
        }
    }

    override fun onCleared() {
        // clear disposes the polling interval and any in-flight chains, while the container stays
        // usable.
        compositeDisposable.clear()
        super.onCleared()
    }

    /**
     * 登录成功后轮询的方式每隔10秒刷新一次群列表,以便获取到群最后一条消息别信息
     */
    fun addAutoRefreshGroupList() {
        // The initial delay of 0 makes the first refresh happen at once; later ticks follow every
        // 10000 ms. interval emits on RxJava's computation scheduler, so observeOn moves the SDK
        // calls onto the main thread.
        compositeDisposable.add(
            Observable.interval(0, NewMessageRefreshTimer.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // userRole is read on every tick, so the branch follows the latest config.
                    if (userRole == 1){
                        // These are two independent chains, each added to compositeDisposable;
                        // refill removes each one when it ends.
                        requestTeachersListAndSku()
                        requestGroupListAndConversationList()
                    }else{
                        // requestGroupList has its own login check, but requestConversationList
                        // has none.
                        requestGroupList()
                        requestConversationList()
                    }
                })
    }

    /**
     * 请求通知
     */
    private fun requestNoticeData() {
        // Reset first so the observer sees a change to true when this request ends.
        closeSmartRefreshObservable.set(false)
        // Paging falls back to null on an empty list. A load-more then fetches the first page and
        // appends it to the empty list.
        val lastId = if (noticeListObservable.isNotEmpty() && !isNoticeRefresh) {
            // This is the id of the last loaded notice. With 10 loaded, it reads index 9.
            noticeListObservable[noticeListObservable.size - 1].noticeId
        } else {
            null
        }
        val requestModel = RequestModel()
        // A fresh subject is created for each request and is not kept by the view model.
        val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()
        // Requests pages of 10 notices.
        requestModel.requestNoticeList(
            lastId, 10,
            lifecycleSubject,
            object : SuccessCallbacks<NoticeListEntity>() {
                override fun onSuccess(data: NoticeListEntity?) {
                    // Clearing waits for success, so during a refresh the old notices stay
                    // visible, and they remain after a failure.
                    if (isNoticeRefresh) {
                        noticeListObservable.clear()
                    }
                    if (data?.noticeList != null) {
                        noticeListObservable.addAll(data.noticeList!!)
                    }
                    noticeListHasMoreObservable.set(data?.hasMore == 1)
                    closeSmartRefreshObservable.set(true)
                }

                // Both failure paths still close the refresh indicator; the notice list is left as
                // it was.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    closeSmartRefreshObservable.set(true)
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    closeSmartRefreshObservable.set(true)
                }
            })
    }

    /**
     * 下拉刷新
     */
    fun noticeRefresh() {
        isNoticeRefresh = true
        requestNoticeData()
    }

    /**
     * 加载更多
     */
    fun noticeLoadMore() {
        isNoticeRefresh = false
        requestNoticeData()
    }


    /**
     * 登录im,班主任id
     */
    fun requestImConfigEntity() {
        val requestModel = RequestModel()
        val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()
        requestModel.requestImConfig(lifecycleSubject,
            object : SuccessCallbacks<ImConfigEntity>() {
                override fun onSuccess(data: ImConfigEntity?) {
                    // A null config does nothing: no tabs, no fragments, no login and no polling.
                    data?.let {
                        // Set before the tabs and login, so the first polling tick, which needs a
                        // successful login, already sees the role.
                        userRole = data.role
                        if (data.role == 1) {//班主任
                            tabsNameObservableList.clear()
                            tabsNameObservableList.addAll(mutableListOf("班主任", "班级群", "公告"))
                            if (contentFragments.isEmpty()) {
                                contentFragments.addAll(
                                    arrayListOf(
                                        TeacherListFragment.newInstance(),
                                        GroupConversationListFragment.newInstance(),
                                        MessageNoticeFragment.newInstance()
                                    )
                                )
                            }
                            // Sent after contentFragments is filled so an observer can build its
                            // pages from that list.
                            initParentFragmentsEvent.value = 1
                        } else {//学生
                            tabsNameObservableList.clear()
                            tabsNameObservableList.addAll(mutableListOf("消息", "班级群", "通讯录"))
                            if (contentFragments.isEmpty()) {
                                contentFragments.addAll(
                                    arrayListOf(
                                        LastMessageFragment.newInstance(),
                                        ImGroupFragment.newInstance(),
                                        AddressBookFragment.newInstance(userRole)
                                    )
                                )
                            }
                            initParentFragmentsEvent.value = 0
                        }
                        // Logs in with the account and signature from the same config response;
                        // this happens after the tab setup for either role.
                        V2TIMManager.getInstance().login(
                            data.imAccount,
                            data.sig,
                            object : V2TIMCallback {
                                override fun onSuccess() {
                                    //im登录成功后 开始轮询刷新群列表
                                    addAutoRefreshGroupList()
                                }

                                // A failed login is only logged: polling never starts and this
                                // code does not retry.
                                override fun onError(code: Int, desc: String) {
                                    Log.i(
                                        this@MessageViewModel::class.java.simpleName,
                                        "login error code = $code message = $desc"
                                    )
                                }
                            })
                    }
                }
            })
    }

    fun removeGroup() {
        // Role 1 rebuilds the merged group list. Other roles reload only the joined groups, not
        // the conversations.
        if (userRole == 1){
            requestGroupListAndConversationList()
        }else{
            requestGroupList()
        }
    }

    /**
     * 查询班主任群
     */
    fun requestGroupListAndConversationList() {
        val v2TIMManager = V2TIMManager.getInstance()
        // Queries run only when the IM SDK reports the logged-in status. Before login
        // completes, polling ticks do nothing here.
        if (v2TIMManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            // Wraps the callback API as an Observable that emits at most one list.
            compositeDisposable.add(Observable.create<List<V2TIMGroupInfo>> { emitter ->
                V2TIMManager.getGroupManager().getJoinedGroupList(object :
                    V2TIMValueCallback<List<V2TIMGroupInfo>> {
                    override fun onSuccess(groupInfoList: List<V2TIMGroupInfo>?) {
                        Log.i("ImStudentInfoActivity", "join group ${Gson().toJson(groupInfoList)}")
                        // A null list completes without an emission, so flatMap produces nothing
                        // and groupListObservable keeps its old contents.
                        if (groupInfoList != null) {
                            emitter.onNext(groupInfoList)
                            emitter.onComplete()
                        } else {
                            emitter.onComplete()
                        }
                    }

                    override fun onError(code: Int, desc: String) {
                        // Ends the chain; refill's onError removes the subscription and leaves the
                        // list as it is.
                        emitter.onError(Exception(desc))
                    }
                })
            }.subscribeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    // Wraps each group in joined-group order; conversation data is attached below.
                    val groupList = mutableListOf<GroupListEntity>()
                    it.forEach { v3TimGroupInfo ->
                        groupList.add(GroupListEntity(groupInfo = v3TimGroupInfo))
                    }
                    Observable.create<List<GroupListEntity>> { observer ->
                        V2TIMManager.getConversationManager().getConversationList(
                            0,
                            100,
                            object : V2TIMValueCallback<V2TIMConversationResult> {
                                override fun onSuccess(result: V2TIMConversationResult?) {
                                    // Reset before scanning so an unread state from the previous
                                    // tick does not carry over.
                                    isHasGroupNewMessage = false
                                    result?.let { result->
                                         result.conversationList?.let {
                                             // With no conversations, no MainNoReadEvent is
                                             // posted, so the badge keeps its last value.
                                             if (it.isNotEmpty()) {
                                                 it.forEach {
                                                     // Only group conversations are matched against
                                                     // joined groups.
                                                     if (it.type != V2TIMConversation.V2TIM_C2C) {//只处理群会话，跳过c2c
                                                         Log.i(
                                                             "ImStudentInfoActivity",
                                                             "join group conversation ${it.showName}}"
                                                         )
                                                         // Scans all groups for each conversation, so the
                                                         // cost grows with groups times conversations.
                                                         groupList.forEachIndexed { index, groupListEntity ->
                                                             if (groupListEntity.groupInfo?.groupID == it.groupID) {
                                                                 groupList[index].conversationInfo = it
                                                                 // Only matched groups are marked; unmatched ones
                                                                 // keep the entity's default flag.
                                                                 groupList[index].msgReadFlag = false
                                                                 if(!isHasGroupNewMessage&&it.unreadCount>0){
                                                                     isHasGroupNewMessage = true
                                                                 }
                                                                 // This label names the innermost forEach, the
                                                                 // conversation loop. It ends the current
                                                                 // conversation's lambda, skips the remaining groups
                                                                 // and moves on to the next conversation.
                                                                 return@forEach //找到对应的会话，退出循环
                                                             }
                                                         }
                                                     }
                                                 }
                                                 // Combines this query's group flag with the friend
                                                 // flag from the latest teachers query.
                                                 EventBus.getDefault().post(MainNoReadEvent(isHasGroupNewMessage || isHasFriendsNewMessage))
                                             }
                                         }
                                    }
                                    // Emitted even when the result is null, in which case the
                                    // groups carry no conversation data.
                                    observer.onNext(groupList)
                                    observer.onComplete()
                                }

                                override fun onError(code: Int, desc: String) {
                                    observer.onError(Exception(desc))
                                }
                            })
                    }
                }
                .subscribeWith(refill(groupListObservable))
            )
        }
    }

    fun requestTeachersListAndSku() {
        val v2TIMManager = V2TIMManager.getInstance()
        // Without an IM login this tick does nothing for the teacher list.
        if (v2TIMManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            compositeDisposable.add(
                Observable.create<List<V2TIMConversation>> { observer ->
                    V2TIMManager.getConversationManager().getConversationList(
                        0,
                        100,
                        object : V2TIMValueCallback<V2TIMConversationResult> {
                            override fun onSuccess(result: V2TIMConversationResult?) {
                                // A null result completes without an emission, so
                                // teacherListObservable is left unchanged.
                                result?.let {
                                    val conversationList = mutableListOf<V2TIMConversation>()
                                    it.conversationList?.let {
                                        it.forEach {
                                            // Keeps only C2C conversations. Their userIDs
                                            // are the ones looked up below.
                                            if (it.type == V2TIMConversation.V2TIM_C2C) {//只处理c2c
                                                conversationList.add(
                                                    it
                                                )
                                            }
                                        }
                                    }
                                    Log.i(TAG, ">>>>>${Gson().toJson(conversationList)}")
                                    observer.onNext(conversationList)
                                }
                                observer.onComplete()
                            }

                            override fun onError(code: Int, desc: String) {
                                // The SDK's code and desc are dropped; the chain ends and refill
                                // leaves the list as it was.
                                observer.onError(Throwable())
                            }
                        })
                }.subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap { conversationList ->
                        Observable.create<List<TeacherListEntity>> { observer ->
                            val userList = mutableListOf<String>()
                            // The user IDs keep the order of the C2C conversations.
                            conversationList.forEach {
                                userList.add(it.userID)
                            }
                            V2TIMManager.getInstance().getUsersInfo(userList,
                                object : V2TIMValueCallback<MutableList<V2TIMUserFullInfo>> {
                                    // Builds one entry per conversation, in conversation order,
                                    // whatever profiles come back.
                                    override fun onSuccess(userInfoList: MutableList<V2TIMUserFullInfo>?) {
                                        val friendList = mutableListOf<TeacherListEntity>()
                                        isHasFriendsNewMessage = false
                                        // A null profile list emits an empty friendList, which
                                        // clears the teacher list, and no event is posted.
                                        userInfoList?.let {
                                            for (i in conversationList.indices) {
                                                val friendInfo = TeacherListEntity()
                                                friendInfo.conversationInfo = conversationList[i]
                                                // If several profiles share a userID, the last one
                                                // found wins; without a match, info stays at its
                                                // default.
                                                for (v3UserInfo in it) {
                                                    if (v3UserInfo.userID == conversationList[i].userID) {
                                                        friendInfo.info = v3UserInfo
                                                    }
                                                }
                                                // Any single conversation with unreadCount above 0
                                                // sets the flag for this tick.
                                                if(!isHasFriendsNewMessage&&conversationList[i].unreadCount>0){
                                                    isHasFriendsNewMessage = true
                                                }
                                                friendList.add(friendInfo)
                                            }
                                            EventBus.getDefault().post(
                                                MainNoReadEvent(
                                                    isHasFriendsNewMessage || isHasGroupNewMessage
                                                )
                                            )

                                        }
                                        observer.onNext(friendList)
                                        observer.onComplete()
                                    }

                                    override fun onError(code: Int, desc: String?) {
                                        // A failed profile lookup completes without an emission,
                                        // so the previous teacher list stays.
                                        observer.onComplete()
                                    }
                                })
                        }
                    }
                    .subscribeWith(refill(teacherListObservable))
            )
        }
    }


    /**
     * Not wrapped in Rx, so onCleared cannot cancel this callback.
     */
    private fun requestGroupList() {
        val v2TIMManager = V2TIMManager.getInstance()
        if (v2TIMManager.loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.getGroupManager().getJoinedGroupList(object :
                V2TIMValueCallback<List<V2TIMGroupInfo>> {
                override fun onSuccess(groupInfoList: List<V2TIMGroupInfo>?) {
                    Log.e(TAG, "getJoinedGroupList success ${Gson().toJson(groupInfoList)}")
                    joinGroupListObservable.clear()
                    // A null result empties the list.
                    joinGroupListObservable.addAll(groupInfoList ?: arrayListOf())
                }

                override fun onError(code: Int, desc: String) {
                    Log.e(TAG, "getJoinedGroupList error $code $desc")
                }
            })
        }
    }


    /**
     * 获取会话列表，按最后一条消息时间倒序
     */
    fun requestConversationList() {
        // Fetches the first 100 conversations from sequence 0, covering both C2C and group chats.
        V2TIMManager.getConversationManager().getConversationList(
            0,
            100,
            object : V2TIMValueCallback<V2TIMConversationResult> {
                override fun onSuccess(result: V2TIMConversationResult?) {
                    result?.let {
                        it.conversationList?.let {
                            // Sorts in descending order; a missing last message counts as 0. For
                            // example, timestamps 5, none, 9 become 9, 5, none.
                            it.sortWith { lhs, rhs ->
                                return@sortWith (rhs.lastMessage?.timestamp ?: 0L).compareTo(
                                    lhs.lastMessage?.timestamp ?: 0L
                                )
                            }
                            conversationListObservable.clear()
                            conversationListObservable.addAll(it)
                            // Counts every conversation with unread messages and ignores the two
                            // shared flags. Any count above 0 posts true.
                            val count = it.count { it.unreadCount > 0 }
                            EventBus.getDefault().post(MainNoReadEvent(count > 0))
                        }
                    }
                }

                // Errors are ignored, so the list and the badge keep their last values.
                override fun onError(code: Int, desc: String) {

                }
            })
    }

    /**
     * 请求消息详情
     * @param noticeId String
     */
    fun requestNoticeDetails(noticeId: String) {
        val requestModel = RequestModel()
        val lifecycleSubject = PublishSubject.create<Lifecycle.Event>()
        requestModel.requestNoticeDetails(
            noticeId,
            lifecycleSubject,
            object : SuccessCallbacks<NoticeDetailsEntity>() {
                override fun onSuccess(data: NoticeDetailsEntity?) {
                    // Both a null response and a missing noticeInfo lead to the toast; only a
                    // present noticeInfo reaches observers.
                    val noticeInfo = data?.noticeInfo
                    if (noticeInfo == null) {
                        ToastUtils.showShort("未查询到通知详情")
                    } else {
                        noticeDetailsEvent.value = noticeInfo
                    }
                }
            })
    }

    companion object {
        /**
         * 1000 * 10 = 10000, used as the polling period in milliseconds, which is 10 seconds.
         */
        const val NewMessageRefreshTimer = 1000 * 10
    }
}
