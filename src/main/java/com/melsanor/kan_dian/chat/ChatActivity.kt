/*
 * Runs a one-to-one or group chat screen built on the Tencent IM UI kit. ChatActivity reads a
 * ChatInfo from its launch intent, then sets up the chat layout, title bar, message list and input
 * panel, and wires callbacks for links, avatar taps, mentions and picked media. An auto-answer
 * controller is registered as a chat listener in initView and removed in onDestroy, and FAQ items
 * tapped in it are sent as plain text messages. Group chats load their @-mention list from the
 * conversation and show a banner that jumps to one mention per tap. Results from launched
 * activities come back through onActivityResult, where the request code decides how a message is
 * built and sent.
 */
package com.melsanor.kan_dian.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.Gson
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.base.DActivity
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.comm_core.web.WebViewActivity
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.RequestModel
import com.melsanor.kan_dian.entity.AutoSendMessageResult
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationManager
import com.tencent.imsdk.v2.V2TIMGroupAtInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.base.TUIKitListenerManager
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.component.video.CameraActivity
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.tencent.qcloud.tim.uikit.utils.FileUtil
import com.tencent.qcloud.tim.uikit.utils.PermissionUtils
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.io.Serializable
import java.util.regex.Pattern

/**
 * 聊天界面
 */
class ChatActivity : DActivity() {

    /**
     * Chat panel from activity_chat; every other view and manager in this class is reached through
     * it, so it is assigned first in initView.
     */
    private lateinit var mChatLayout: MyChatLayout
    private lateinit var mTitleBar: TitleBarLayout
    /**
     * Conversation descriptor taken from the "chatInfo" extra; its type (C2C or group) decides
     * which branches run and its at-info list is the banner's state.
     */
    private lateinit var mChatInfo: ChatInfo

    /**
     * Built in initView and added to the kit's chat listeners, then removed in onDestroy so the
     * listener manager drops it when the screen closes.
     */
    private lateinit var chatController: MessageAutoAnswerChatController

    @SuppressLint("CheckResult")
    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // The cast needs a ChatInfo under this key, as enterChatAct supplies; a missing extra
        // makes the cast throw before any view is set up.
        mChatInfo = intent.getSerializableExtra("chatInfo") as ChatInfo
        initView()
        // FAQ taps go through the same sendMessage path as typed text, so they show in the list
        // like any outgoing message.
        chatController = MessageAutoAnswerChatController(this,
            object : MessageAutoAnswerChatController.MessageAutoAnswerChatControllerClickListener {
                override fun onFaqListItemClickListener(faqText: String) {
                    mChatLayout.sendMessage(MessageInfoUtil.buildTextMessage(faqText), false)
                }
            })
        TUIKitListenerManager.getInstance().addChatListener(chatController)

        if (mChatInfo.type == V2TIMConversation.V2TIM_C2C) {
            // Only one-to-one chats make this request; a fresh PublishSubject is passed as the
            // lifecycle source, and the success, error and exception callbacks all ignore their
            // results.
            RequestModel().requestSendMessage(mChatInfo.getId(), PublishSubject.create<Lifecycle.Event>(),
                object : SuccessCallbacks<AutoSendMessageResult>() {
                    override fun onSuccess(data: AutoSendMessageResult?) {

                    }

                    override fun onError(e: Throwable?) {

                    }

                    override fun onException(model: BaseModel<*>?) {

                    }
                })
        }

