/*
 * Binds each comment to the item_comment row: it shows the name, text and avatar, then styles the
 * row by role and fills the time label. The avatar, colour and time rules each set every property
 * in both branches, so a recycled row never keeps the previous row's look. Timestamps are in
 * seconds. The label format depends on how old the comment is. For every row after the first, the
 * label is shown only when the comment is more than five minutes after the comment just above it.
 */
package com.tencent.liteav.demo.play.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.liteav.demo.play.R;
import com.tencent.liteav.demo.play.bean.CourseEnterResponse;
import com.tencent.liteav.demo.play.utils.GlideUtils;
import com.tencent.liteav.demo.play.utils.TCTimeUtils;

/**
 * 评论列表
 */
public class CommentAdapter extends BaseQuickAdapter<CourseEnterResponse.CommentBean
        , BaseViewHolder> {
    public CommentAdapter() {
        super(R.layout.item_comment);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseEnterResponse.CommentBean data) {
        ImageView imageView = helper.getView(R.id.iv_small_avatar);
        helper.setText(R.id.tv_user_name, data.getName());
        helper.setText(R.id.tv_comment, data.getContent());
        // Comments under the fixed administrator name with no avatar URL use the bundled admin
        // icon, and 6 px padding shrinks it inside its frame. Every other branch sets padding back
        // to 0, so a recycled view does not keep that inset.
        if (data.getName().equals("系统管理员")) {
            if (data.getAvatar() == null || "".equals(data.getAvatar())) {
                imageView.setImageResource(R.drawable.ic_avatar_admin);
                imageView.setPadding(6, 6, 6, 6);
            } else {
                GlideUtils.loadRoundAvatarImage(mContext, data.getAvatar(), imageView);
                imageView.setPadding(0, 0, 0, 0);
            }
        } else {
            GlideUtils.loadRoundAvatarImage(mContext, data.getAvatar(), imageView);
            imageView.setPadding(0, 0, 0, 0);
        }


        // Role 2 gets white text on a tinted bubble, and any other role gets dark text on a white
        // bubble. Both branches set text colour and tint.
        if (data.getRole() == 2){
            helper.setTextColor(R.id.tv_comment, 0xFFFFFFFF);
            helper.getView(R.id.tv_comment).setBackgroundTintList(ColorStateList.valueOf(0xFFC7A17D));
        } else {
            helper.setTextColor(R.id.tv_comment, Color.parseColor("#333333"));
            helper.getView(R.id.tv_comment).setBackgroundTintList(ColorStateList.valueOf(0xFFFFFFFF));
        }
        // Only role 1 gets the distinct name colour; every other role gets the grey name colour.
        if (data.getRole() == 1){
            helper.setTextColor(R.id.tv_user_name, Color.parseColor("#0054F2"));
        } else {
            helper.setTextColor(R.id.tv_user_name, Color.parseColor("#999999"));
        }
        // p is the holder's position. For any row after the first, it picks out the previous
        // comment in getData().
        int p = helper.getPosition();//下标
        long time = data.getTime();
        // The raw seconds value is written first, so if formatting below throws, the catch leaves
        // this number showing. The first row stays visible because only the p > 0 branch can hide
        // the label.
        helper.setVisible(R.id.time,true);
        helper.setText(R.id.time, time + "");
        try {
            // intervalTime is the comment's age in seconds, and time*1000 converts it to
            // milliseconds for the TCTimeUtils helpers. Example: a comment 3 days old gives
            // 259200, which lands in the weekday band.
            long intervalTime = System.currentTimeMillis() / 1000 - time;
            boolean sameData = TCTimeUtils.isSameData(System.currentTimeMillis(), time*1000);
            // xiaoyu is the gap to the previous comment in seconds. Example: times 1000 and 1200
            // differ by 200, which is not over 300, so this row's label is hidden.
            if (p > 0) {
                //与上一条数据比较
                long afterTime = getData().get(p - 1).getTime();
                //相隔超过5分钟才显示时间
                long xiaoyu = time - afterTime;
                View view = helper.getView(R.id.time);
                // Comments older than 7 days (604800 s) are formatted with TCTimeUtils.ymdhm. Ages
                // from 1 day up to and including 7 days use getWeek.
                if (intervalTime > 86400 * 7L) {
                    String ymdhm = TCTimeUtils.ymdhm(time*1000);
                    helper.setText(R.id.time, ymdhm);

                    if (xiaoyu > 300L) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                } else if (intervalTime <= 86400 * 7L && intervalTime >= 86400L) {
                    String week = TCTimeUtils.getWeek(time*1000);
                    helper.setText(R.id.time, week);
                    if (xiaoyu > 300L) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                } else if (intervalTime < 86400L) {
                    String ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    if (sameData) {
                        ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    } else {
                        ms2DateOnlyDay = TCTimeUtils.getWeek(time*1000);
                    }
                    helper.setText(R.id.time, ms2DateOnlyDay);
                    if (xiaoyu > 300L) {
                        view.setVisibility(View.VISIBLE);
                    }else {
                        view.setVisibility(View.GONE);
                    }
                }
            } else {
                // The first row has no predecessor, so its label stays visible and only its format
                // is chosen, using the same bands as above. Any age under a day gets the
                // isSameData choice, whether or not it is over 300 seconds.
                if (System.currentTimeMillis() / 1000 - time > 86400 * 7L) {
                    String ymdhm = TCTimeUtils.ymdhm(time*1000);
                    helper.setText(R.id.time, ymdhm);
                } else if (System.currentTimeMillis() / 1000 - time <= 86400 * 7L && System.currentTimeMillis() / 1000 - time >= 86400L) {
                    String week = TCTimeUtils.getWeek(time*1000);
                    helper.setText(R.id.time, week);
                } else if (System.currentTimeMillis() / 1000 - time > 300L) {
                    String ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    if (sameData) {
                        ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    } else {
                        ms2DateOnlyDay = TCTimeUtils.getWeek(time*1000);
                    }
                    helper.setText(R.id.time, ms2DateOnlyDay);
                } else {
                    String ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    if (sameData) {
                        ms2DateOnlyDay = TCTimeUtils.ms2DateOnlyDay(time*1000);
                    } else {
                        ms2DateOnlyDay = TCTimeUtils.getWeek(time*1000);
                    }
                    helper.setText(R.id.time, ms2DateOnlyDay);
                }
            }
        }catch (Exception e){
            //格式化失败时保留原始时间显示
        }
    }


}
