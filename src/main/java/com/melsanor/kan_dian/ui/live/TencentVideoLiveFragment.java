/*
 * Hosts a player for one course, either live or replayed, with a chat panel beside it. The course
 * arrives as a Parcelable argument and is read in onCreate. initListener then uses the course
 * status to choose a live stream, a no-playback notice or a replay, and hands the room details to
 * the chat fragment. The player calls back into this fragment through PlayerViewCallback for
 * full-screen changes, play start, seek positions and quitting. Once playback starts, a 30-second
 * timer reports the position to the host activity, and leaving the view posts an exit event
 * carrying the last position.
 */
package com.melsanor.kan_dian.ui.live;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.shangde.lepai.uilib.statusbar.StatusBarHelper;
import com.shangde.lepai.uilib.statusbar.StatusBarUtil;
import com.melsanor.comm_core.helper.EventBusHelper;
import com.melsanor.comm_core.weight.ViewLoading;
import com.melsanor.kan_dian.R;
import com.melsanor.kan_dian.api.Constant;
import com.melsanor.kan_dian.base.KTFragment;
import com.melsanor.kan_dian.evevt.ExitCursorLogEvent;
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerUrl;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.bean.CourseEnterResponse;
import com.tencent.liteav.demo.play.event.EventMessage;
import com.tencent.liteav.demo.play.im.IMUtils;
import com.tencent.liteav.demo.play.uiview.TalkFragment;
import com.tencent.liteav.demo.play.utils.DialogUtils;
import com.tencent.liteav.demo.play.utils.GlideUtils;
import com.tencent.liteav.demo.play.view.InputDanMuMsgDialog;
import com.tencent.liteav.demo.play.view.TCDanmuView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TencentVideoLiveFragment extends KTFragment implements
        SuperPlayerView.PlayerViewCallback{
    private SuperPlayerView mSuperVodPlayerView;
    private VideoPlayListener videoPlayListener;
    private ImageView imgBack;
    private TextView title, tvNoResources;

    /**
     * isFull tracks whether the player is in full screen; isFullShow records a show() request made
     * during full screen so that showViews can replay it.
     */
    private boolean isFull = false, isFullShow = false;

    //是否开始第一次播放
    private boolean isStart = false;
    //开始播放进度
    private int progress = -1;

    private InputDanMuMsgDialog mInputMsgDialog;
    /**
     * Created together with this fragment so that initListener can configure it and then attach it
     * to the chat container.
     */
    private TalkFragment mDanMuFragment = new TalkFragment();

    private ImageView playerImage;
    private ProgressBar progressBar;
    private LinearLayout layoutEvaluate;
    private RelativeLayout rlBeforePlay;
    private ViewGroup mLayoutNoResources;
    private CourseEnterBean data;
    private long mFirstTime;
    /**
     * Stays null until playback first starts, which stops startPlayBegin from scheduling a second
     * timer and lets onDestroy skip disposal when nothing was scheduled.
     */
    private Disposable uploadLogTask = null;


    public SuperPlayerView getSuperVodPlayerView() {
        return mSuperVodPlayerView;
    }


    /**
     * onCreate reads the same "data" key, so a fragment built without these arguments fails there.
     */
    public static TencentVideoLiveFragment newInstance(Parcelable data) {
        Bundle args = new Bundle();
        TencentVideoLiveFragment fragment = new TencentVideoLiveFragment();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host is VideoPlayActivity; any other host leaves it
        // null.
        if (context instanceof VideoPlayActivity) {
            videoPlayListener = (VideoPlayListener) context;
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        //获取视频播放器控件
        mSuperVodPlayerView = view.findViewById(R.id.superVodPlayerView);
        // Registering this fragment as the callback routes the player's full-screen, play-start,
        // position and quit events into the overriding methods below.
        mSuperVodPlayerView.setPlayerViewCallback(this);
        layoutEvaluate = view.findViewById(R.id.layoutEvaluate);
        progressBar = view.findViewById(R.id.progress_bar);
        rlBeforePlay = view.findViewById(R.id.rl_before_play);
        playerImage = view.findViewById(R.id.player_image);
        mInputMsgDialog = InputDanMuMsgDialog.getInstance();
        imgBack = view.findViewById(R.id.imgBack);
        tvNoResources = view.findViewById(R.id.tvNoResources);
        mLayoutNoResources = view.findViewById(R.id.mLayoutNoResources);
        title = view.findViewById(R.id.title);
    }


    @Override
    public void initListener() {

        // The IM client is initialised with the context before the chat fragment receives the
        // room, account and signature further down.
        IMUtils.getInstance().initIm(requireContext());


        //转换一下播放的消息object从新组织
        List<CourseEnterResponse.CommentBean> datas = new ArrayList<>();
        // Stored messages are rebuilt as chat comment beans with their role kept; a null list
        // gives an empty history.
        if (data.getMessageList() != null) {
            for (CourseEnterBean.MessageListBean msg : data.getMessageList()) {
                CourseEnterResponse.CommentBean bean = new CourseEnterResponse.CommentBean(msg.getName(), msg.getAvatar(), msg.getContent());
                bean.setRole(msg.getRole());
                // A created time that does not parse as a long is ignored, and that comment keeps
                // no time.
                try {
                    bean.setTime(Long.valueOf(msg.getCreatedTime()));
                } catch (Exception e) {
                }

                datas.add(bean);
            }


        }

        Bundle bundle = new Bundle();
        mDanMuFragment.setExitListener(() -> {
            Log.i("TalkFragment", "setExitListener close cursor");

            // An already rated course, or play mode 2, only asks for confirmation before
            // finishing. Otherwise a live-ended toast and a rating dialog appear, the dialog's
            // callback finishes the activity, and playback is paused behind it.
            if (data.isEvaluate == 1 || mSuperVodPlayerView.getPlayMode() == 2) {
                com.tencent.liteav.demo.play.utils.DialogUtils.exit(requireActivity(), () -> requireActivity().finish());
            } else {
                Toast.makeText(requireActivity(), "直播已结束", Toast.LENGTH_SHORT).show();
                new CoursePingJia(data, () -> {
                    requireActivity().finish();
                    return null;
                }).show(TencentVideoLiveFragment.this.getChildFragmentManager(), "");

                //直播已结束
                mSuperVodPlayerView.onPause();
            }
        });

        title.setText(data.getTitle());
        tvNoResources.setText(data.getTitle());


        //播放视频
        if (data.getCourseStatus() == 1) {
            //播放直播
            initSuperVodGlobalSetting();
            // Status 1 plays the live channel in four qualities; the global player settings are
            // applied just before, so playUrl starts with them in place.
            playUrl(data.getTitle(), data.getLiveChannel().getOriginal(), data.getLiveChannel().getHd(),
                    data.getLiveChannel().getSd(), data.getLiveChannel().getSmooth());
            bundle.putBoolean("isReplay", false);
        } else if (data.getCourseStatus() == 2) {//结束后没有回看
            // Status 2 starts no playback and only shows the no-resources layout, which already
            // carries the title.
            mLayoutNoResources.setVisibility(View.VISIBLE);
            bundle.putBoolean("isReplay", true);
        } else {
            //播放回看

            initSuperVodGlobalSetting();

            // Any other status is a replay: the cover is shown and only the first URL entry is
            // played. With a null or empty list nothing plays, the spinner stays hidden and the
            // cover remains.
            rlBeforePlay.setVisibility(View.VISIBLE);
            if (data.getUrl() != null && data.getUrl().size() != 0) {
                playUrl(data.getTitle(), data.getUrl().get(0).getOriginal(), data.getUrl().get(0).getHd(),
                        data.getUrl().get(0).getSd(), data.getUrl().get(0).getSmooth());
                GlideUtils.loadImage(requireActivity(), data.getPoster(), playerImage);
                progressBar.setVisibility(View.VISIBLE);
            }
            bundle.putBoolean("isReplay", true);
        }


        //设置弹幕消息列表
        mDanMuFragment.setData(
                mSuperVodPlayerView,
                data.getImRoomId(),
                data.getImNickname(),
                data.getImAvatar(),
                data.getImAccount(),
                data.getSig(),
                data.getSdkAppId(),
                datas,
                false
        );
        // isReplay is false only for status 1, so the chat fragment learns whether the course is
        // live.
        mDanMuFragment.setArguments(bundle);


        // replace, rather than add, leaves exactly this fragment in the chat container.
        getChildFragmentManager().beginTransaction().replace(R.id.layoutTalkFragment, mDanMuFragment).commit();

        //返回
        imgBack.setOnClickListener(v -> parentActivityFinish());


        //初始化输入框
        mInputMsgDialog.setOnSenCallback(new InputDanMuMsgDialog.SendMsgCallBack() {
            @Override
            public void sendMsgCallBack(String msg) {//回掉发送监听
                // Sent text is wrapped as event type 36 and posted on the event bus, so the dialog
                // holds no direct reference to the chat fragment.
                EventMessage message = new EventMessage();
                message.setContent(msg);
                message.setEventType(36);
                EventBusHelper.post(message);
            }

            @Override
            public void onDissMissDialog(String msg) {
                //隐藏掉回掉弹幕内容,未发送
            }
        });
    }

    @Override
    public void onDestroyView() {


        // The exit record is posted before super.onDestroyView, while the player view still holds
        // its last position; for example, 95500 becomes "95". The cast requires a
        // VideoPlayActivity host.
        ExitCursorLogEvent event = new ExitCursorLogEvent();


        VideoPlayActivity VideoPlayActivity = (VideoPlayActivity) requireActivity();
        event.setShuidiId(data.getShuidiId());
        event.setCourseId(data.getCourseId());
        // The position (ms) is divided by 1000 here, to whole seconds.
        event.setCurrentTime(String.valueOf(mSuperVodPlayerView.curentPosition / 1000));
        event.setIsLive(VideoPlayActivity.isLive());
        event.setLeaveRoom(1);
        event.setType(com.melsanor.kan_dian.ui.live.VideoPlayActivity.Companion.getTYPE());
        event.setSTUID(com.melsanor.kan_dian.ui.live.VideoPlayActivity.Companion.getSTUID());

        EventBusHelper.post(event);


        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // This runs before initView and initListener, which both depend on data; getArguments is
        // null unless the fragment came from newInstance.
        data = getArguments().getParcelable("data");
    }


    /**
     * Sets the status bar to black whether or not dark mode is supported; it is called on resume
     * and on entering full screen.
     */
    protected void hideBottomUIMenu() {
        if (StatusBarHelper.setStatusBarDarkMode(getActivity())) {
            StatusBarUtil.setColor(this.getActivity(), Color.parseColor("#000000"));
        } else { //不支持
            StatusBarUtil.setColor(this.getActivity(), Color.parseColor("#000000"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBottomUIMenu();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting each time the
        // fragment resumes.
        setWindowBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        if (mSuperVodPlayerView != null) {
            // Unmutes and resumes on every return to the foreground, which undoes a pause that
            // onPause may have made.
            mSuperVodPlayerView.setMute(false);
            mSuperVodPlayerView.onResume();
        }
    }


    @Override
    public void onPause() {


        try {
            // The background-play preference defaults to true, so the player is paused only when
            // it has been turned off. Any exception is swallowed so that super.onPause still runs.
            if (!SPUtils.getInstance().getBoolean(Constant.Companion.getBACKPLAY(), true)) {
                mSuperVodPlayerView.onPause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released, then reset unless it is in play mode 3; the progress timer is
        // disposed so it stops calling the listener once the fragment is gone.
        if (mSuperVodPlayerView != null) {
            mSuperVodPlayerView.release();
            if (mSuperVodPlayerView.getPlayMode() != 3)
                mSuperVodPlayerView.resetPlayer();
        }
        if (uploadLogTask != null) {
            uploadLogTask.dispose();
        }
    }


    private void setWindowBrightness(float f) {
        Activity activity = getActivity();
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Changing screenBrightness in the window's own attributes affects only this window.
        lp.screenBrightness = f;
        window.setAttributes(lp);
    }

    private void initSuperVodGlobalSetting() {
        // These fields live on a shared singleton, so the values set here apply to any player that
        // reads the global config afterwards.
        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        // 关闭悬浮窗播放
        prefs.enableFloatWindow = false;
        // 设置悬浮窗的初始位置和宽高
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0;
        rect.y = 0;
        // The float window rect is 810 by 540 at the top-left origin.
        rect.width = 810;
        rect.height = 540;
        prefs.floatViewRect = rect;
        // 设置线性播放器参数
        prefs.enableHWAcceleration = true;
        prefs.renderMode = 1;
        prefs.playShiftDomain = "vcloudtimeshift.qcloud.com";
    }

    private void setFullScreen(boolean isFullScreen) {
        Window window = getActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        // OR sets FLAG_FULLSCREEN and AND with its complement clears it, leaving every other
        // window flag unchanged.
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getActivity().getWindow().setAttributes(attrs);
    }

    private void show() {
        // During full screen the request is only recorded in isFullShow, and showViews replays it
        // after full screen ends.
        if (isFull) {
            isFullShow = true;
            return;
        }

        layoutEvaluate.setVisibility(View.VISIBLE);
        // #cc000000 is black at alpha 0xcc, which is about 80 percent opaque.
        StatusBarUtil.setColor(requireActivity(), Color.parseColor("#cc000000"));


    }

    // startPlay 播放
    private void playUrl(String title, String original, String hd, String sd, String smooth) {


        SuperPlayerModel model = new SuperPlayerModel();
        // Standard definition is the stream that starts first; the list below, in the order
        // original, high, standard, smooth, feeds the quality switch.
        model.videoURL = sd;
        model.title = title;


        //多清晰度
        model.multiVideoURLs = new ArrayList<>(3);
        model.multiVideoURLs.clear();
        model.multiVideoURLs.add(new SuperPlayerUrl("ORG", "原画", original));
        model.multiVideoURLs.add(new SuperPlayerUrl("FHD", "高清", hd));
        model.multiVideoURLs.add(new SuperPlayerUrl("HD", "标清", sd));
        model.multiVideoURLs.add(new SuperPlayerUrl("SD", "流畅", smooth));


        mSuperVodPlayerView.playWithMode(model);


    }


    @Override
    public void hideViews() {
        // Called by the player on entering full screen; isFull is set so that any show() arriving
        // in the meantime is deferred.
        isFull = true;
        setFullScreen(true);
        hideBottomUIMenu();
        KeyboardUtils.hideSoftInput(requireActivity());
    }

    @Override
    public void showViews() {
        setFullScreen(false);
        isFull = false;
        // Replays one deferred show() and clears the flag so that it runs only once.
        if (isFullShow) {
            show();
            isFullShow = false;
        }
    }

    @Override
    public void onQuit(int playMode) {
        if (mSuperVodPlayerView == null) return;
        // 点击返回，重置播放器并关闭页面
        if (playMode == 3) {
            mSuperVodPlayerView.resetPlayer();
            parentActivityFinish();
        } else if (playMode == 1) {
            mSuperVodPlayerView.resetPlayer();
            parentActivityFinish();
        }
    }


    public void parentActivityFinish() {
        // Uses onBackPressed rather than finish so that the activity's own back logic runs; with
        // any other host this does nothing.
        if (requireActivity() instanceof VideoPlayActivity) {
            VideoPlayActivity playActivity = (VideoPlayActivity) requireActivity();
            playActivity.onBackPressed();
        }

    }




    @Override
    public void startPlay() {
        //首次播放时跳到上次的学习进度
        if (data.getLassProgress() > 0 && !isStart) {
            mSuperVodPlayerView.seekTo((data.getLassProgress()));
        }


        if (progress != -1) {
            mSuperVodPlayerView.seekTo(progress);
        }
        isStart = true;
    }

    @Override
    public void showStudyNotify(String message) {
        mDanMuFragment.setNotify(message);


    }

    @Override
    public void setCurrentTime(int currentTime) {
        // Stores the position for the next startPlay to seek to; -1 means there is none.
        progress = currentTime;
    }

    @Override
    public void changeQualityGetCurrentTime(int currentTime) {
        progress = currentTime;
    }

    @Override
    public void startPlayBegin() {
        // The cover, spinner and loading dialog are hidden once playback actually begins.
        progressBar.setVisibility(View.GONE);
        rlBeforePlay.setVisibility(View.GONE);
        ViewLoading.dismiss(requireActivity());
        // The null check stops resume(), which also calls this method, from stacking timers. The
        // first report fires 30 seconds after playback begins and then every 30 seconds on the
        // main thread; errors are dropped.
        if (uploadLogTask == null) {
            //开始播放后每30秒上传一次播放进度
            uploadLogTask = Observable.interval(30, 30, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((l) -> {
                        videoPlayListener.upLoadLog(mSuperVodPlayerView.curentPosition);
                    }, (e) -> {
                    });
        }

    }

    @Override
    public void sendMsg() {
        //发送聊天信息
        mInputMsgDialog.show(getChildFragmentManager(), null);
    }

    @Override
    public void resume() {
        // Resuming runs the same start handling, so the cover is hidden again and a timer is
        // created only if none exists.
        startPlayBegin();
    }

    @Override
    public void pause() {

    }


    @Override
    public void addDanmu(TCDanmuView tcDanmuView, String str) {

    }

    @Override
    public void changeZiMu(boolean isOpen) {

    }

    @Override
    public int getCreateViewLayoutId() {
        return R.layout.fragment_tencent_video_live;
    }
}
