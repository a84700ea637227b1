package com.tencent.liteav.demo.play.common;

import android.util.Log;

import com.melsanor.comm_core.net.BaseModel;
import com.melsanor.comm_core.net.RxSchedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs a common screen's request and hands the data (code 0) or the failed answer back. With the
 * cache enabled, an answer already had for the same screen and keys is handed back without a request.
 */
public class CommonPresenter<T> {
    private static final Map<String, Object> CACHE = new HashMap<>();
    private final CommonContract.ICommonView<T> view;

    public CommonPresenter(CommonContract.ICommonView<T> view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public void getDataFromNet(String key, Boolean byCacheEnable, Object... suffixKeys) {
        String cacheKey = key + Arrays.toString(suffixKeys);
        if (byCacheEnable && CACHE.containsKey(cacheKey)) {
            view.getDataSuccess((T) CACHE.get(cacheKey));
            return;
        }
        view.getDataObservable(suffixKeys).compose(RxSchedulers.<BaseModel<T>>compose()).subscribe(model -> {
            if (model.getCode() == 0) {
                CACHE.put(cacheKey, model.getData());
                view.getDataSuccess(model.getData());
            } else {
                view.getDataFailed(model);
            }
        }, e -> Log.e("CommonPresenter", key + " failed: " + e));
    }
}
