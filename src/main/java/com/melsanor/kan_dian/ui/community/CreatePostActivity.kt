/*
 * Lets the user compose a community post from text, a topic and a reorderable grid of picked
 * images. Images picked through onActivityResult are added to selectList. The submit button stays
 * inactive until there is an image or non-blank text; the click flag tracks this and the title's
 * right text color shows it. Submitting resets finalIndex and mFileList, uploads each image in
 * turn, and then sends the trimmed text, the JSON of mFileList and titleId. On success it posts a
 * CreatePost event and closes. The topic list is fetched after the view is built and sets the
 * default topic.
 */
package com.melsanor.kan_dian.ui.community

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.EventBusHelper
import com.melsanor.comm_core.helper.hasNetWorkConection
import com.melsanor.comm_core.net.BaseModel
import com.melsanor.comm_core.utils.CommonUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.comm_core.weight.commtitle.OnTitleListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.dialog.TwoButtonDialog
import com.melsanor.kan_dian.entity.FileData
import com.melsanor.kan_dian.entity.PostList
import com.melsanor.kan_dian.entity.PostSubmit
import com.melsanor.kan_dian.entity.UploadFile
import com.melsanor.kan_dian.evevt.CreatePost
import com.melsanor.kan_dian.ui.community.adapter.PostAdapter
import com.xueh.picselect.lib.PicSelector
import com.xueh.picselect.lib.decoration.GridSpacingItemDecoration
import com.xueh.picselect.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_create_communit_layout.*

import java.io.File

class CreatePostActivity : KTActivity() {

    /**
     * Picked images, shown in the grid and uploaded by upload in list order.
     */
    var selectList: MutableList<LocalMedia> = mutableListOf()
    /**
     * Upload results, one FileData per image with its URL, width and height. It is cleared before
     * each submit and serialized to JSON for postSubmit.
     */
    var mFileList: MutableList<FileData> = mutableListOf()
    /**
     * True when submitting is allowed. getPicState and the text watcher set it, and the right
     * title click reads it.
     */
    var click = false

    //话题id
    var titleId: Int = 0

    //话题列表
    var postList: PostList? = null

