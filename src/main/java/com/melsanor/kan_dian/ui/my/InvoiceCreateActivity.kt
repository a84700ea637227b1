/*
 * Edits and submits invoice details in one of two modes, held in type: 1 (company, chosen by
 * tv_bk_qiye) or 2 (personal, chosen by tv_bk_geren). Both modes share the single et_bk_email
 * field. Each tab click first stashes that field's text under the mode being left, then setType
 * restores the stash of the new mode, restyles the tabs and swaps visible groups. setType also
 * replaces the one live validator that decides whether tv_bk_save is enabled. The save click sends
 * the fields through requestModel.invoiceCreate.
 */
package com.melsanor.kan_dian.ui.my

import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.blankj.utilcode.util.ToastUtils
import com.melsanor.SuccessCallbacks
import com.melsanor.comm_core.helper.setGone
import com.melsanor.comm_core.helper.setVisible
import com.melsanor.comm_core.utils.DrawableUtils
import com.melsanor.comm_core.utils.rx.RxBindingUtils
import com.melsanor.kan_dian.R
import com.melsanor.kan_dian.base.KTActivity
import com.melsanor.kan_dian.entity.SuccessEntity
import com.melsanor.kan_dian.other.Helper

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_invoice_create.*

import java.util.regex.Pattern

class InvoiceCreateActivity : KTActivity() {

    /**
     * Only 1 and 2 are ever assigned; any value other than 1 gets the personal layout in setType.
     */
    var type: Int = 1
    /**
     * Holds et_bk_email's text for mode 1 while mode 2 is shown, and type2String does the same for
     * mode 2.
     */
    var type1String: String = ""
    var type2String: String = ""
    /**
     * The validator subscription of the current mode, kept so setType can stop it before
     * subscribing the next one.
     */
    private var typeDisposable: Disposable? = null

    override fun getCreateViewLayoutId(): Int {
        return R.layout.activity_invoice_create
    }

    override fun initView(inflateView: View?, savedInstanceState: Bundle?) {
    }

    override fun initListener() {

        tv_bk_save.setOnClickListener {
            // isClickable works as the validity flag that setType's validator sets, so a tap on an
            // incomplete form sends nothing. Name, number and email are trimmed; address, bank and
            // remark are sent as typed.
            if (it.isClickable) {
                requestModel.invoiceCreate(type, et_bk_name.text.trim().toString(), et_bk_no.text.trim().toString()
                        , et_bk_email.text.trim().toString(), et_user_addressAndTel.text.toString(), et_user_BankAndCardNo.text.toString()
                        , et_user_remark.text.toString(), lifecycleSubject, object : SuccessCallbacks<SuccessEntity>() {
                    override fun onSuccess(data: SuccessEntity) {
                        ToastUtils.showShort("发票信息保存成功！")
                    }
                });
            }
        }

        // Re-filters et_bk_no on every edit so it holds only upper-case letters and digits.
        addDisposable(RxBindingUtils.textChanges(et_bk_no).subscribe({
            setEditText(et_bk_no)
        }))

        // Called once here to apply mode 1's layout and validator before any tab is tapped.
        setType()

        tv_bk_qiye.setOnClickListener {
            if (type == 1) {
                return@setOnClickListener
            }
            // Example: in mode 2 with "a@x" typed, tapping this stores "a@x" in type2String.
            // setType then refills the field from type1String, or clears it if that is empty.
            type2String = et_bk_email.text.toString()
            type = 1
            setType()
            mGroupCompany.setVisible()
        }

        tv_bk_geren.setOnClickListener {
            if (type == 2) {
                return@setOnClickListener
            }
            type1String = et_bk_email.text.toString()
            type = 2
            setType()
            mGroupCompany.setGone()
        }

        setOnClick(mTvApplyHistory) {
            startActivity(InvoiceHistoryActivity::class.java, true)
        }
    }

    fun setType() {

        // Stops the previous mode's validator, so the two validators never both toggle the button.
        typeDisposable?.dispose()

        if (type == 1) {

            if (type1String.isEmpty()) {
                et_bk_email.text.clear()
            } else {
                et_bk_email.setText(type1String)
            }

            DrawableUtils.setRoundLineBg(tv_bk_qiye, 5, R.color.color_main, R.color.color_main)
            DrawableUtils.setRoundLineBg(tv_bk_geren, 5, R.color.cl_999999, R.color.cl_333333)

            g_bk_bo.setVisible()
            g_bk_name.setVisible()

            // Mode 1 enables saving from the boolean that Helper derives from name, number and
            // email.
            addDisposable(Helper.setEditTextChange(et_bk_name, et_bk_no, et_bk_email, Consumer {
                if (it) {
                    tv_bk_save.isClickable = true
                    DrawableUtils.setRoundBg(tv_bk_save, 18, R.color.color_main, R.color.white)
                } else {
                    tv_bk_save.isClickable = false
                    DrawableUtils.setRoundBg(tv_bk_save, 18, R.color.cl_E5E5E5, R.color.white)
                }
            }).also { typeDisposable = it })

        } else {

            if (type2String.isEmpty()) {
                et_bk_email.text.clear()
            } else {
                et_bk_email.setText(type2String)
            }

            DrawableUtils.setRoundLineBg(tv_bk_geren, 5, R.color.color_main, R.color.color_main)
            DrawableUtils.setRoundLineBg(tv_bk_qiye, 5, R.color.cl_999999, R.color.cl_333333)

            g_bk_bo.setGone()
            g_bk_name.setGone()
            // Mode 2 needs only et_bk_email to be non-empty.
            addDisposable(RxBindingUtils.textChanges(et_bk_email).subscribe({
                if (it.isNotEmpty()) {
                    tv_bk_save.isClickable = true
                    DrawableUtils.setRoundBg(tv_bk_save, 18, R.color.color_main, R.color.white)
                } else {
                    tv_bk_save.isClickable = false
                    DrawableUtils.setRoundBg(tv_bk_save, 18, R.color.cl_E5E5E5, R.color.white)
                }
            }).also { typeDisposable = it })

        }


    }

    // Keeps only upper-case letters and digits in the field
    private fun setEditText(editText: EditText) {
        var temp = editText.getText().toString();
        var tem = Pattern.compile("[^A-Z0-9]")
        temp = tem.matcher(temp).replaceAll("");
        temp = temp.trim()
        // setText fires the text-change subscription again; once the text is clean the strings
        // match, so the loop ends. For example, "ab12 C-3" becomes "12C3" on the first pass and is
        // left alone on the next.
        if (editText.getText().toString() != temp) {
            editText.setText(temp)
            editText.setSelection(temp.length)
        }
    }
}
