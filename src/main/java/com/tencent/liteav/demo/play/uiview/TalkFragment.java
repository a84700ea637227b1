/*
 * Drives the chat panel of a live or replayed class. It keeps a scrolling list of comments, sends
 * typed text into an IM group, and turns custom group messages into chat entries. setData stores
 * the player view, room id and sender identity and fills the list; unless messages were already
 * loaded it logs into IM, and a successful login joins the room and registers the message
 * listener. Incoming text and mute notices, and the user's own successful sends, each become a
 * CommentBean posted on the event bus, which onEventMainThread appends to the list, and a TalkBean
 * passed to the player view. An END command posts an exit event that reaches the ExitListener, and
 * timed banners announce arriving users and study time.
 */
package com.tencent.liteav.demo.play.uiview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.statisti_lib.StatistiUtils;
import com.google.gson.Gson;
import com.shangde.lepai.uilib.viewgroup.layoutmanager.SpaceItemDecoration;
import com.melsanor.comm_core.helper.EventBusHelper;
import com.melsanor.comm_core.utils.CommonUtils;
import com.melsanor.comm_core.utils.rx.exception.RxException;
import com.melsanor.comm_core.utils.rx.rxjava.RxJavaUtils;
import com.melsanor.comm_core.utils.rx.subsciber.BaseSubscriber;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.liteav.demo.play.R;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.adapter.CommentAdapter;
import com.tencent.liteav.demo.play.bean.CourseEnterResponse;
import com.tencent.liteav.demo.play.bean.ExtBean;
import com.tencent.liteav.demo.play.bean.StudentListOnlineBean;
import com.tencent.liteav.demo.play.bean.TalkBean;
import com.tencent.liteav.demo.play.common.CommonFragment;
import com.tencent.liteav.demo.play.event.EventMessage;
import com.tencent.liteav.demo.play.event.TencentLiveExitEvent;
import com.tencent.liteav.demo.play.im.IMMessageListener;
import com.tencent.liteav.demo.play.im.IMMessageMgr;
import com.tencent.liteav.demo.play.im.IMUtils;
import com.tencent.liteav.demo.play.utils.DialogUtils;
import com.tencent.liteav.demo.play.utils.GlideUtils;
import com.tencent.liteav.demo.play.utils.RxBindingHelper;

