/*
 * Watches a phone, an ID-card and a name field, and tells the consumer whether all three are
 * filled.
 */
package com.melsanor.kan_dian.other;

import android.widget.EditText;

import com.melsanor.comm_core.utils.rx.RxBindingUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

public class Helper {

    /**
     * 设置输入框的监听
     */
    public static Disposable setEditTextChange(EditText phoneV,EditText idCardV,EditText nameV, Consumer<Boolean> consumer){
         // combineLatest emits only after every field has produced a value, then again on each
         // change; the caller must dispose the result to stop listening.
         return Observable.combineLatest(RxBindingUtils.textChanges(phoneV),RxBindingUtils.textChanges(idCardV), RxBindingUtils.textChanges(nameV), new Function3<CharSequence, CharSequence, CharSequence, Boolean>() {

                    @Override
                    public Boolean apply(CharSequence phone, CharSequence idCard,CharSequence name) throws Exception {
                        // Text is trimmed first. The ID card must be exactly 18 characters, so 17
                        // or 19 gives false, while phone and name need only one character.
                        return phone.toString().trim().length() > 0 && idCard.toString().trim().length() == 18 && name.toString().trim().length() > 0;
                    }
                }).subscribe(consumer);
    }
}
