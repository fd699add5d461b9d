/*
 * Builds dialogs in the PF_Theme_AppCompat_Dialog_NoTitle style around a given view or layout. The
 * helpers differ only in their content and in how the user may dismiss the dialog. The loading
 * dialog ignores outside touches but still closes on Back, and the next two close on neither. The
 * last one lets the caller choose both and sizes the content to itself.
 */
package com.prilevio.plat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevio.sdk.R;

public class PFDialogUtil {
    /**
     * 得到自定义的progressDialog
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root layout params, so setContentView
        // is given explicit MATCH_PARENT params instead.
        View v = inflater.inflate(R.layout.pf_loading, null);// 得到加载view
        TextView tipTextView = v.findViewById(R.id.pf_dialog_loading_text);// 提示文字
        tipTextView.setText(msg);// 设置加载信息
        Dialog loadingDialog = new Dialog(context, R.style.PF_Theme_AppCompat_Dialog_NoTitle);
        // setCancelable is not called, so Back still cancels this dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return loadingDialog;

    }


    /**
     * 得到自定义布局的dialog
     */
    public static Dialog createDialog(Context context, int resId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(resId, null);// 得到加载view
        Dialog dialog = new Dialog(context, R.style.PF_Theme_AppCompat_Dialog_NoTitle);// 创建自定义样式dialog
        // With both kinds of cancel turned off, the dialog closes only when code dismisses it.
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);// 不可以通过触碰屏幕取消
        dialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;

    }

    public static Dialog createDialog(Context context, View pView) {
        Dialog dialog = new Dialog(context, R.style.PF_Theme_AppCompat_Dialog_NoTitle);// 创建自定义样式dialog
        dialog.setCancelable(false);// 不可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);// 不可以通过触碰屏幕取消
        // pView must not already be attached to a parent, or setContentView throws.
        dialog.setContentView(pView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
        return dialog;

    }
    public static Dialog createDialog(Context context, View pView, boolean useBack, boolean touchCancle) {
        Dialog dialog = new Dialog(context, R.style.PF_Theme_AppCompat_Dialog_NoTitle);// 创建自定义样式dialog
        dialog.setCancelable(useBack);// 是否可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(touchCancle);// 是否可以通过触碰屏幕取消
        // WRAP_CONTENT lets the dialog take the size of pView instead of the full width and height
        // that the other helpers request.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(pView, layoutParams);// 设置布局
        return dialog;

    }

}
