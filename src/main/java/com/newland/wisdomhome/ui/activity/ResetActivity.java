/*
 * Lets a user set a new password using a phone number, a security question and its answer. Input
 * is checked in order: no empty field, a phone matching the mobile pattern, both passwords at
 * least 6 characters, then both equal. The first failed check shows a toast and stops. Only after
 * all checks pass is a ForgetRequest posted, with a loading dialog shown until the response or
 * error arrives. A 200 code closes the screen. When a phone is already stored in BaseData,
 * initData fills it in and locks the field.
 */
package com.newland.wisdomhome.ui.activity;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.request.ForgetRequest;
import com.newland.wisdomhome.model.response.BaseResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.regex.Pattern;

/**
 * 密码重置页
 */
public class ResetActivity extends BaseActivity {

    EditText editName,editPwd,editConfirm,editAnswer;
    Spinner spinnerQuestion;
    CheckBox checkboxLook,checkboxConfirm;

    @Override
    protected int setLayoutID() {
        return R.layout.activity_reset;
    }

    @Override
    protected void initView() {
        setLogin(false);
        initTitle("密码重置");

        editName = findViewById(R.id.editName);
        editPwd = findViewById(R.id.editPwd);
        editConfirm = findViewById(R.id.editConfirm);
        editAnswer = findViewById(R.id.editAnswer);
        spinnerQuestion = findViewById(R.id.spinnerQuestion);
        checkboxLook = findViewById(R.id.checkboxLook);
        checkboxConfirm = findViewById(R.id.checkboxConfirm);


        // Checking shows the password as plain text, and unchecking restores the password
        // variation. The variation is combined with TYPE_CLASS_TEXT because a variation only
        // applies together with its class. The confirm field below works the same way.
        checkboxLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1){
                if (arg1){
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        checkboxConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1){
                if (arg1){
                    editConfirm.setInputType(InputType.TYPE_CLASS_TEXT);
                }else{
                    editConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToastUtils.isFastClick()) return;
                String phone = editName.getText().toString();
                String pwd = editPwd.getText().toString();
                String confirm = editConfirm.getText().toString();
                // The question is sent as text, not as an index: it is the string-array entry at
                // the spinner's selected position.
                String question = getResources().getStringArray(R.array.array_question)[spinnerQuestion.getSelectedItemPosition()];
                String answer = editAnswer.getText().toString();
                if (phone.equals("") || pwd.equals("") || confirm.equals("") || answer.equals("")){
                    ToastUtils.toast(context,"不允许空数据！");
                    return;
                }else{
                    // Pattern.matches needs the whole string to match, so exactly 11 digits are
                    // accepted: a listed prefix, then 8 more digits. For example, 13812345678
                    // matches through 13[0-9] followed by 12345678, while 12812345678 fails
                    // because 12 is not a listed prefix.
                    String rulePhone = "^((13[0-9])|(17[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0-9]))\\d{8}$";
                    boolean phoneflag = Pattern.matches(rulePhone, phone);
                    if (!phoneflag) {
                        ToastUtils.toast(context, "请输入正确的手机号！");
                        return;
                    }
                    if (pwd.length() < 6) {
                        ToastUtils.toast(context, "密码长度不能小于6位！");
                        return;
                    }
                    if (confirm.length() < 6) {
                        ToastUtils.toast(context, "密码长度不能小于6位！");
                        return;
                    }
                    if (!pwd.equals(confirm)) {
                        ToastUtils.toast(context, "两次密码不一致！");
                        return;
                    } else {
                        ForgetRequest forgetRequest = new ForgetRequest();
                        forgetRequest.setPhone(phone);
                        forgetRequest.setNewPwd(pwd);
                        forgetRequest.setQuestion(question);
                        forgetRequest.setAnswer(answer);
                        // The loading dialog is dismissed in both onNext and onError. Each path
                        // must keep that call, or the dialog stays on screen.
                        getLoadingDialog().show();
                        LogUtil.e("cxy", phone + "/" + question);
                        disposables.add(ApiContent.postForget(forgetRequest)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableObserver<BaseResponse>() {
                                    @Override
                                    public void onNext(BaseResponse response) {
                                        getLoadingDialog().dismiss();
                                        LogUtil.e("cxy", new Gson().toJson(response));
                                        if (response.getCode() == 200) {
                                            ToastUtils.toast(context, "修改成功!");
                                            // The screen closes only on success. Any other code
                                            // shows the server's message and keeps the input for
                                            // another try.
                                            finish();
                                        } else {
                                            ToastUtils.toast(context, response.getMsg());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        getLoadingDialog().dismiss();
                                        ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                }));
                    }
                }
            }
        });
    }
    @Override
    protected void initData(){
        // The field is prefilled and locked only when a non-empty phone is stored; otherwise it
        // stays editable and the user types the number.
        if(BaseData.userPhone!=null&&!BaseData.userPhone.equals("")) {
            editName.setEnabled(false);
            editName.setText(BaseData.userPhone);
        }
    }
}
