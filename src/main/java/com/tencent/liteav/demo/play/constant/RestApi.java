package com.tencent.liteav.demo.play.constant;

import com.melsanor.comm_core.net.BaseModel;
import com.tencent.liteav.demo.play.bean.IMBean;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * The live-class module's requests.
 */
public interface RestApi {

    //获取IM登录信息
    @GET("index.php?r=im/kefu/sig")
    Observable<BaseModel<IMBean>> loginIm();
}
