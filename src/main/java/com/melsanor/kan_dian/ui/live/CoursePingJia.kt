/*
 * Shows a full-width, bottom-aligned rating dialog for a course, with a row of five stars, a grid
 * of labels and a text box, and sends the rating through ApiFactory. onViewCreated binds the views
 * and then calls setData, which loads the labels for the "5" entry to match the default star
 * value. Each star tap stores the level in star, redraws the stars and hint with setStar, then
 * swaps the grid's labels and clears the picked ones with flushStar. Grid taps add or remove
 * labels in listStr, and commit joins that list into the request. A non-null response sets
 * isEvaluate to 1 and calls pingJiaFinishListener.
 */
package com.melsanor.kan_dian.ui.live

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.melsanor.comm_core.helper.BaseDialogHelper
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.api.ApiFactory
import com.melsanor.kan_dian.ui.home.bean.CourseEnterBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CoursePingJia(private val courseEnterResponse: CourseEnterBean, private val pingJiaFinishListener: () -> Unit) : BaseDialogHelper(), View.OnClickListener {

    private var star1: ImageView? = null

    private var star2: ImageView? = null

    private var star3: ImageView? = null

    private var star4: ImageView? = null

    private var star5: ImageView? = null

    private var commit: TextView? = null

    private var close: ImageView? = null

    private var dengJi: TextView? = null

    private var content: EditText? = null

    private var gridview: MyGridView? = null

    private var adapter: VideoPlayView.ContentAdapter? = null

    /**
     * Starts at 5 because setData fills the grid with the labels of the "5" entry, so the stars
     * and labels agree before any tap.
     */
    private var star: Int = 5

    /**
     * Comes from setData; when it is 1, commit shows a toast and sends nothing.
     */
    var isEvaluate: Int = 0

    /**
     * Labels of the current star level, in the grid's order, so a tapped position maps back to its
     * label.
     */
    private var labels: List<String>? = null


    /**
     * Labels the user has picked for the current level; flushStar clears it whenever the level
     * changes.
     */
    private var listStr: MutableList<String> = ArrayList()


    private var evaluateTime: Int = 0

    /**
     * Touches outside and the back key do not close the dialog, so it closes only through its own
     * controls.
     */
    init {
        setWidth(1f)
        setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(false)
        setCanceledBack(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.view_player_pingjia
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setVisible()

        close = view.findViewById(R.id.close)
        close?.setOnClickListener(this)
        star1 = view.findViewById(R.id.star1)
        star1?.setOnClickListener(this)
        star2 = view.findViewById(R.id.star2)
        star2?.setOnClickListener(this)
        star3 = view.findViewById(R.id.star3)
        star3?.setOnClickListener(this)
        star4 = view.findViewById(R.id.star4)
        star4?.setOnClickListener(this)
        star5 = view.findViewById(R.id.star5)
        star5?.setOnClickListener(this)
        content = view.findViewById(R.id.content)
        gridview = view.findViewById(R.id.gridview);
        gridview?.setAdapter(adapter)
        setAdapter()
        commit = view.findViewById(R.id.commit)
        commit?.setOnClickListener(this)
        dengJi = view.findViewById(R.id.dengji)
        dengJi?.setOnClickListener(this)


        setData(courseEnterResponse)
    }


    /**
     * The listener is set only if the grid was found in the layout. If labels is still null when
     * an item is tapped, it throws.
     */
    private fun setAdapter() {
        if (gridview != null) {
            gridview!!.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    val datas = labels?: throw  NullPointerException()
                    val lab = datas[position]
                    // Toggle the tapped label in the selection
                    if (listStr.contains(lab)) {
                        listStr.remove(lab)
                    } else {
                        listStr.add(lab)
                    }
                    // The cell is restyled from listStr after the toggle. The cell is matched by
                    // its own text, so cells with the same text change together.
                    val tv = view as TextView
                    if (listStr.contains(tv.text.toString())) {
                        tv.setBackgroundResource(R.drawable.shape_content_canable)
                        tv.setTextColor(Color.parseColor("#f57039"))
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_content_unable)
                        tv.setTextColor(Color.parseColor("#666666"))
                    }
                }
            }
        }

    }

    /**
     * A fresh adapter replaces any earlier one each time this runs. If evaluateTags is null, no
     * labels are loaded and commit keeps its layout state.
     */
    fun setData(courseEnterResponse: CourseEnterBean) {
        evaluateTime = courseEnterResponse.evaluateTime
        isEvaluate = courseEnterResponse.isEvaluate
        adapter = VideoPlayView.ContentAdapter()
        gridview?: throw NullPointerException()
        gridview!!.setAdapter(adapter)
        val list = courseEnterResponse.evaluateTags
        if (list != null) {
            for (i in list.indices) {
                val bb = list[i]
                if (bb.star == "5") {
                    labels = bb.labels
                    adapter?: throw NullPointerException()
                    // Passes the tags of the saved evaluation alongside the labels, so the adapter
                    // gets both the choices and the prior selection.
                    adapter!!.getData(bb.labels, courseEnterResponse.evaluate.tags)
                }

            }
            commit?.setBackgroundResource(R.drawable.shape_btn_enable)
            commit?.setEnabled(true)
        }

    }

    /**
     * Every call site passes isClick as true, so the branch that locks the stars, text box, grid
     * and commit is not reached from this class.
     */
    private fun setStar(starLevel: Int, str: String, isClick: Boolean) {
        if (!isClick) {
            star1?.setClickable(false)
            star2?.setClickable(false)
            star3?.setClickable(false)
            star4?.setClickable(false)
            star5?.setClickable(false)
            content?.setEnabled(false)
            gridview?.setEnabled(false)
            commit?.setBackgroundResource(R.drawable.shape_btn_un_enable)
        }
        // star1 is never redrawn here, so it stays as the layout draws it. Stars 2 to N are shown
        // selected and the rest unselected. For level 3, star2 and star3 are filled and star4 and
        // star5 are empty. The hint changes only while the text box is empty.
        when (starLevel) {
            1 -> {
                dengJi?.text = "非常差"
                star2?.setImageResource(R.drawable.starweixuanzhong)
                star3?.setImageResource(R.drawable.starweixuanzhong)
                star4?.setImageResource(R.drawable.starweixuanzhong)
                star5?.setImageResource(R.drawable.starweixuanzhong)
                if (TextUtils.isEmpty(str))
                    content?.setHint(R.string.star1)
            }
            2 -> {
                dengJi?.text = "差"
                star2?.setImageResource(R.drawable.starxuanzhong)
                star3?.setImageResource(R.drawable.starweixuanzhong)
                star4?.setImageResource(R.drawable.starweixuanzhong)
                star5?.setImageResource(R.drawable.starweixuanzhong)
                if (TextUtils.isEmpty(str))
                    content?.setHint(R.string.star2)
            }
            3 -> {
                dengJi?.text = "一般"
                star2?.setImageResource(R.drawable.starxuanzhong)
                star3?.setImageResource(R.drawable.starxuanzhong)
                star4?.setImageResource(R.drawable.starweixuanzhong)
                star5?.setImageResource(R.drawable.starweixuanzhong)
                if (TextUtils.isEmpty(str))
                    content?.setHint(R.string.star3)
            }
            4 -> {
                dengJi?.text = "好"
                star2?.setImageResource(R.drawable.starxuanzhong)
                star3?.setImageResource(R.drawable.starxuanzhong)
                star4?.setImageResource(R.drawable.starxuanzhong)
                star5?.setImageResource(R.drawable.starweixuanzhong)
                if (TextUtils.isEmpty(str))
                    content?.setHint(R.string.star4)
            }
            5 -> {
                dengJi?.text = "非常好"
                star2?.setImageResource(R.drawable.starxuanzhong)
                star3?.setImageResource(R.drawable.starxuanzhong)
                star4?.setImageResource(R.drawable.starxuanzhong)
                star5?.setImageResource(R.drawable.starxuanzhong)
                if (TextUtils.isEmpty(str))
                    content?.setHint(R.string.star5)
            }
        }
    }

    /**
     * The loop compares each entry's star string with the level as text, for example "3". Every
     * entry before the match resets the adapter to empty lists. If no entry matches, the grid ends
     * up empty, and labels keeps the previous level's list.
     */
    private fun flushStar(starLevel: Int) {
        if (courseEnterResponse != null) {
            listStr.clear()
            val list = courseEnterResponse?.evaluateTags
            if (list != null) {
                for (i in list.indices) {
                    val bb = list[i]
                    if (bb.star == "" + starLevel) {
                        labels = bb!!.labels
                        adapter?.getData(bb.labels, courseEnterResponse?.evaluate!!.tags)
                        break
                    }
                    adapter?.getData(ArrayList(), ArrayList<Any>())
                }
            }
        }
    }


    override fun onClick(view: View) {
        // Reads the text box before the switch, so setStar knows whether to change the hint.
        var cont: String = ""
        content?.let { cont = it.text.toString() }
        when (view.id) {
            R.id.star1 -> {
                star = 1
                setStar(1, cont, true)
                flushStar(star)
            }
            R.id.star2 -> {
                star = 2
                setStar(2, cont, true)
                flushStar(star)

            }
            R.id.star3 -> {
                star = 3
                setStar(3, cont, true)
                flushStar(star)

            }
            R.id.star4 -> {
                star = 4
                setStar(4, cont, true)
                flushStar(star)

            }
            R.id.star5 -> {
                star = 5
                setStar(5, cont, true)
                flushStar(star)

            }
            R.id.commit -> {
                if (isEvaluate == 1) {
                    Toast.makeText(context, "已经评价过此课程", Toast.LENGTH_SHORT).show()
                    return
                }

                var cont = content?.text.toString()
                // A rating of 4 or 5 may be sent with any text. Lower ratings need at least 5
                // characters. For example, 3 stars with a 4-character text shows the toast
                // instead.
                if (star >= 4 || cont.length >= 5) {
                    var isAbled = 0
                    // isAbled is sent as 1 only when the course status is 2; otherwise it is 0.
                    if (courseEnterResponse?.status == 2) {
                        isAbled = 1
                    }
                    // Turning commit off before the request blocks a second tap while it runs. It
                    // is turned back on only when the response is null.
                    commit?.setEnabled(false)
                    // Runs on the main dispatcher, so the views can be changed straight after
                    // getTeacherEvaluate returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        // Selected labels joined with a trailing comma each
                        var str = ""
                        for (s in listStr) {
                            // For picks "a" and "b", str becomes "a,b,".
                            str += "$s,"
                        }
                        // courseId falls back to "0" when it is null.
                        val teacherEvaluate = ApiFactory.getInstance().getTeacherEvaluate(courseEnterResponse.shuidiId.toString(), courseEnterResponse?.courseId
                                ?: "0", isAbled, star, cont, str)
                        if (teacherEvaluate!= null) {
                            isEvaluate = 1
                            pingJiaFinishListener.invoke()
                        } else {
                            commit?.setEnabled(true)
                        }
                    }
                } else {
                    Toast.makeText(context, "评论内容不能少于5个字符", Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ll_pingjia -> {
                dismiss()
            }
            R.id.close -> {
                // Goes through the replaceable closeActionListener rather than calling dismiss()
                // directly, so the host can change what closing does.
                closeActionListener.invoke()
            }
        }
    }

    /**
     * By default this dismisses the dialog and finishes the host. It casts context to Activity, so
     * the dialog must be shown from an Activity.
     */
    var closeActionListener:() -> Unit  = {
        dismiss()
        (context as Activity).finish()
    }

}