import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkFragment extends CommonFragment<Object> {
    private static final String TAG = "TalkFragment";
    /**
     * Created with the fragment, so setData can fill it whether or not the list view is attached
     * yet; initView scrolls to its last entry if it already has any.
     */
    private CommentAdapter mCommentAdapter = new CommentAdapter();
    private String imRoomId, imAvatar, imNickname, Identifier, UserSig, SdkAppID;
    private boolean isReplay;
    private LinearLayoutManager layoutManager = null;
    LinearLayout layoutBottomStudyNotify;
    TextView studyTime;
    TextView iKnow;
    ImageView zan;
    LinearLayout userEnternotifyll;
    TextView studentName;
    ImageView headimg;
    EditText mEtInputMessage;
    TextView mIvSend;
    ImageView close;
    RelativeLayout rlPingJia;
    private ViewGroup bottom_ll;
    private String mMsg;
    /**
     * Set to true only by the delay started in initListener; until then onDebugLog ignores every
     * log line.
     */
    boolean isReady;
    private AnimationDrawable frameAnim;
    private SuperPlayerView mSuperPlayerView;
    private ExitListener exitListener;
    /**
     * Of all these callbacks, only onGroupCustomMessage and onDebugLog act; the rest are empty.
     */
    IMMessageListener imMessageListener = new IMMessageListener() {
        @Override
        public void onC2CCustomMessage(String sender, String customMessage, String msg) {
        }

        @Override
        public void onGroupCustomMessage(String groupID, String senderID, String message, ExtBean ext) {
            Log.i(TAG, "groupID = " + groupID + " senderID = " + senderID + " message = " + message + "ext = " +  new Gson().toJson(ext));
            if (ext != null) {
                // END closes the session: it posts the exit event and adds no chat entry.
                if ("END".equals(ext.getCmd())) {
                    EventBusHelper.post(new TencentLiveExitEvent());
                    return;
                }
                // Mute and unmute notices name their target: a notice "被禁言" becomes "您被禁言" when
                // the logged-in user is the target, otherwise the target's name is put in front.
                if ("FORBID".equals(ext.getCmd()) || "UNFORBID".equals(ext.getCmd())) {
                    if (V2TIMManager.getInstance().getLoginUser().equals(ext.getForbidId())) {
                        message = "您" + message;
                    } else {
                        message = ext.getForbidName() + message;
                    }
                }

                // Only text, FORBID and UNFORBID commands produce chat entries; any other command
                // is dropped after the mute prefix step.
                if ("text".equals(ext.getCmd()) || "FORBID".equals(ext.getCmd()) || "UNFORBID".equals(ext.getCmd())) {
                    CourseEnterResponse.CommentBean bean = new CourseEnterResponse.CommentBean(ext.getNickname(), ext.getUserAvatar(), message);
                    TalkBean Talk = new TalkBean();
                    // Role 1 marks the teacher and role 3 any other sender; role 2 is kept for the
                    // user's own sends in onClickSendMsg.
                    if ("teacher".equals(ext.getUserType())) {
                        bean.setRole(1);
                        Talk.setRole(1);
                    } else {
                        bean.setRole(3);
                        Talk.setRole(3);
                    }
                    // Local arrival time in whole seconds since the epoch, not milliseconds.
                    bean.setTime(System.currentTimeMillis() / 1000);
                    // Posted rather than added directly, so the list update runs in
                    // onEventMainThread on the main thread.
                    EventBusHelper.post(bean);
                    Talk.setContent(message);
                    Talk.setHeadImg(ext.getUserAvatar());
                    Talk.setName(ext.getNickname());
                    // mSuperPlayerView is assigned only in setData, so it must be called before
                    // group messages can arrive.
                    mSuperPlayerView.setTalkData(Talk);
                }
            }
        }

        @Override
        public void onGroupInOut(V2TIMGroupTipsElem groupTipsElem, long opTime) {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onGroupDestroyed(String groupID) {
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onGroupTextMessage(String groupID, String senderID, String name, String message, String avatar) {
        }

        @Override
        public void onOffline(int code, String errInfo) {
        }

        @Override
        public void onDebugLog(String log) {
            if (isReady) {
                // Once ready, a debug log containing this exact text pauses the player.
                if (log.contains("userData == nullCustom")) {
                    mSuperPlayerView.onPause();
                }
            }
        }

        @Override
        public void onPusherChanged() {
        }
    };
    /**
     * Time of the last send-button click in milliseconds; starting at 0 lets the first click
     * always pass the throttle.
     */
    private long mClickTime = 0;
    /**
     * Set to 1 when joinRoom succeeds and back to 0 when it fails.
     */
    private int Join = 0;

    public TalkFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing "isReplay" flag means live mode.
        isReplay = getArguments().getBoolean("isReplay", false);
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public interface ExitListener {
        void exit();
    }

    @Override
    public void findView(View rootView, Bundle bundle) {
        super.findView(rootView, bundle);
        layoutBottomStudyNotify = FBIF(R.id.layout_bottom_study_notify);
        studyTime = FBIF(R.id.study_time);
        iKnow = FBIF(R.id.iknow);
        zan = FBIF(R.id.zan);
        userEnternotifyll = FBIF(R.id.user_enter_notify_ll);
        studentName = FBIF(R.id.student_name);
        headimg = FBIF(R.id.head_img);
        mEtInputMessage = FBIF(R.id.et_input_message);
        mIvSend = FBIF(R.id.iv_send);
        close = FBIF(R.id.close);
        rlPingJia = FBIF(R.id.rl_pingjia);
        bottom_ll = FBIF(R.id.bottom_ll);
        // In replay there is nothing to send to, so the input is disabled and the whole bottom bar
        // is hidden.
        if (isReplay) {
            mEtInputMessage.setEnabled(false);
            mEtInputMessage.setFocusable(false);
            mEtInputMessage.setFocusableInTouchMode(false);
            bottom_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        RxBindingHelper.setOnClickListener(iKnow, this);
        RxBindingHelper.setOnClickListener(rlPingJia, this);
        RxBindingHelper.setOnClickListener(close, this);
        RxBindingHelper.setOnClickListener(mIvSend, this);
        // Starts the delay that ends the period in which onDebugLog is ignored.
        RxJavaUtils.delay(5, new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                isReady = true;
            }
        });
    }

    @Override
    public void onSuccess(Object result) {
        super.onSuccess(result);
        // Only online-student results are forwarded to event bus subscribers; other result types
        // are dropped here.
        if (result instanceof StudentListOnlineBean) {
            EventBusHelper.post((StudentListOnlineBean) result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exit(TencentLiveExitEvent tencentLiveExitEvent) {
        // exitListener must be set through setExitListener before an END command or other exit
        // event arrives.
        exitListener.exit();
    }

    @Override
    public void initView(View rootView, Bundle bundle) {
        // The same frame animation is started and stopped later by setNotify.
        frameAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.zan_animation);
        zan.setBackgroundDrawable(frameAnim);
        layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // Item spacing is 8dp and 14dp, converted to pixels for the current screen.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(CommonUtils.dip2px(8), CommonUtils.dip2px(14)));
        mRecyclerView.setAdapter(mCommentAdapter);
        if (mCommentAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(mCommentAdapter.getItemCount() - 1);
        }
        mEtInputMessage.setHint("我要留言");
        mEtInputMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send label turns gold while the input holds text and grey when it is empty.
                if (s.length() > 0) {
                    mIvSend.setTextColor(Color.parseColor("#C7A17D"));
                } else {
                    mIvSend.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_talk;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("IMMessageMgr", ">>>>>> onDestroy");
        // Leaves the group named by imRoomId, which is only set once setData has run.
        IMUtils.getInstance().quitGroup(imRoomId);
    }

    public void setData(SuperPlayerView superPlayerView, String imRoom, String imNickname, String imAvatar, String mIdentifier, String mUserSig, String mSdkAppID, List<CourseEnterResponse.CommentBean> list, boolean existsMsgs) {
        this.mSuperPlayerView = superPlayerView;
        this.imRoomId = imRoom;
        this.imAvatar = imAvatar;
        this.imNickname = imNickname;
        this.Identifier = mIdentifier;
        this.UserSig = mUserSig;
        this.SdkAppID = mSdkAppID;
        // Replaces the list's contents rather than appending.
        mCommentAdapter.setNewData(list);
        // With existsMsgs true, no login happens, so this call neither joins the room nor
        // registers the listener.
        if (!existsMsgs) {     //如果加载过消息则无需再加载
            checkImIsLogin(mIdentifier, mUserSig, mSdkAppID);
        }
    }

    public void checkImIsLogin(String identifier, String userSig, String appID) {//判断IM登录
        IMUtils.getInstance().loginIM(identifier, appID, userSig, new IMUtils.CallBack() {
            @Override
            public void onError() {
                Log.i(TAG, "登录错误");
            }

            @Override
            public void onSuccess() {
                Log.i(TAG, "登录成功");
                // The room is joined only after a successful login; a failed login is just logged,
                // with no retry.
                joinRoom();
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CourseEnterResponse.CommentBean bean) {
        // Every comment, received or sent, lands here: appended, scrolled into view, and the soft
        // keyboard hidden.
        mCommentAdapter.addData(bean);
        if (mCommentAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(mCommentAdapter.getItemCount() - 1);
        }
        KeyboardUtils.hideSoftInput((Activity) mContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread2(EventMessage bean) {
        // Event type 36 lets other screens send chat text through the same path as the send
        // button.
        if (bean.eventType == 36) {
            onClickSendMsg(bean.getContent());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.close) {
            rlPingJia.setVisibility(View.GONE);
        } else if (id == R.id.rl_pingjia) {
            // The rating area only posts event type 32; the actual rating flow is handled by its
            // subscriber.
            EventBusHelper.post(new EventMessage(32));
        } else if (id == R.id.iv_send) {
            // Throttle: a click sends only if at least 2000 ms passed since the previous click,
            // and mClickTime is updated even for ignored clicks. Clicks at 0, 1500 and 3000 ms
            // send once; the third is only 1500 ms after the second.
            if (System.currentTimeMillis() - mClickTime >= 2000) {
                mMsg = mEtInputMessage.getText().toString();
                onClickSendMsg(mMsg);
                StatistiUtils.onStats("bofangye", "bofangye_fasongliuyan");
            }
            mClickTime = System.currentTimeMillis();
        } else if (id == R.id.iknow) {
            layoutBottomStudyNotify.setVisibility(View.GONE);
        }
    }

    private void joinRoom() {
        // The listener is registered before joining so group messages reach this fragment from the
        // moment the join completes.
        IMUtils.getInstance().mIMMessageMgr.setIMMessageListener(imMessageListener);
        IMUtils.getInstance().mIMMessageMgr.joinGroup(imRoomId, new IMMessageMgr.Callback() {
            @Override
            public void onSuccess(Object... args) {
                Join = 1;
                Log.e(TAG, "加入聊天室：" + imRoomId + " 成功");
            }

            @Override
            public void onError(int errCode, String errInfo) {
                Join = 0;
                Log.e(TAG, "加入聊天室：" + imRoomId + " 错误：" + errCode + " 信息：" + errInfo);
            }
        });
    }

    public void onClickSendMsg(String msg) {
        // The network check comes first, so even an empty message shows the network toast when
        // offline.
        if (!CommonUtils.hasNetWorkConection()) {
            ToastUtils.showShort("请检查网络设置");
            return;
        }
        // Empty or null text is ignored silently.
        if (!StringUtils.isEmpty(msg)) {
            // The sender's nickname and avatar travel with every message so receivers can build
            // their own chat entry.
            ExtBean extBean = new ExtBean(imNickname, imAvatar);
            IMUtils.getInstance().mIMMessageMgr.sendGroupCustomMessage(msg, extBean, new IMMessageMgr.Callback() {
                @Override
                public void onError(int errCode, String errInfo) {
                    Log.i(TAG, "send message fail code = " + errCode + " errInfo = " + errInfo);
                    KeyboardUtils.hideSoftInput((Activity) mContext);
                    // Error 6014 takes the user offline; the other listed codes each map to a
                    // specific toast, and anything else shows the code with a request to resend.
                    if (errCode == 6014) {
                        OffLine();
                    } else if (10017 == errCode) {
                        Toast.makeText(mContext, "您已被禁言", Toast.LENGTH_SHORT).show();
                    } else if (10006 == errCode) {
                        Toast.makeText(mContext, "您操作过于频繁", Toast.LENGTH_SHORT).show();
                    } else if (10002 == errCode){
                        Toast.makeText(mContext, "服务器内部错误，请重试", Toast.LENGTH_SHORT).show();
                    } else if (1002 == errCode){
                        Toast.makeText(mContext, "请求超时，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "发言异常 : 错误码" + errCode+",请重新发送", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(Object... args) {
                    V2TIMMessage message = null;
                    // The sent message is expected as the first callback argument; its timestamp
                    // becomes the entry's time.
                    if (args[0] instanceof V2TIMMessage) {
                        message = (V2TIMMessage) args[0];
                    }

                    // The input is cleared only after a successful send, so failed text stays for
                    // another try.
                    mEtInputMessage.setText("");
                    ToastUtils.showShort("发送成功");

                    CourseEnterResponse.CommentBean bean = new CourseEnterResponse.CommentBean(extBean.getNickname(), extBean.getUserAvatar(), msg);
                    bean.setTime(message.getTimestamp());
                    // Role 2 marks the entry as the user's own message.
                    bean.setRole(2);
                    EventBusHelper.post(bean);

                    TalkBean Talk = new TalkBean();
                    Talk.setContent(msg);
                    Talk.setHeadImg(extBean.getUserAvatar());
                    Talk.setName(extBean.getNickname());
                    Talk.setRole(bean.getRole());
                    mSuperPlayerView.setTalkData(Talk);
                }
            });
        }
    }

    /**
     * Stops playback, releases the player and shows the offline dialog; the player must not be
     * used after this.
     */
    private void OffLine() {
        mSuperPlayerView.onPause();
        mSuperPlayerView.release();
        DialogUtils.offLine(mContext);
    }

    public void enterRooom(String imgUrl, String name) {
        // Skips the banner when the activity is finishing or the views were never bound.
        if (((Activity) mContext).isFinishing() | userEnternotifyll == null) {
            return;
        }
        GlideUtils.loadRoundImage(mContext, imgUrl, headimg);
        studentName.setText(name + "进入了房间");
        userEnternotifyll.setVisibility(View.VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        userEnternotifyll.startAnimation(slideIn);
        // The arrival banner slides out again after a delay of 3.
        RxJavaUtils.delay(3, new Consumer<Long>() {
            @Override
            public void accept(Long along) throws Exception {
                // The delayed callback re-checks the view, since it runs later than the banner was
                // shown.
                if (userEnternotifyll == null) {
                    return;
                }
                userEnternotifyll.setVisibility(View.GONE);
                Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
                userEnternotifyll.startAnimation(slideIn);
            }
        });
    }

    /**
     * sTime is shown as a count of minutes in the study-time banner.
     */
    public void setNotify(String sTime) {
        if (studyTime == null) {
            return;
        }
        studyTime.setText("亲，您已经在线学习" + sTime + "分钟，太棒啦");
        layoutBottomStudyNotify.setVisibility(View.VISIBLE);
        frameAnim.start();
        // Counts down from 5, showing the remaining count in the dismiss button on each tick; on
        // completion the banner hides and the animation stops.
        RxJavaUtils.countDown(5, new BaseSubscriber<Long>() {
            @Override
            public void onSuccess(Long result) {
                iKnow.setText("我知道了 (" + result + "s)");
            }

            @Override
            public void onError(RxException e) {
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // The countdown can finish after the views are gone, so the banner is checked
                // before hiding.
                if (layoutBottomStudyNotify != null) {
                    layoutBottomStudyNotify.setVisibility(View.GONE);
                    frameAnim.stop();
                }
            }
        });
    }
}
