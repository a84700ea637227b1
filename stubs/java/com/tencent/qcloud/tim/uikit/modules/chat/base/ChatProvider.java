/** Stand-in for TUIKit's ChatProvider: the open chat's rows, oldest first; each change is told to the adapter. */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatProvider implements IChatProvider {
    private final List<MessageInfo> mDataSource = new ArrayList<>();
    private MessageListAdapter mAdapter;

    @Override
    public List<MessageInfo> getDataSource() {
        return mDataSource;
    }

    @Override
    public void setAdapter(MessageListAdapter adapter) {
        mAdapter = adapter;
    }

    void addOlder(List<MessageInfo> older, boolean first) {
        mDataSource.addAll(0, older);
        notify(first ? MessageListAdapter.DATA_CHANGE_TYPE_REFRESH : MessageListAdapter.DATA_CHANGE_TYPE_LOAD, older.size());
    }

    void add(MessageInfo info) {
        mDataSource.add(info);
        notify(MessageListAdapter.DATA_CHANGE_TYPE_ADD_BACK, 1);
    }

    void update(MessageInfo info) {
        notify(MessageListAdapter.DATA_CHANGE_TYPE_UPDATE, mDataSource.indexOf(info));
    }

    private void notify(int type, int value) {
        if (mAdapter != null) mAdapter.notifyDataSourceChanged(type, value);
    }
}
