/*
 * Registers a single IM SDK group listener that forwards selected group events to the rest of the
 * app. Most forwarded events become a local broadcast with action "V2TIMGroupNotify", a "method"
 * extra naming the event, the "groupId" extra and the event payload as Gson JSON, so receivers
 * must register through LocalBroadcastManager and switch on "method". When a group is dismissed or
 * recycled, or the logged-in user is kicked, a GroupRemoveEvent is also posted on the default
 * EventBus. Join refusals and REST custom data go to GroupChatManagerKit, and several callbacks
 * only log or do nothing.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupListener
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog
import org.greenrobot.eventbus.EventBus

class ImKitAddListener {

    companion object {
        private const val TAG = "TUIKit | ImKitAddListener"


        /**
         * The context is captured by every callback and passed to
         * LocalBroadcastManager.getInstance on each event, so it stays referenced for as long as
         * the SDK holds this listener.
         */
        fun initGroupMemberListener(context: Context) {
            V2TIMManager.getInstance().setGroupListener(object : V2TIMGroupListener() {
                override fun onMemberEnter(groupID: String, memberList: List<V2TIMGroupMemberInfo>) {
                    TUIKitLog.i(TAG, "onMemberEnter groupID:$groupID, size:${memberList.size}")

                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onMemberEnter")
                        it.putExtra("groupId", groupID)
                        // The whole entered-member list goes out as one JSON array string, so
                        // receivers parse it with Gson as a list.
                        it.putExtra("member", Gson().toJson(memberList))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                    for (v2TIMGroupMemberInfo in memberList) {
                        val userID = v2TIMGroupMemberInfo.userID ?: continue
                        if (userID == V2TIMManager.getInstance().loginUser) {
                            break
                        }
                    }
                }

                override fun onMemberLeave(groupID: String, member: V2TIMGroupMemberInfo) {
                    TUIKitLog.i(TAG, "onMemberLeave groupID:$groupID, memberID:${member.userID}")
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onMemberLeave")
                        it.putExtra("groupId", groupID)
                        // A leaving member is a single object, so this "member" extra is a JSON
                        // object string rather than the array sent for entering members.
                        it.putExtra("member", Gson().toJson(member))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                }

                override fun onMemberInvited(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
                    // The scan stops at the first invited member who is the logged-in user, so
                    // members listed after that entry are not logged; for the list [A, self, B],
                    // only A is logged.
                    for (v2TIMGroupMemberInfo in memberList) {
                        val userID = v2TIMGroupMemberInfo.userID
                        if (userID != null && userID == V2TIMManager.getInstance().loginUser) {
                            return
                        }
                        TUIKitLog.i(TAG, "onMemberInvited groupID:$groupID, memberID:${v2TIMGroupMemberInfo.userID}")
                    }
                }

                override fun onMemberKicked(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
                    for (v2TIMGroupMemberInfo in memberList) {
                        // Kicked members with a null userID are skipped, and only the logged-in
                        // user being kicked triggers anything; other kicked members are ignored.
                        val userID = v2TIMGroupMemberInfo.userID ?: continue
                        if (userID == V2TIMManager.getInstance().loginUser) {
                            TUIKitLog.i(TAG, "onMemberKicked groupID:$groupID, memberID: $userID")
                            // Subscribers to GroupRemoveEvent get the group ID and drop the group;
                            // the break ensures at most one event per callback even if the user
                            // appears twice.
                            EventBus.getDefault().post(GroupRemoveEvent(groupID))
                            break
                        }
                    }
                }

                override fun onGroupDismissed(groupID: String, opUser: V2TIMGroupMemberInfo) {
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onGroupDismissed")
                        it.putExtra("groupId", groupID)
                        // The operator is sent under "opUser" rather than "member", so receivers
                        // read a different key for dismiss and recycle events.
                        it.putExtra("opUser", Gson().toJson(opUser))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                    // The broadcast is sent first, then GroupRemoveEvent is posted, so both
                    // channels learn that the group is gone.
                    EventBus.getDefault().post(GroupRemoveEvent(groupID))
                }

                override fun onGroupRecycled(groupID: String, opUser: V2TIMGroupMemberInfo) {
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onGroupRecycled")
                        it.putExtra("groupId", groupID)
                        it.putExtra("opUser", Gson().toJson(opUser))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                    // A recycled group is handled exactly like a dismissed one: the same extras
                    // and the same GroupRemoveEvent.
                    EventBus.getDefault().post(GroupRemoveEvent(groupID))
                }

                override fun onReceiveJoinApplication(groupID: String, member: V2TIMGroupMemberInfo, opReason: String) {
                }

                override fun onApplicationProcessed(groupID: String, opUser: V2TIMGroupMemberInfo, isAgreeJoin: Boolean, opReason: String) {
                    // Only refusals reach GroupChatManagerKit; an approved application is only
                    // logged below.
                    if (!isAgreeJoin) {
                        GroupChatManagerKit.getInstance().notifyJoinGroupRefused(groupID)
                    }
                    TUIKitLog.i(TAG, "onApplicationProcessed " + "groupID:" + groupID + " " + isAgreeJoin + " " + opReason + " ")
                }

                override fun onGrantAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
                }

                override fun onRevokeAdministrator(groupID: String, opUser: V2TIMGroupMemberInfo, memberList: List<V2TIMGroupMemberInfo>) {
                }

                override fun onQuitFromGroup(groupID: String) {
                    TUIKitLog.i(TAG, "onQuitFromGroup groupID:$groupID")

                }

                override fun onReceiveRESTCustomData(groupID: String, customData: ByteArray) {
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onReceiveRESTCustomData")
                        it.putExtra("groupId", groupID)
                        // Unlike the other events, the custom data is attached as a raw byte array
                        // extra, not JSON.
                        it.putExtra("customData", customData)
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                    // After the broadcast, the same bytes are also handed to GroupChatManagerKit
                    // for its own system-message handling.
                    GroupChatManagerKit.getInstance().notifyGroupRESTCustomSystemData(groupID, customData)
                }

                override fun onGroupAttributeChanged(groupID: String, groupAttributeMap: MutableMap<String, String>) {
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onGroupAttributeChanged")
                        it.putExtra("groupId", groupID)

                        // The attribute map is serialized as a JSON object string of key/value
                        // pairs.
                        it.putExtra("groupAttributeMap", Gson().toJson(groupAttributeMap))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                }

                override fun onGroupCreated(groupID: String) {
                }

                override fun onMemberInfoChanged(groupID: String, v2TIMGroupMemberChangeInfoList: List<V2TIMGroupMemberChangeInfo>) {
                }

                override fun onGroupInfoChanged(groupID: String, changeInfos: List<V2TIMGroupChangeInfo>) {
                    Intent("V2TIMGroupNotify").let {
                        it.putExtra("method", "V2TIMGroupNotify_onGroupInfoChanged")
                        it.putExtra("groupId", groupID)
                        // The change list is sent as a JSON array, one entry per changed group
                        // field.
                        it.putExtra("changeInfos", Gson().toJson(changeInfos))
                        LocalBroadcastManager.getInstance(context).sendBroadcast(it)
                    }
                }

            })
        }
    }


}
