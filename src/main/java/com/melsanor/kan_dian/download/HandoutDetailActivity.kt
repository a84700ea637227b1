/*
 * Shows a local file given by the path and name extras. initView sets the title and back button,
 * wires the open-in-another-app button, and opens a PdfRenderer when the path is a file whose name
 * ends in .pdf. Only a renderer that opened drives the page list, whose adapter draws each page
 * into a bitmap on bind; onDestroy closes the renderer.
 */
package com.melsanor.kan_dian.download

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melsanor.comm_core.weight.commtitle.OnTitleLeftListener
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.chat.OpenFileUtils
import kotlinx.android.synthetic.main.activity_handout_detail.*

import java.io.File

/**
 * 讲义: a downloaded handout. A PDF shows here page by page; any file can also be opened in
 * another app that reads it.
 */
class HandoutDetailActivity : KTActivity() {

    companion object {
        fun show(context: Context, path: String?, fileName: String?, url: String?) {
            context.startActivity(Intent(context, HandoutDetailActivity::class.java)
                .putExtra("path", path).putExtra("fileName", fileName))
        }
    }

    /**
     * Stays null when the file is missing, not named .pdf or fails to open; the page list then
     * gets no layout manager or adapter.
     */
    private var renderer: PdfRenderer? = null

    override fun getCreateViewLayoutId(): Int = R.layout.activity_handout_detail

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
        val path = intent.getStringExtra("path")
        // Defaults to "" so the dot and suffix checks below also work when the extra is absent.
        val fileName = intent.getStringExtra("fileName") ?: ""
        commtitle.setTitle(fileName)
        commtitle.setOnTitleBarListener(object : OnTitleLeftListener() {
            override fun onLeftClick(v: View?) {
                finish()
            }
        })
        tv_handout_open.setOnClickListener {
            // The extension is passed with its dot and taken from the last dot: "notes.v2.pdf"
            // gives ".pdf", and a name with no dot gives null.
            OpenFileUtils.openFileUserThirdApp(this, path,
                if (fileName.contains('.')) fileName.substring(fileName.lastIndexOf('.')) else null)
        }
        // A null path becomes File(""), which is not a file, so no renderer is tried.
        val file = File(path ?: "")
        if (file.isFile && fileName.endsWith(".pdf", true)) {
            // Any failure, such as a file that is not a readable PDF, is dropped here, and the
            // open button still works.
            try {
                renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            } catch (e: Throwable) {
            }
        }
        renderer?.let {
            rv_handout_pages.layoutManager = LinearLayoutManager(this)
            rv_handout_pages.adapter = PageAdapter(it)
        }
    }

    override fun initListener() {
    }

    override fun onDestroy() {
        renderer?.close()
        super.onDestroy()
    }

    /** One page a row, drawn at the screen's width. */
    private class PageAdapter(private val renderer: PdfRenderer) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = renderer.pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            image.adjustViewBounds = true
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // PdfRenderer allows one open page at a time, so the page is closed in finally even if
            // rendering throws.
            val page = renderer.openPage(position)
            try {
                val width = holder.itemView.resources.displayMetrics.widthPixels
                // The height keeps the page's aspect ratio in integer math: a 595×842 page on a
                // 1080-pixel-wide screen gives 1080*842/595 = 1528.
                val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                // A new ARGB bitmap is transparent; filling it white gives the page a white
                // background wherever the PDF draws nothing.
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                (holder.itemView as ImageView).setImageBitmap(bitmap)
            } finally {
                page.close()
            }
        }
    }
}
