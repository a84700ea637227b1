/**
 * Stand-in for TUIKit's StartGroupMemberSelectActivity: picks one member of the group in extra "groupInfo" (others than
 * oneself, first page loaded here) and returns result 3 with "user_id_select" and "user_namecard_select".
 * The list is a ContactListView under the app's id group_create_member_list.
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TitleBarLayout title = new TitleBarLayout(this);
        title.setTitle("选择提醒的人");
        title.setOnLeftClickListener(v -> finish());
        ContactListView list = new ContactListView(this);
        int id = getResources().getIdentifier("group_create_member_list", "id", getPackageName());
        if (id != 0) list.setId(id);
        root.addView(title);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        list.setOnItemClickListener((position, contact) -> {
            setResult(3, new Intent().putExtra("user_id_select", contact.getId())
                    .putExtra("user_namecard_select", contact.getDisplayName()));
            finish();
        });
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        if (groupInfo == null) return;
        V2TIMManager.getGroupManager().getGroupMemberList(groupInfo.getId(), 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                List<ContactItemBean> members = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo m : result.getMemberInfoList()) {
                    if (!m.getUserID().equals(V2TIMManager.getInstance().getLoginUser())) members.add(new ContactItemBean().covertTIMGroupMemberFullInfo(m));
                }
                list.setDataSource(members);
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }
}
