/*
 * Builds the intent that opens the student info screen, packing the student id, an optional group
 * id and a role under the keys that screen reads back.
 */
package com.melsanor.kan_dian.chat

import android.content.Context
import android.content.Intent
import android.util.Log

const val Extra_StudentId = "Student"
const val Extra_GroupId = "GroupId"

const val Tag = "ImStudentInfoActivity"


/**
 * 进入群聊成员处理界面
 * @param studentId 学生的 id
 * @param groupId 群组 id
 * @param userRole 当前的角色
 *
 */
fun enterStudentInfoAct(context: Context, studentId: String, groupId: String? = null, userRole: Int = -1) {
    Log.i(Tag, "start $Tag studentId = $studentId  groupId = $groupId")
    val intent = Intent(context, ImStudentInfoActivity::class.java)
    intent.putExtra(Extra_StudentId, studentId)
    intent.putExtra(Extra_GroupId, groupId)
    // The "UserRole" key is a literal here and in the activity, so both must change together.
    intent.putExtra("UserRole", userRole)
    context.startActivity(intent)
}
