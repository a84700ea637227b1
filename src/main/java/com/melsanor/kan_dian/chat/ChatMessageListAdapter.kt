/*
 * Changes how the UI kit's message list rows look and behave after the base adapter has bound
 * them. On each bind the superclass fills the holder first. This adapter then colours the read
 * receipt and crop-fills both avatars. Finally it branches on the holder type: text rows from
 * senders whose ID starts with "t" get their first link made clickable, file rows get open or
 * download click handlers, and tips rows get their text rebuilt from revoke status and group tips
 * data. Private kit views are reached by reflection, so these steps depend on the kit's field
 * names.
 */
package com.melsanor.kan_dian.chat

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melsanor.kan_dian.R
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMGroupTipsElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.component.gatherimage.SynthesizedImageView
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageContentHolder
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageFileHolder
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTipsHolder
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * Both callbacks are optional and may be replaced at any time. While one is null, the matching
 * event (a link click, or a data-source change) is dropped without error.
 */
class ChatMessageListAdapter(
    var textContentViewClickListener: ((String) -> Unit)? = null,
    var notifyNewMessageEventList: (() -> Unit)? = null
) : MessageListAdapter() {
    /**
     * The callback runs after the base handling returns. It fires for every change type and value,
     * with no filtering.
     */
    override fun notifyDataSourceChanged(type: Int, value: Int) {
        super.notifyDataSourceChanged(type, value)
        notifyNewMessageEventList?.invoke()
    }

    /**
     * The superclass bind must run first, because every step below reads or overwrites the views
     * it has just filled. A return inside the when block ends the whole bind, which is harmless
     * only because the when is the last statement.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = getItem(position)

        if (holder is MessageContentHolder) {
            holder.run {
                // Peer-read and unread messages get different colours. The colour is set on every
                // bind because recycled holders would otherwise keep the previous item's colour.
                this.isReadText.setTextColor(
                    Color.parseColor(
                        if (item.isPeerRead) "#777777" else "#E9967A"
                    )
                )

                // Avatars are private inside UserIconView, so reach them by reflection to crop-fill them
                val clazz = Class.forName("com.tencent.qcloud.tim.uikit.component.gatherimage.UserIconView")
                // If the kit's UserIconView has no mIconView field, getDeclaredField throws
                // NoSuchFieldException and every content row fails to bind. A field of another
                // type makes the cast throw. Both the left and right icons are set, whichever side
                // the message is on.
                val field = clazz.getDeclaredField("mIconView")
                field.isAccessible = true
                (field[rightUserIcon] as SynthesizedImageView).also { imageView ->
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
                (field[leftUserIcon] as SynthesizedImageView).also { imageView ->
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }

        when (holder) {
            is MessageTextHolder -> {
                val fromUser = getItem(position).fromUser
                // Only senders whose fromUser starts with "t" get link handling. All other text
                // rows keep the base text as bound.
                if (!fromUser.startsWith("t")) {
                    return
                }
                // The code expects the layout frame, then a ViewGroup, then a TextView at index 0.
                // Any other view shape leaves the text untouched.
                if (holder.msgContentFrame.childCount == 0) {
                    return
                }
                val childAt = holder.msgContentFrame.getChildAt(0)
                if (childAt is ViewGroup) {
                    if (childAt.childCount == 0) {
                        return
                    }
                    val child = childAt.getChildAt(0)
                    if (child is TextView) {
                        val text = child.text
                        if (text != null) {
                            // Turn the first http/www link in the text into a clickable span
                            val start = if (text.contains("http")) {
                                text.indexOf("http")
                            } else if (text.contains("www")) {
                                text.indexOf("www")
                            } else {
                                -1
                            }
                            if (start < 0) {
                                Log.i("${text.javaClass}", "$text no find 'www' or 'http'")
                                return
                            }
                            var end = text.length
                            for (i in start until text.length) {
                                if (text[i] == ' ' || text[i] > 127.toChar()) {
                                    end = i
                                    break
                                }
                            }
                            // The captured string s is what a click delivers, so later edits to
                            // the TextView do not change the target.
                            val s = text.subSequence(start, end).toString()
                            val string = SpannableString(text)
                            // The span covers [start, end) of a new SpannableString built from the
                            // current text, which then replaces the TextView's text.
                            string.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    textContentViewClickListener?.invoke(if (s.startsWith("www")) "http://$s" else s)
                                }

                                // Forcing underline and colour overrides the default link colour
                                // that super.updateDrawState applies.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = true
                                    ds.color = Color.parseColor("#ff000000")
                                }
                            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            child.text = string
                            // Without LinkMovementMethod the TextView does not route touches to
                            // ClickableSpan, so the link would be drawn but not clickable.
                            child.movementMethod = LinkMovementMethod.getInstance()
                        }
                    }
                }
            }
            is MessageFileHolder -> {
                // The default handler opens item.dataPath and passes the extension after the last
                // dot. For example, "report.final.pdf" gives ".pdf", and "README" gives null.
                holder.msgContentFrame.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        OpenFileUtils.openFileUserThirdApp(
                            holder.itemView.context,
                            item.dataPath,
                            item?.timMessage?.fileElem?.fileName?.let {
                                val dotIndex = it.indexOfLast { c -> c == '.' }
                                if (dotIndex >= 0) it.substring(dotIndex) else null
                            })
                    }
                })
                // A view keeps only one click listener, so for files not yet downloaded this
                // replaces the open handler set just above.
                if (item.status == MessageInfo.MSG_STATUS_UN_DOWNLOAD) {
                    holder.msgContentFrame.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // The status is changed to downloading and the progress and label are
                            // shown before the request starts, so a rebind during the download
                            // reflects that state.
                            item.status = MessageInfo.MSG_STATUS_DOWNLOADING
                            val sendingProgress = holder.sendingProgress
                            sendingProgress.visibility = View.VISIBLE
                            val textView = holder.itemView.findViewById<TextView>(R.id.file_status_tv)
                            textView.text = "下载中..."
                            // The file is written to item.dataPath. The callbacks capture this
                            // holder and textView as they were at click time.
                            item.timMessage.fileElem.downloadFile(
                                item.dataPath,
                                object : V2TIMDownloadCallback {
                                    override fun onSuccess() {
                                        item.dataPath = item.dataPath
                                        item.status = MessageInfo.MSG_STATUS_DOWNLOADED
                                        // While the download runs, the holder may be recycled for
                                        // another row. If its position is NO_POSITION or it now
                                        // shows a different item (identity check), the view is
                                        // left alone. The item status has already been updated, so
                                        // the next bind still sees it.
                                        val boundPosition = holder.adapterPosition
                                        if (boundPosition == RecyclerView.NO_POSITION || getItem(boundPosition) !== item) {
                                            return
                                        }
                                        textView.setText(R.string.downloaded)
                                        val sendingProgress = holder.sendingProgress
                                        sendingProgress.visibility = View.GONE
                                        // After a successful download, the click opens the file,
                                        // matching the default handler above.
                                        holder.msgContentFrame.setOnClickListener(object :
                                            View.OnClickListener {
                                            override fun onClick(view: View?) {
                                                OpenFileUtils.openFileUserThirdApp(
                                                    holder.itemView.context,
                                                    item.dataPath,
                                                    item?.timMessage?.fileElem?.fileName?.let {
                                                        val dotIndex = it.indexOfLast { c -> c == '.' }
                                                        if (dotIndex >= 0) it.substring(dotIndex) else null
                                                    })
                                            }
                                        })
                                    }

                                    override fun onError(code: Int, desc: String?) {
                                        // Resetting the status lets the next bind offer the
                                        // download again.
                                        item.status = MessageInfo.MSG_STATUS_UN_DOWNLOAD
                                        val boundPosition = holder.adapterPosition
                                        if (boundPosition == RecyclerView.NO_POSITION || getItem(boundPosition) !== item) {
                                            return
                                        }
                                        textView.text = "未下载"
                                        val sendingProgress = holder.sendingProgress
                                        sendingProgress.visibility = View.GONE
                                    }

                                    override fun onProgress(progressInfo: V2TIMElem.V2ProgressInfo?) {

                                    }
                                })
                        }
                    })
                }
            }
            is MessageTipsHolder -> {
                // Inside with, bare names such as status, isSelf, isGroup and timMessage refer to
                // this item.
                with(getItem(position)) {
                    Log.i(
                        "tipsMessage",
                        "$msgType | $fromUser | $extra | ${this.timMessage.nickName} | ${this.timMessage.sender}"
                    )
                    // getDeclaredField searches only the fields declared on the holder's runtime
                    // class, so mChatTipsTv must be declared directly there and not inherited.
                    val field = holder.javaClass.getDeclaredField("mChatTipsTv")
                    field.isAccessible = true
                    (field[holder] as TextView).also {
                        // For revoked messages there are three texts: your own revoke, a group
                        // revoke prefixed with the sender's nickname, and a generic one. When
                        // groupTipsElem is present, the assignment further down overwrites this
                        // text.
                        if (status == MessageInfo.MSG_STATUS_REVOKE) {
                            if (isSelf) {
                                it.text = TUIKit.getAppContext().getString(R.string.revoke_tips_you)
                            } else if (isGroup) {
                                it.text = timMessage.nickName + (TUIKit.getAppContext().getString(R.string.revoke_tips))
                            } else {
                                it.text = TUIKit.getAppContext().getString(R.string.revoke_tips_other)
                            }
                        }
                        // When there are no group tips, the revoke text or the base text stays as
                        // it is.
                        val groupTipsElem = this.timMessage.groupTipsElem
                        groupTipsElem?.run {
                            val tipsType = type
                            var tipsText: String? = ""
                            var nickName: String? = ""
                            val memberList = groupTipsElem.memberList
                            // Names are joined with a full-width comma, and the etc string is used
                            // past two names. With A, B, C, D the result is "A，B" plus etc. With
                            // exactly A, B, C the result is "A，B，C".
                            if (memberList.size > 0) {
                                for (i in memberList.indices) {
                                    val info: V2TIMGroupMemberInfo = memberList[i]
                                    if (i == 0) {
                                        nickName += info.nickName
                                    } else if (i == 2 && memberList.size > 3) {
                                        nickName += holder.itemView.context.getString(R.string.etc)
                                        break
                                    } else {
                                        nickName += "，" + info.nickName
                                    }
                                }
                            } else {
                                // With an empty member list, the operator's nickname is used
                                // instead.
                                val info: V2TIMGroupMemberInfo = groupTipsElem.opMember
                                nickName = info.nickName
                            }
                            // These are separate if checks, so each matching type appends its own
                            // phrase to the names built above.
                            if (tipsType == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_JOIN) {
                                nickName += holder.itemView.context.getString(R.string.join_group)
                            }
                            if (tipsType == 2) {
                                nickName += holder.itemView.context.getString(R.string.invite_joined_group)
                            }
                            if (tipsType == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_QUIT) {
                                nickName += holder.itemView.context.getString(R.string.quit_group)
                            }
                            if (tipsType == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_KICKED) {
                                nickName += holder.itemView.context.getString(R.string.kick_group_tip)
                            }
                            if (tipsType == 5) {
                                nickName += holder.itemView.context.getString(R.string.be_group_manager)
                            }
                            if (tipsType == 6) {
                                nickName += holder.itemView.context.getString(R.string.cancle_group_manager)
                            }
                            if (tipsType == 7) {
                                // Type 7 discards the member names and starts from
                                // "administrator". Each change is then appended in list order. For
                                // example, a name change to X followed by an avatar change gives
                                // "administrator", then modify_group_name_is, then "X" in quotes,
                                // then modify_group_avatar.
                                val groupChangeInfoList = groupTipsElem.groupChangeInfoList
                                nickName = "administrator"
                                for (i in groupChangeInfoList.indices) {
                                    val info =
                                        groupChangeInfoList[i]
                                    // 1: name, 2: introduction, 3: notice, 4: avatar, 5: owner
                                    nickName = when (info.type) {
                                        1 -> nickName + holder.itemView.context.getString(
                                            R.string.modify_group_name_is
                                        ) + "\"" + info.value + "\""
                                        // This case uses a fixed Chinese phrase, "修改群简介为", in
                                        // place of a string resource.
                                        2 -> "${nickName}修改群简介为\"" + info.value + "\""
                                        3 -> nickName + holder.itemView.context.getString(
                                            R.string.modify_notice
                                        ) + "\"" + info.value + "\""
                                        5 -> nickName + holder.itemView.context.getString(
                                            R.string.move_owner
                                        ) + "\"" + info.value + "\""
                                        4 -> nickName + holder.itemView.context.getString(
                                            R.string.modify_group_avatar
                                        )
                                        else -> nickName
                                    }
                                    if (i < groupChangeInfoList.size - 1) {
                                        nickName += ""
                                    }
                                }
                            }
                            if (tipsType == 8 && groupTipsElem.memberChangeInfoList.size > 0) {
                                val list = groupTipsElem.memberList
                                if (list.isNotEmpty()) {
                                    val v2TIMGroupMemberInfo = list[0]
                                    val userId = v2TIMGroupMemberInfo.userID
                                    if (userId == V2TIMManager.getInstance().loginUser) {

                                    }
                                }
                            } else {
                                // In every case except type 8 with at least one member change, the
                                // text shown is the assembled nickName. In that one case tipsText
                                // stays empty.
                                tipsText = nickName
                            }
                            it.text = tipsText
                        }
                    }
                }
            }
        }
    }

}
