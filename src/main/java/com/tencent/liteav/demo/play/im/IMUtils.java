/*
 * Process-wide singleton that owns one IMMessageMgr and offers login and group-exit helpers on top
 * of it. initIm must run before loginIM or quitGroup, because those use mIMMessageMgr without
 * creating it. Login takes its credentials either directly or, through initIM, from a loginIm REST
 * request whose IMBean is then passed on. Failures reported with code 0 are not passed to the
 * caller's CallBack.
 */
package com.tencent.liteav.demo.play.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsanor.comm_core.net.BaseObserver;
import com.melsanor.comm_core.net.RxSchedulers;
import com.melsanor.comm_core.net.ServiceGenerator;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.liteav.demo.play.bean.IMBean;
import com.tencent.liteav.demo.play.constant.RestApi;

public class IMUtils {

    public IMMessageMgr mIMMessageMgr;
    private volatile static IMUtils singleton;

    private IMUtils() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronised first check see only a
     * fully built instance, and the second check inside the lock stops two threads from each
     * creating one.
     */
    public static IMUtils getInstance( ){
        if (singleton == null) {
            synchronized ( IMUtils.class) {
                if (singleton == null) {
                    singleton = new IMUtils();
                }
            }
        }
        return singleton;
    }

    public interface CallBack{
        void onSuccess( );
        void onError( );
    }
    private static final String TAG = "IMUtils";


    /**
     * Each call replaces the manager, so any listener or joined group id held by the previous
     * manager is lost.
     */
    public void initIm(Context context){
        mIMMessageMgr = null;
        mIMMessageMgr = new IMMessageMgr(context);
    }

    /**
     * sdkAppId must be a decimal integer; otherwise Integer.parseInt throws before any login
     * starts.
     */
    public void loginIM(final String Identifier, final String sdkAppId, final String userSig, final CallBack callBack) {
        mIMMessageMgr.initialize(Identifier, userSig, Integer.parseInt(sdkAppId), new IMMessageMgr.Callback() {
            @Override
            public void onError(int code, String msg) {
                if (callBack != null){
                    // An error with code 0 reaches neither the caller nor the log.
                    if (code != 0) {
                        callBack.onError( );
                        Log.e(TAG,"错误: "+ msg + code);
                    }
                }
            }

            @Override
            public void onSuccess(Object... args) {
                Log.i(TAG,Identifier+" 登录成功");
                if (callBack != null){
                    callBack.onSuccess();
                }
            }
        });
    }

    public void quitGroup(String groupId) {
        // Both results are discarded, so the caller cannot learn whether the quit worked.
        mIMMessageMgr.quitGroup(String.valueOf(groupId), new IMMessageMgr.Callback() {
            @Override
            public void onError(int errCode, String errInfo) {

            }

            @Override
            public void onSuccess(Object... args) {

            }
        });
    }

    public Boolean isLogin(){
        // This checks only that the SDK reports a non-empty login user, not the login status.
        if (TextUtils.isEmpty(V2TIMManager.getInstance().getLoginUser())){
            return false;
        }else {
            return true;
        }
    }

    public void initIM(CallBack callBack) {
        // Fetches IM credentials over HTTP and then logs in with them; a request failure goes to
        // onError after the base observer's own handling.
        ServiceGenerator.getService(RestApi.class)
                .loginIm()
                .compose(RxSchedulers.compose())
                .subscribe(new BaseObserver<IMBean>() {
                    @Override
                    protected void onSuccess(IMBean data) {
                        loginIM(data,callBack);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (callBack != null) {
                            callBack.onError();
                        }
                    }
                });
    }

    public void loginIM(IMBean data, CallBack callBack) {
        // Same flow as the string overload, with the fields read from the IMBean; getSdkAppID must
        // parse as an integer.
        mIMMessageMgr.initialize(data.getIdentifier(),
                data.getUserSig(),
                Integer.parseInt(data.getSdkAppID()), new IMMessageMgr.Callback() {
                    @Override
                    public void onError(int code, String msg) {
                        if (callBack != null && code != 0){
                            callBack.onError();
                        }
                    }

                    @Override
                    public void onSuccess(Object... args) {
                        if (callBack != null){
                            callBack.onSuccess();
                        }
                        Log.e("debug",V2TIMManager.getInstance().getLoginUser()+"=====");
                    }
                });
    }
}
