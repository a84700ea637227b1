/*
 * Renders a two-level course list: subject rows carry a play-status badge, and lesson rows sit
 * beneath them. The constructor stores the id of the course being shown and maps each view type to
 * a layout. Both row kinds compare their own course id with that stored id, which decides the
 * highlight and whether a tap toasts or calls enterClass. enterClass itself only records a
 * statistics event.
 */
package com.tencent.liteav.demo.play.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.statisti_lib.StatistiUtils;
import com.tencent.liteav.demo.play.R;
import com.tencent.liteav.demo.play.bean.SelectorCourseResponse;
import com.tencent.liteav.demo.play.item.SelectorLessonItem;
import com.tencent.liteav.demo.play.item.SelectorSubjectItem;

import java.util.List;

/**
 * 课程列表
 */
public class SelectorLessonAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity
        , BaseViewHolder> {
    /**
     * convert casts type 0 to SelectorSubjectItem and type 1 to SelectorLessonItem, so each item
     * must report the matching type or the cast throws.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    /**
     * Id of the course being shown. It must be non-null, because every bind calls equals on it.
     * Rows whose course id equals it get the highlight, and tapping them toasts instead of calling
     * enterClass.
     */
    String courseId;
    public SelectorLessonAdapter(List<MultiItemEntity> data, String CourseId) {
        super(data);
        this.courseId = CourseId;
        addItemType(TYPE_LEVEL_0, R.layout.item_selector_lesson_parent);
        addItemType(TYPE_LEVEL_1, R.layout.item_selector_lesson_child);

    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_LEVEL_0:
                SelectorSubjectItem selectorSubjectItem = (SelectorSubjectItem) item;
                helper.setText(R.id.tv_subject_name, selectorSubjectItem.getSubjectName());
                // The background is reset to shape_status_class on every bind. Statuses 1 and 3
                // keep that background. Status 0 and any unknown value switch to
                // shape_shengchengzhong, so a recycled badge never keeps the other drawable.
                int playStatus = selectorSubjectItem.getPlayStatus();
                helper.setBackgroundRes(R.id.status,R.drawable.shape_status_class);
                if (playStatus == 1) {
                    helper.setText(R.id.status, "直播中");
                } else if (playStatus == 3) {
                    helper.setText(R.id.status, "回放");
                } else if (playStatus == 0) {
                    helper.setText(R.id.status, "待开始");
                    helper.setBackgroundRes(R.id.status,R.drawable.shape_shengchengzhong);
                } else {
                    helper.setText(R.id.status, "生成中");
                    helper.setBackgroundRes(R.id.status,R.drawable.shape_shengchengzhong);
                }
                // The arrow icon follows the item's expanded state; a collapsed item shows the
                // expand arrow.
                helper.setImageResource(R.id.iv_collapse_expand,
                        !selectorSubjectItem.isExpanded() ? R.drawable.ic_arrow_expand : R.drawable.ic_arrow_collapse);
                // The listener is replaced on every bind and captures this row's playStatus and
                // item, so a recycled view never acts on the old row. Status 1 calls enterClass
                // unless the course is the current one. Status 3 does the same, but toasts instead
                // when the id is empty. Status 0 and other values only toast.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (playStatus == 1) {
                            if (courseId.equals(selectorSubjectItem.getCourseId())){
                                ToastUtils.showShort("当前正在直播");
                            }else {
                                // parseInt turns "15" into 15. An id that is not a decimal integer
                                // throws NumberFormatException inside the click handler.
                                enterClass(Integer.parseInt(selectorSubjectItem.getCourseId()));
                            }
                        } else if (playStatus == 3) {
                            if (courseId.equals(selectorSubjectItem.getCourseId())){
                                ToastUtils.showShort("当前正在直播");
                            }else {
                                if (TextUtils.isEmpty(selectorSubjectItem.getCourseId())){
                                    ToastUtils.showShort("暂无回放");
                                }else {
                                    enterClass(Integer.parseInt(selectorSubjectItem.getCourseId()));
                                }
                            }
                        } else if (playStatus == 0) {
                            ToastUtils.showShort("暂未开始");
                        } else {
                            ToastUtils.showShort("暂无回放");
                        }
                    }
                });
                if (selectorSubjectItem.isEmpty()) {
                    helper.setVisible(R.id.iv_collapse_expand, false);
                } else {
                    helper.setVisible(R.id.iv_collapse_expand, false);
                }
                // The current course gets a light grey background and accent title colour, and
                // other subjects get white and dark text. Both branches set both values, so
                // recycled rows reset.
                if (courseId.equals(selectorSubjectItem.getCourseId())){
                    helper.setBackgroundColor(R.id.parent_root, Color.parseColor("#fff4f4f4"));
                    helper.setTextColor(R.id.tv_subject_name,Color.parseColor("#C7A17D"));
                }else {
                    helper.setBackgroundColor(R.id.parent_root, Color.parseColor("#ffffff"));
                    helper.setTextColor(R.id.tv_subject_name,Color.parseColor("#333333"));
                }
                break;
            case TYPE_LEVEL_1:
                //子条目
                SelectorLessonItem selectorLessonItem = (SelectorLessonItem) item;
                // Lesson rows show the file's title and its time_long value printed as-is with the
                // minutes suffix.
                SelectorCourseResponse.ListBean.FileListBean data = selectorLessonItem.getData();
                helper.setText(R.id.title, data.getTitle());
                helper.setText(R.id.time, data.getTime_long() + "分钟");
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as subject rows. Example: with courseId "12", a lesson with id
                        // "12" only toasts, while one with "15" calls enterClass(15).
                        if (courseId.equals(selectorLessonItem.getCourseId())){
                            ToastUtils.showShort("正在播放");
                        }else {
                            enterClass(Integer.parseInt(selectorLessonItem.getCourseId()));
                        }
                    }
                });
                // The current course's lesson rows get the grey background, and all others white.
                if (courseId.equals(selectorLessonItem.getCourseId())){
                    helper.setBackgroundColor(R.id.child_root, Color.parseColor("#fff4f4f4"));
                }else {
                    helper.setBackgroundColor(R.id.child_root, Color.parseColor("#ffffff"));
                }
                break;

        }
    }

    /**
     * Records a statistics event whose extra field is a key=value string, e.g. courseId=15.
     * Nothing else in this method reacts to the tap.
     */
    void enterClass(int id) {
        StatistiUtils.onStats("bofangye", "bofangye_xuanzhong_kecheng", "courseId=" + id);
    }
}