        KeyboardUtils.registerSoftInputChangedListener(this,
            object : KeyboardUtils.OnSoftInputChangedListener {
                // The chat layout's bottom margin follows the keyboard height, so the input bar
                // stays above the keyboard; a height of 0 when it hides sets the margin back to 0.
                override fun onSoftInputChanged(height: Int) {
                    val layoutParams: ViewGroup.MarginLayoutParams = findViewById<MyChatLayout>(R.id.chat_layout).layoutParams as ConstraintLayout.LayoutParams
                    val bottomMargin = height
                    layoutParams.bottomMargin = bottomMargin
                    findViewById<MyChatLayout>(R.id.chat_layout).layoutParams = layoutParams
                }

            })
    }

    override fun onClick(v: View) {

    }

    override fun getCreateViewLayoutId() = R.layout.activity_chat

    override fun initListener() {

    }

    override fun findView(inflateView: View?, savedInstanceState: Bundle?) {

    }

    override fun initDataAfterView() {

    }

    private fun initView() {
        mChatLayout = findViewById(R.id.chat_layout)
        // -1 is used when no role was passed; the avatar-tap handler compares this role with 1 to
        // decide whether to open student info.
        mChatLayout.userRole = intent.getIntExtra("UserRole", -1)
        //显示未读条数
        RxBindingUtils.setViewClicks(findViewById<TextView>(R.id.mTvUnReadCount), Consumer<Any?> {
            // The jump target is itemCount minus the unread count read from the intent, e.g. 50
            // items and 5 unread scrolls to position 45.
            val intent = this@ChatActivity.intent
            if (intent != null) {
                val unReadCount = intent.getIntExtra("unReadCount", 0)
                val messageLayout = mChatLayout.getMessageLayout()
                if (messageLayout != null) {
                    (messageLayout.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
                }
                // 滚动到第一条未读消息
                mChatLayout.getMessageLayout()
                    .scrollToPosition((mChatLayout.getMessageLayout().getAdapter()?.itemCount ?: 0) - unReadCount)
            }
        })

        // The first callback opens a tapped URL in WebViewActivity; the second, whenever the
        // adapter invokes it, marks the one-to-one conversation as read and ignores the outcome.
        mChatLayout.getMessageLayout().setAdapter(ChatMessageListAdapter({ url ->
            startActivity(
                Intent(
                    this@ChatActivity,
                    WebViewActivity::class.java
                ).putExtra("url", url)
            )
        }, {
            if (mChatInfo.type == V2TIMConversation.V2TIM_C2C) {
                V2TIMManager.getMessageManager()
                    .markC2CMessageAsRead(mChatInfo.id, object : V2TIMCallback {
                        override fun onError(code: Int, desc: String) {

                        }

                        override fun onSuccess() {

                        }

                    })
            }
        }))

        // 初始化聊天面板
        mChatLayout.initDefault()
        // 传入设置的ChatInfo数据
        mChatLayout.setChatInfo(mChatInfo)

        // 获取标题栏并进行自定义设置
        mTitleBar = mChatLayout.getTitleBar()
        mTitleBar.setBackgroundColor(Color.WHITE)
        mTitleBar.setOnLeftClickListener {
            finish()
        }
        // The right-hand group is hidden, so the right click listener set below is attached to
        // views that stay gone.
        mTitleBar.rightGroup.setGone()

        mTitleBar.setLeftIcon(R.drawable.back_close)
        if (mChatInfo.type == V2TIMConversation.V2TIM_C2C) {
            mTitleBar.setOnRightClickListener(ChatRightClickListener)
        }

        val messageLayout: MessageLayout = mChatLayout.getMessageLayout()
        messageLayout.setBackgroundColor(Color.parseColor("#F8F8F8"))

        // 设置聊天界面左边气泡
        messageLayout.setLeftBubble(messageLayout.resources.getDrawable(R.drawable.bg_conversation_left_item, null))
        // 设置聊天界面右边气泡
        messageLayout.setRightBubble(messageLayout.resources.getDrawable(R.drawable.bg_conversation_right_item, null))

        // 修改头像形状
        messageLayout.setAvatarRadius(16)
        messageLayout.setAvatarSize(intArrayOf(32, 32))
        messageLayout.setNameFontSize(12)
        messageLayout.setChatContextFontSize(14)


        // One listener serves both long-press, which opens the item pop-up menu, and avatar taps.
        messageLayout.setOnItemClickListener(object :
            MessageLayout.OnItemLongClickListener {
            override fun onMessageLongClick(view: View, position: Int, messageInfo: MessageInfo) {
                mChatLayout.messageLayout.showItemPopMenu(position - 1, messageInfo, view)
            }

            /**
             * 点击消息用户头像
             */
            override fun onUserIconClick(view: View, position: Int, messageInfo: MessageInfo) {
                Log.i("ImStudentInfoActivity", "onUserIconClick ${Gson().toJson(messageInfo)}")
                // Only senders whose ID is all digits pass, with an optional leading minus, e.g.
                // "10086" passes and "admin" does not; role 1 and the logged-in user's own avatar
                // never open the student page.
                if (messageInfo.fromUser != null && Pattern.compile("-?[0-9]+")
                        .matcher(messageInfo.fromUser).matches()
                ) {
                    if (mChatLayout.userRole != 1 && messageInfo.fromUser != V2TIMManager.getInstance().loginUser) {
                        enterStudentInfoAct(this@ChatActivity,messageInfo.fromUser,messageInfo.timMessage.groupID,intent.getIntExtra("UserRole",-1))
                    }
                }
            }
        })


        val inputLayout: InputLayout = mChatLayout.getInputLayout()
        // Audio, video recording, file, capture and photo actions are all turned off here, so the
        // input bar offers text plus the more-input panel set below.
        inputLayout.disableAudioInput(true) // 是否禁用语音输入
        inputLayout.disableVideoRecordAction(true) // 是否禁用视频按钮

        inputLayout.disableSendFileAction(true)   // 是否禁用发送文件按钮

        inputLayout.disableCaptureAction(true)   // 是否禁用拍照按钮
        inputLayout.disableSendPhotoAction(true)

        inputLayout.setBackgroundColor(Color.parseColor("#FAFAFA"))
        inputLayout.setStartActivityListener(object :
            InputLayout.OnStartActivityListener {
            fun handleStartGroupLiveActivity(): Boolean {
                return true
            }

            // The member picker is started with request code 1; onActivityResult expects result
            // code 3 and inserts the chosen member as a mention.
            override fun onStartGroupMemberSelectActivity() {
                val intent = Intent(this@ChatActivity, SelectedGroupMemberActivity::class.java)
                val groupInfo = GroupInfo()
                groupInfo.setId(mChatInfo.id)
                groupInfo.setChatName(mChatInfo.chatName)
                intent.putExtra("groupInfo", groupInfo)
                startActivityForResult(intent,1)
            }

        })

        // 添加更多功能
        val moreInputFragment = ChatInputMoreFragment()
        // The fragment receives the chat layout before it is installed, so it has a layout to send
        // through once it is shown.
        moreInputFragment.setChatLayout(mChatLayout)
        // 为更多输入添加扩展action
        inputLayout.replaceMoreInput(moreInputFragment)



        // Group chats load the conversation once to read its @-mention list and last message,
        // which the banner click later uses as the fetch range.
        if (mChatInfo.type == V2TIMConversation.V2TIM_GROUP) {
            val conversationManager: V2TIMConversationManager =
                V2TIMManager.getConversationManager()
            conversationManager.getConversation(
                mChatInfo.id,
                object : V2TIMValueCallback<V2TIMConversation?> {
                    override fun onError(code: Int, desc: String) {
                        Log.e(this.javaClass.toString(), "getConversation error:$code, desc:$desc")
                    }

                    override fun onSuccess(v2TIMConversation: V2TIMConversation?) {
                        if (v2TIMConversation == null) {
                            return
                        }
                        mChatInfo.setAtInfoList(v2TIMConversation.groupAtInfoList)
                        val lastMessage = v2TIMConversation.lastMessage
                        updateAtInfoLayout()
                        mChatLayout.getAtInfoLayout()
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val atInfoList: MutableList<V2TIMGroupAtInfo> =
                                        mChatInfo.getAtInfoList()
                                    // An empty list leaves nothing to jump to, so the banner is
                                    // hidden instead of making a fetch.
                                    if (atInfoList.isEmpty()) {
                                        mChatLayout.getAtInfoLayout().setVisibility(View.GONE)
                                        return
                                    }
                                    // Mentions are handled from the end of the list: each tap
                                    // loads messages from the last entry's seq up to the stored
                                    // last message, then drops that entry.
                                    mChatLayout.getChatManager().getAtInfoChatMessages(
                                        atInfoList[atInfoList.size - 1].seq, lastMessage,
                                        object : IUIKitCallBack {
                                            override fun onSuccess(data: Any) {
                                                val seq = atInfoList[atInfoList.size - 1].seq
                                                val adapter = mChatLayout.getMessageLayout().adapter as MessageListAdapter
                                                // Searches the loaded items for the message whose
                                                // seq equals the mention's; if none matches,
                                                // NO_POSITION is used.
                                                val position = (0 until adapter.itemCount)
                                                    .firstOrNull { adapter.getItem(it)?.timMessage?.seq == seq } ?: RecyclerView.NO_POSITION
                                                mChatLayout.getMessageLayout()
                                                    .scrollToPosition(position)
                                                (mChatLayout.getMessageLayout().layoutManager as LinearLayoutManager)
                                                    .scrollToPositionWithOffset(
                                                        position,
                                                        0
                                                    )
                                                // Removing the handled entry and re-running
                                                // updateAtInfoLayout makes the banner show the next
                                                // mention, or hide when none are left.
                                                atInfoList.removeAt(atInfoList.size - 1)
                                                mChatInfo.setAtInfoList(atInfoList)
                                                updateAtInfoLayout()
                                            }

                                            override fun onError(
                                                module: String,
                                                errCode: Int,
                                                errMsg: String
                                            ) {
                                            }
                                        })
                                }
                            })
                    }
                })
        }
    }

    // 启动拍照
    private fun startCapture() {
        // Without camera permission the method logs and returns without launching anything.
        if (!PermissionUtils.checkPermission(
                this,
                "android.permission.CAMERA"
            )
        ) {
            TUIKitLog.i(this.javaClass.simpleName, "startCapture checkPermission failed")
            return
        }
        val intent = Intent(this, ImPhotoCameraActivity::class.java)
        intent.putExtra("camera_type", 257)
        // The callback is a static field on CameraActivity, so it must be set before the activity
        // starts; on success data holds a file path that becomes an image message.
        CameraActivity.mCallBack = object : IUIKitCallBack {
            override fun onSuccess(data: Any) {
                val uri = Uri.fromFile(File(data.toString()))
                val info = MessageInfoUtil.buildImageMessage(uri, true)
                mChatLayout.sendMessage(info, false)
                mChatLayout.getInputLayout().hideSoftInput()
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {}
        }
        startActivityForResult(intent, 9999)
    }

    // 启动选择照片
    private fun startSendPhoto() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type with EXTRA_MIME_TYPES lets the picker offer only images and videos;
        // the result returns under request code 1012.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        startActivityForResult(intent, 1012)

    }

    /**
     * Reads the duration and the first sync frame from the file, saves that frame as the cover and
     * builds a video message; returns null if no frame is found or if any step throws, including
     * parsing the duration.
     */
    private fun buildVideoMessage(mUri: String): MessageInfo? {
        val mmr = MediaMetadataRetriever()
        try {
            mmr.setDataSource(mUri)
            val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) // 播放时长单位为毫秒
            val bitmap = mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC) // 获取第一帧图片
            if (bitmap == null) {
                TUIKitLog.e(javaClass.simpleName, "buildVideoMessage() bitmap is null")
                return null
            }
            val snapPath = FileUtil.saveBitmap("JCamera", bitmap) // 获取视频封面地址
            return MessageInfoUtil.buildVideoMessage(
                snapPath,
                mUri,
                bitmap.width,
                bitmap.height,
                duration.toLong()
            )
        } catch (e: java.lang.Exception) {
            TUIKitLog.e(javaClass.simpleName, "MediaMetadataRetriever exception $e")
        } finally {
            // The retriever is released on every path, including the early null return.
            mmr.release()
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the member picker: the name card and user ID become a mention in the input text.
        if (requestCode == 1 && resultCode == 3) {
            if (data != null) {
                val userID = data.getStringExtra("user_id_select")
                val userNameCard = data.getStringExtra("user_namecard_select")

                mChatLayout.getInputLayout().updateInputText(userNameCard, userID)
            }
        }
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                startSendPhoto()
            }
        }
        // Turns a returned content URI straight into a file message.
        if (requestCode == 1011) {
            if (data != null) {
                val mFileUri = data.data
                if (mFileUri != null) {
                    val info = MessageInfoUtil.buildFileMessage(mFileUri)
                    mChatLayout.sendMessage(info, false)
                    mChatLayout.getInputLayout().hideSoftInput()
                }
            }
        }
        if (requestCode == 1012) {
            if (data != null) {
                if (data.data != null) {
                    val path: String = data.data.toString()
                    if (path.length == 0) {
                        return
                    }
                    if (TextUtils.isEmpty(path)) {
                        return
                    }
                    // The MIME type comes from the file path's extension, e.g. "clip.mp4" gives
                    // "mp4" and then "video/mp4", which takes the video branch; an unknown
                    // extension gives null and falls to the image branch.
                    val fileType = MimeTypeMap.getFileExtensionFromUrl(FileUtil.getPathFromUri(data.data as Uri))
                    val type: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType)
                    if (type != null && type.contains("video")) {
                        // The video path uses the resolved file path, since MediaMetadataRetriever
                        // is given a path string, while the image branch passes the content URI as
                        // is.
                        val uriString = FileUtil.getPathFromUri(data.data as Uri)
                        val info = buildVideoMessage(uriString)
                        if (info == null) {
                            TUIKitLog.e(this.javaClass.simpleName, "start send video error data: $data")
                        } else {
                            mChatLayout.sendMessage(info, false)
                            mChatLayout.getInputLayout().hideSoftInput()
                        }
                    } else {
                        val info = MessageInfoUtil.buildImageMessage(data.data as Uri, true)
                        mChatLayout.sendMessage(info, false)
                        mChatLayout.getInputLayout().hideSoftInput()
                    }
                }
            }
        }
    }

    /**
     * Maps the combined mention type to banner text; an unknown type, including an empty list,
     * hides the banner.
     */
    fun updateAtInfoLayout() {
        val type = getAtInfoType(mChatInfo.getAtInfoList() as List<V2TIMGroupAtInfo>?)
        when (type) {
            V2TIMGroupAtInfo.V2TIM_AT_ME -> {
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE)
                mChatLayout.getAtInfoLayout().setText(R.string.ui_at_me)
            }
            V2TIMGroupAtInfo.V2TIM_AT_ALL -> {
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE)
                mChatLayout.getAtInfoLayout().setText(R.string.ui_at_all)
            }
            V2TIMGroupAtInfo.V2TIM_AT_ALL_AT_ME -> {
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE)
                mChatLayout.getAtInfoLayout().setText(R.string.ui_at_all_me)
            }
            else -> mChatLayout.getAtInfoLayout().setVisibility(View.GONE)
        }
    }

    /**
     * Merges all entries into one type: [AT_ME, AT_ALL] gives AT_ALL_AT_ME, [AT_ME] gives AT_ME,
     * and a null or empty list gives AT_UNKNOWN; entries of other types are skipped.
     */
    private fun getAtInfoType(atInfoList: List<V2TIMGroupAtInfo>?): Int {
        var type: Int = V2TIMGroupAtInfo.V2TIM_AT_UNKNOWN
        if (atInfoList == null || atInfoList.isEmpty()) {
            return type
        }
        var atMe = false
        var atAll = false
        for (info in atInfoList) {
            if (info.atType == V2TIMGroupAtInfo.V2TIM_AT_ME) {
                atMe = true
                continue
            }
            if (info.atType == V2TIMGroupAtInfo.V2TIM_AT_ALL) {
                atAll = true
                continue
            }
            if (info.atType == V2TIMGroupAtInfo.V2TIM_AT_ALL_AT_ME) {
                atMe = true
                atAll = true
                continue
            }
        }
        if (atMe && atAll) {
            type = V2TIMGroupAtInfo.V2TIM_AT_ALL_AT_ME
        } else if (atMe) {
            type = V2TIMGroupAtInfo.V2TIM_AT_ME
        } else if (atAll) {
            type = V2TIMGroupAtInfo.V2TIM_AT_ALL
        }
        return type
    }

    override fun onDestroy() {
        // The controller is removed before super.onDestroy, pairing with its registration in
        // initView.
        TUIKitListenerManager.getInstance().removeChatListener(chatController)
        super.onDestroy()
    }
}

/**
 * chat 页面入口
 * @param unReadCount 未读信息数
 */
fun enterChatAct(context: Context, chatInfo: ChatInfo, userRole: Int, unReadCount: Int? = 0) {
    // The casts select the Serializable overload of putExtra, so the receiver must read these
    // extras back as Serializable.
    val intent = Intent(context, ChatActivity::class.java)
    // The int role goes in as an int extra, which ChatActivity reads with getIntExtra and a
    // default of -1.
    intent.putExtra(ChatInfo, chatInfo as Serializable)
    intent.putExtra(UnReadCount, unReadCount as Serializable?)
    intent.putExtra(UserRole, userRole)
    context.startActivity(intent)
}

/**
 * These keys match the string literals ChatActivity reads, so renaming one means changing the
 * other side as well.
 */
const val ChatInfo = "chatInfo"
const val UnReadCount = "unReadCount"
const val UserRole = "UserRole"
