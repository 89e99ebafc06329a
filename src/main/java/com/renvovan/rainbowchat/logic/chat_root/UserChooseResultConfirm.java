/*
 * Shows a confirmation dialog for sending a contact card. It shows the recipient's name, uid and
 * avatar, the recommended contact's nickname, and a text box for an optional message. The dialog
 * opens as soon as the constructor runs, and only its buttons close it, never a touch outside it.
 * Subclasses provide the avatar loading and the button behaviour. Send passes the typed text to
 * doClickOK and then the EditText to afterClickOK; Cancel passes the EditText to doClickCancel.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.widget.alert.AlertDialog;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.ContactMeta;

public abstract class UserChooseResultConfirm {
    /**
     * u is shown as the recipient name and uid as its ID; loadHeadIcon is called here, before any
     * subclass constructor body, so subclass fields are not yet assigned.
     */
    public UserChooseResultConfirm(final Activity context, String u, String uid, ContactMeta cm) {
        // 弹出确认界面
        View confirm_form = context.getLayoutInflater().inflate(R.layout.chatting_send_contact_confirm_form
                , (LinearLayout)context.findViewById(R.id.chatting_send_contact_confirm_form_LL));
        ImageView toImageView = confirm_form.findViewById(R.id.chatting_send_contact_confirm_form_toImageView);
        TextView toNameView = confirm_form.findViewById(R.id.chatting_send_contact_confirm_form_toNameView);
        TextView toIdView = confirm_form.findViewById(R.id.chatting_send_contact_confirm_form_toIdView);
        TextView contactNickNameView = confirm_form.findViewById(R.id.chatting_send_contact_confirm_form_contactNickNameView);
        EditText toSay = confirm_form.findViewById(R.id.chatting_send_contact_confirm_form_toSayEdit);
        // 设置被名片推荐人信息
        loadHeadIcon(toImageView);
        toNameView.setText(u);
        toIdView.setText("ID: "+uid);
        // 设置被推荐的名片昵称
        contactNickNameView.setText(cm.getNickName());

        // 显示输入确认界面
        DialogInterface.OnClickListener dl = new DialogInterface.OnClickListener() {
            // 点击发送按钮后
            public void onClick(DialogInterface dialog, int whichButton) {
                // 拿到EditText中的输入内容
                String say = toSay.getText().toString();
                // Runs before afterClickOK, so the send happens before the subclass decides what
                // to do with the input box.
                doClickOK(say);
                // 是否要关闭本确认界面
                afterClickOK(toSay);
            }
        };
        DialogInterface.OnClickListener dnoli = new DialogInterface.OnClickListener() {
            // 点击取消按钮后
            public void onClick(DialogInterface dialog, int whichButton) {
                doClickCancel(toSay);
            }
        };
        // setCanceledOnTouchOutside is applied to the dialog returned by show(), so it takes
        // effect once the dialog is visible.
        new AlertDialog.Builder(context)
                .setTitle(null)
                .setView(confirm_form)
                .setPositiveButton("发送", dl)
                .setNegativeButton(context.getResources().getString(R.string.general_cancel), dnoli)
                .show().setCanceledOnTouchOutside(false);
    }

    protected abstract void loadHeadIcon(ImageView toImageView);
    protected abstract void doClickOK(String toSay);
    protected abstract void afterClickOK(EditText toSay);
    protected abstract void doClickCancel(EditText toSay);
}
