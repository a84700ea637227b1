/*
 * Lists the groups the user has joined and opens a group chat when one is tapped. The view model
 * comes from the parent fragment in onCreate and is handed to the data binding, which fills the
 * list through the rv_ImJoinGroupList adapter. onViewCreated sets the layout manager, click
 * listener and adapter on that RecyclerView.
 */
package com.melsanor.kan_dian.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melsanor.comm_core.utils.GlideUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.databinding.FragmentImGroupBinding
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import android.widget.ImageView

import kotlin.jvm.JvmStatic

class ImGroupFragment : Fragment() {

    private var dataBinding: FragmentImGroupBinding? = null

    /**
     * Stays null when this fragment has no parent fragment, since it is only looked up through
     * parentFragment.
     */
    private var viewModel: MessageViewModel? = null

    companion object {

        @JvmStatic
        fun newInstance(): ImGroupFragment = ImGroupFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = parentFragment?.let {
            ViewModelProvider(it)[MessageViewModel::class.java]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dataBinding = FragmentImGroupBinding.inflate(inflater, container, false)
        dataBinding?.viewModel = viewModel
        return dataBinding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataBinding?.mRvJoinGroupList?.run {
            layoutManager = LinearLayoutManager(requireContext())
            // Items are cast to V2TIMGroupInfo, the adapter's element type. Without a view model
            // the role passed is -1, and the unread count passed is always 0.
            mRvAdapter.setOnItemClickListener { adapter, view, i ->
                enterChatAct(requireContext(), ChatInfo().apply {
                    type = 2
                    id = (adapter.data[i] as V2TIMGroupInfo).groupID
                    chatName = (adapter.data[i] as V2TIMGroupInfo).groupName
                }, viewModel?.userRole ?: -1, 0)
            }
            adapter = mRvAdapter
        }
    }

    /**
     * Although it is declared below onViewCreated, this property is initialised when the fragment
     * is constructed, so it already exists when onViewCreated attaches it.
     */
    private val mRvAdapter =
        object : BaseQuickAdapter<V2TIMGroupInfo, BaseViewHolder>(R.layout.item_im_join_group_01) {
            override fun convert(helper: BaseViewHolder, item: V2TIMGroupInfo?) {
                helper.setText(R.id.mTvGroupName, item?.groupName)
                GlideUtils.loadImg(helper.getView<ImageView>(R.id.mIconsViews), item?.faceUrl)
            }
        }
}
