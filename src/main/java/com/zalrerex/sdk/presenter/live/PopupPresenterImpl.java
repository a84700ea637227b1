/*
 * Listens on the shared socket for popup put, update, delete and cancel events and shows immediate
 * popups through a listener fetched from ListenerManager. It also keeps saved popups to show when
 * the live stream ends. Each event's "args" object becomes a LifeConfig.PopUpBean. handlePopupBean
 * maintains the saved list, and dispatchPopup posts a PopupItem to the UI thread. Socket listeners
 * are attached in the constructor and detached by destroy(), which also clears and nulls the list.
 */
package com.zalrerex.sdk.presenter.live;

import android.text.TextUtils;

import com.zalrerex.sdk.config.LifeConfig;
import com.zalrerex.sdk.event.ListenerManager;
import com.zalrerex.sdk.event.OnPopupPutListener;
import com.zalrerex.sdk.module.PopupItem;
import com.zalrerex.sdk.socket.SocketManager;
import com.zalrerex.utils.HandlerUtil;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PopupPresenterImpl implements IPresenter {
    /**
     * Saved beans matched by uuid; only type 3 beans with status 1 are ever added.
     */
    private List<LifeConfig.PopUpBean> popups = new ArrayList<>();
    /**
     * Cached lazily by dispatchPopup and cleared by destroy().
     */
    OnPopupPutListener listener;
    private SocketManager socketManager;


    public PopupPresenterImpl() {
        socketManager = SocketManager.getInstance();
        registerListeners();
    }

    private void registerListeners() {
        // Without a SocketManager instance nothing is registered, and unregisterListeners skips
        // too.
        if (socketManager == null) return;
        socketManager.on("popup:put", putListener);
        socketManager.on("popup:upt", updateListener);
        socketManager.on("popup:del", deleteListener);
        socketManager.on("popup:cancel", cancelListener);
    }

    /**
     * Each argument is cast to a JSONObject and its "args" object parsed into a bean.
     */
    final Emitter.Listener putListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            for (Object o : objects) {
                JSONObject jsonObject = (JSONObject) o;
                LifeConfig.PopUpBean bean = LifeConfig.PopUpBean.objectFromData(jsonObject.optJSONObject("args").toString());
                // Type 1 with status 1 is shown at once; handlePopupBean leaves the saved list
                // unchanged for type 1, since it acts only on types 2 and 3.
                if (bean.type == 1 && bean.status == 1) {
                    dispatchPopup(new PopupItem(bean.uuid, bean.img, bean.img1, bean.url, bean.duration, bean.saveButton));
                }
                handlePopupBean(bean);
            }

        }
    };

    /**
     * Updates never show a popup; they only refresh or drop the saved entry through
     * handlePopupBean.
     */
    final Emitter.Listener updateListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            for (Object o : objects) {
                JSONObject jsonObject = (JSONObject) o;
                LifeConfig.PopUpBean bean = LifeConfig.PopUpBean.objectFromData(jsonObject.optJSONObject("args").toString());
                handlePopupBean(bean);
            }
        }
    };

    final Emitter.Listener deleteListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            for (Object o : objects) {
                JSONObject jsonObject = (JSONObject) o;
                JSONObject argsObject = jsonObject.optJSONObject("args");
                try {
                    // getString throws JSONException when "uuid" is absent. The exception is
                    // caught and logged, so the remaining arguments are still processed.
                    String uuid = argsObject.getString("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        removePopupByUuid(uuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Handled the same way as deleteListener: the saved entry with this uuid is removed.
     */
    final Emitter.Listener cancelListener = new Emitter.Listener() {
        @Override
        public void call(Object... objects) {
            for (Object o : objects) {
                JSONObject jsonObject = (JSONObject) o;
                JSONObject argsObject = jsonObject.optJSONObject("args");
                try {
                    String uuid = argsObject.getString("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        removePopupByUuid(uuid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * For type 2 or 3, saved entries with the bean's uuid are removed first. Then a type 3 bean
     * with status 1 replaces any remaining match or is appended. Example: with A saved, an update
     * for A with type 3 and status 0 removes A and stores nothing, so no popup appears for A at
     * live end.
     */
    private void handlePopupBean(LifeConfig.PopUpBean bean) {
        if (bean == null) return;

        for (int i = 0; i < popups.size(); i++) {
            if (popups.get(i).uuid.equals(bean.uuid) && (bean.type == 2 || bean.type == 3)) {
                popups.remove(i);
            }
        }

        if (bean.type == 3 && bean.status == 1) {
            int index = indexOfPopup(bean.uuid);
            //结束推送时弹出结束推送的弹窗
            if (index != -1) {
                popups.set(index, bean);
            } else {
                popups.add(bean);
            }
        }

    }

    /**
     * 推送弹窗
     */
    private void dispatchPopup(final PopupItem item) {
        // The lookup by id 16386 runs only while no listener is cached. If none is registered, the
        // popup is dropped.
        if (listener == null) {
            listener = (OnPopupPutListener) ListenerManager.getInstance().getListener(16386);
        }
        if (listener != null) {
            HandlerUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again at run time, so a destroy() between posting and
                    // running suppresses the call.
                    OnPopupPutListener current = listener;
                    if (current != null) {
                        current.onPopupPut(item);
                    }
                }
            });
        }
    }

    private void removePopupByUuid(String uuid) {
        for (int i = 0; i < popups.size(); i++) {
            if (popups.get(i).uuid.equals(uuid)) {
                popups.remove(i);
            }
        }
    }

    /**
     * Returns -1 for an empty list or an unmatched uuid. It also returns -1 when a null entry
     * comes before the match, because the scan stops there.
     */
    private int indexOfPopup(String uuid) {
        if (popups == null || popups.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < popups.size(); i++) {
            if (popups.get(i) == null) {
                break;
            }
            if (popups.get(i).uuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    private void unregisterListeners() {
        if (socketManager == null) return;
        socketManager.off("popup:put", putListener);
        socketManager.off("popup:upt", updateListener);
        socketManager.off("popup:del", deleteListener);
        socketManager.off("popup:cancel", cancelListener);
    }

    @Override
    public void destroy() {
        unregisterListeners();
        // Clearing this stops already-posted runnables from reaching the listener.
        listener = null;
        if (popups != null) {
            popups.clear();
            // After this, dispatchLiveEndPopup returns early.
            popups = null;
        }
    }

    /**
     * 直播结束时，显示已保存的结束推送弹窗
     */
    public void dispatchLiveEndPopup() {
        // Shows each saved type 3 popup with status 1. The list is not cleared, so a second call
        // shows them again.
        if (popups == null || popups.isEmpty()) return;
        for (LifeConfig.PopUpBean popup : popups) {
            if (popup.type == 3 && popup.status == 1) {
                dispatchPopup(new PopupItem(popup.uuid, popup.img, popup.img1, popup.url, popup.duration, popup.saveButton));
            }
        }
    }

    /**
     * Seeds state from an initial list: type 2 with status 1 is shown at once, and handlePopupBean
     * saves type 3 beans for the live end. A null or empty list is ignored.
     */
    public void setPopupList(List<LifeConfig.PopUpBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (LifeConfig.PopUpBean bean : list) {
            if (bean.type == 2 && bean.status == 1) {
                dispatchPopup(new PopupItem(bean.uuid, bean.img, bean.img1, bean.url, bean.duration, bean.saveButton));
            }
            //结束推送时弹出结束推送的弹窗
            handlePopupBean(bean);
        }
    }
}