    /**
     * Index of the image now being uploaded. The chained upload calls share it, and it is reset to
     * 0 before each submit.
     */
    internal var finalIndex: Int = 0

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        // A four-column grid with spacing of 8 between images.
        rv_c_pic.layoutManager = GridLayoutManager(this, 4)
        rv_c_pic.addItemDecoration(GridSpacingItemDecoration(4, 8, false))
        // Each time the adapter invokes this callback, the submit state is evaluated again against
        // the current images and text.
        rv_c_pic.adapter = PostAdapter(selectList) {
            getPicState()
        }
        (rv_c_pic.adapter as PostAdapter).apply {
            //设置拖动的监听
            setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                }

                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder?,
                    from: Int,
                    target: RecyclerView.ViewHolder?,
                    to: Int
                ) {
                }

                // Redraws the whole grid once a drag finishes, so every cell reflects the new
                // order.
                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                    notifyDataSetChanged()
                }
            })
        }.apply {
            // ItemTouchHelper drives the drag gestures on the grid, and enableDragItem links it to
            // the adapter so grid items can be dragged to reorder them.
            val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(this)
            val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
            itemTouchHelper.attachToRecyclerView(rv_c_pic)
            enableDragItem(itemTouchHelper)
        }


    }

    override fun initListener() {
        gp_post_bottom.setOnClickListener {
            // No dialog opens until getPostList has delivered topics. Choosing a topic updates
            // titleId and the name shown.
            val topics = postList ?: return@setOnClickListener
            PostTitleDialog
                .getInstance(topics.list.toMutableList()) {
                    titleId = it.id
                    tv_c_post_name.text = it.name
                }
                .show(supportFragmentManager, null)
        }
        commtitle.setOnTitleBarListener(object : OnTitleListener {
            override fun onRightClick(v: View?) {
                // Taps are ignored while there is neither an image nor non-blank text.
                if (click) {
                    if (hasNetWorkConection()) {
                        showProgressDialog()
                        // Reset before each attempt, so a retried submit starts at the first image
                        // and keeps no results from a failed run.
                        finalIndex = 0
                        mFileList.clear()
                        upload(selectList) {
                            // Runs only after every image has uploaded, or at once when none were
                            // picked. The progress dialog stays up through both the uploads and
                            // this request.
                            requestModel.postSubmit(
                                et_c_content.text.trim().toString(),
                                GsonUtils.toJson(mFileList),
                                titleId,
                                lifecycleSubject,
                                object : SuccessCallbacks<PostSubmit>() {
                                    override fun onError(e: Throwable?) {
                                        super.onError(e)
                                        hideProgressDialog()
                                    }
                                    override fun onException(model: BaseModel<*>?) {
                                        super.onException(model)
                                        hideProgressDialog()
                                    }
                                    override fun onSuccess(data: PostSubmit?) {
                                        hideProgressDialog()
                                        ToastUtils.showShort("发布成功")
                                        // Other screens learn of the new post through the
                                        // CreatePost event before this screen closes.
                                        EventBusHelper.post(CreatePost())
                                        finish()
                                    }

                                })
                        }

                    } else {
                        ToastUtils.showShort(getString(R.string.str_no_net_prompts))
                    }
                }
            }

            override fun onLeftClick(v: View?) {
                onBackPressed()
            }

            override fun onTitleClick(v: View?) {

            }
        })
        // Same rule as getPicState: at least one image or non-blank text enables submit.
        addDisposable(RxBindingUtils.textChanges(et_c_content).subscribe {
            if (selectList.isNotEmpty() || !StringUtils.isSpace(it.toString())) {
                click = true
                commtitle.rightView.setTextColor(
                    CommonUtils.getColor(R.color.color_main)
                )
            } else {
                click = false
                commtitle.rightView.setTextColor(
                    CommonUtils.getColor(R.color.cl_DADADA)
                )
            }
        })

    }

    fun getPicState() {
        // Example: no images and text of only spaces gives a disabled button; one image with empty
        // text gives an enabled one.
        if (selectList.isEmpty() && StringUtils.isSpace(et_c_content.text.toString())) {
            click = false
            commtitle.rightView.setTextColor(
                CommonUtils.getColor(R.color.cl_DADADA)
            )
        } else {
            click = true
            commtitle.rightView.setTextColor(
                CommonUtils.getColor(R.color.color_main)
            )
        }
    }

    override fun initDataAfterView() {
        super.initDataAfterView()
        requestModel.getPostList(lifecycleSubject, object : SuccessCallbacks<PostList>() {
            override fun onSuccess(data: PostList) {
                // The first topic becomes the default, so posting without opening the topic dialog
                // uses its id.
                tv_c_post_name.text = data.list[0].name
                titleId = data.list[0].id
                this@CreatePostActivity.postList = data
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Results with request code 188 are added to any images already picked, and then the
            // grid and the submit state are refreshed.
            188 -> {
                selectList.addAll(PicSelector.obtainMultipleResult(data))
                val postAdapter = rv_c_pic.adapter as PostAdapter
                (rv_c_pic.adapter as PostAdapter).setNewData(selectList)
                postAdapter.notifyDataSetChanged()
                getPicState()
            }
        }
    }

    /**
     * Uploads files one request at a time by calling itself from each success, so uploads finish
     * in list order and mFileList follows the order of selectList. An empty list skips straight to
     * uploadSuccess. An error or a non-success response hides the progress dialog and ends the
     * chain without calling uploadSuccess.
     */
    fun upload(files: List<LocalMedia>, uploadSuccess: () -> Unit) {
        if(files.isEmpty()){
            uploadSuccess()
            return
        }
        requestModel.upLoadFile(
            File(files[finalIndex].compressPath),
            lifecycleSubject,
            object : SuccessCallbacks<UploadFile>() {
                override fun onSuccess(data: UploadFile) {
                    // Width and height come from ImageUtils.getSize on the compressed file, which
                    // indexes selectList. The only caller passes selectList as files, so both
                    // indexes point at the same image.
                    mFileList.add(
                        FileData(
                            data.url,
                            ImageUtils.getSize(selectList[finalIndex].compressPath)[0].toString(),
                            ImageUtils.getSize(
                                selectList[finalIndex].compressPath
                            )[1].toString()
                        )
                    )
                    // Example with three images: finalIndex goes 0, 1, 2. The success at 2 equals
                    // size - 1, so it calls uploadSuccess instead of uploading again.
                    if (finalIndex == files.size - 1) {
                        uploadSuccess()
                        return
                    } else {
                        finalIndex++
                        upload(files, uploadSuccess)
                    }
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    hideProgressDialog()
                }

                override fun onException(model: BaseModel<*>?) {
                    super.onException(model)
                    hideProgressDialog()
                }
            })

    }

    override fun onBackPressed() {
        // Any typed character, even whitespace, triggers the confirmation, unlike the submit rule,
        // which needs non-blank text. Confirming finishes the screen without keeping the draft.
        if (selectList.isNotEmpty() || et_c_content.text.length > 0) {
            TwoButtonDialog.getInstance(
                "取消",
                "确定",
                "是否取消发帖"
            )
                .apply {
                    setOnRightClick(object : TwoButtonDialog.onRightClick {
                        override fun onRight() {
                            finish()
                        }
                    })
                }
                .show(supportFragmentManager, null)
        } else {
            super.onBackPressed()
        }
    }

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_create_communit_layout
    }

    override fun onResume() {
        super.onResume()
        // The status bar styling is applied again on every resume when the immersion bar exists,
        // and init() puts the settings into effect.
        mImmersionBar?.run {
            fitsSystemWindows(false)
            statusBarColor(R.color.white)
            statusBarDarkFont(true, 0.2f)
            autoStatusBarDarkModeEnable(true, 0.3f)
            autoDarkModeEnable(true, 0.2f)
            navigationBarEnable(false)
            init()
        }
    }

}
