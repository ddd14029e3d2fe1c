/*
 * Registers a new account from a form with phone, password, confirmation, security question and
 * answer. initView looks up the widgets and wires two checkboxes that show or mask the password
 * fields, a link that toasts the service text, and the start button. The start button validates
 * the input locally before it posts a RegRequest. On success the token and avatar from the
 * response, plus the phone that was entered, are stored in BaseData, and MainActivity replaces the
 * current activity. initData has nothing to load.
 */
package com.newland.wisdomhome.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.request.RegRequest;
import com.newland.wisdomhome.model.response.LoginResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.util.regex.Pattern;

public class RegFragment extends BaseFragment {
    EditText editName, editPwd, editConfirm, editAnswer;
    Spinner spinnerQuestion;
    CheckBox checkboxLook, checkboxConfirm;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reg, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        editName = (EditText) getView().findViewById(R.id.editName);
        editPwd = (EditText) getView().findViewById(R.id.editPwd);
        editConfirm = (EditText) getView().findViewById(R.id.editConfirm);
        editAnswer = (EditText) getView().findViewById(R.id.editAnswer);
        spinnerQuestion = (Spinner) getView().findViewById(R.id.spinnerQuestion);
        checkboxLook = (CheckBox) getView().findViewById(R.id.checkboxLook);
        checkboxConfirm = (CheckBox) getView().findViewById(R.id.checkboxConfirm);

        checkboxLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked restores the masked text
                // input type. The confirmation field below follows the same rule.
                if (isChecked) {
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        checkboxConfirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editConfirm.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        getView().findViewById(R.id.textViewService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the service text held in BaseData as a toast.
                ToastUtils.toast(context, BaseData.serviceText);
            }
        });


        getView().findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes on only when isFastClick() returns true; any other result drops
                // it before validation or any request.
                if (!ToastUtils.isFastClick()) {
                    return;
                }

                String phone = editName.getText().toString();
                String password = editPwd.getText().toString();
                String confirm = editConfirm.getText().toString();
                // The question text is looked up in array_question by the spinner's selected
                // index, so the spinner entries must stay in the same order as that array.
                String question = getResources().getStringArray(R.array.array_question)[spinnerQuestion.getSelectedItemPosition()];
                String answer = editAnswer.getText().toString();
                // Validation stops at the first failure, in this order: empty fields, phone
                // format, password length, confirmation length, then match.
                if (phone.equals("") || password.equals("") || confirm.equals("") || answer.equals("")) {
                    ToastUtils.toast(context, "不允许空数据！");
                    return;
                }
                // Accepts exactly 11 digits: a listed three-digit prefix plus eight digits.
                // 13812345678 passes through 13[0-9]; 15412345678 fails because 15 must be
                // followed by 0-3 or 5-9.
                String regexphone = "^((13[0-9])|(17[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18[0-9]))\\d{8}$";
                if (!Pattern.matches(regexphone, phone)) {
                    ToastUtils.toast(context, "请输入正确的手机号！");
                    return;
                }

                // Counts characters, so a length of 6 is the shortest accepted.
                if (password.length() < 6) {
                    ToastUtils.toast(context, "密码长度不能小于6位！");
                    return;
                }
                if (confirm.length() < 6) {
                    ToastUtils.toast(context, "密码长度不能小于6位！");
                    return;
                }
                // Compared exactly, so any difference in case or spaces counts as a mismatch.
                if (!password.equals(confirm)) {
                    ToastUtils.toast(context, "两次密码不一致！");
                    return;
                }

                LogUtil.e("cxy", phone + "/" + question);

                RegRequest regRequest = new RegRequest();
                regRequest.setPhone(phone);
                regRequest.setPassword(password);
                regRequest.setQuestion(question);
                regRequest.setAnswer(answer);
                LogUtil.e("cxylog", phone);
                // Shown before subscribing and dismissed in both onNext and onError, so either
                // outcome closes it.
                getLoadingDialog().show();
                disposables.add(ApiContent.postReg(regRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<LoginResponse>() {
                            @Override
                            public void onNext(LoginResponse response) {
                                LogUtil.e("cxy", response.getCode() + "/" + response.getMsg());
                                getLoadingDialog().dismiss();
                                if (response.getCode() == 200) {
                                    ToastUtils.toast(context, "注册成功!");
                                    // Token, avatar and phone go into static BaseData fields for
                                    // later screens to read; the phone comes from the local input,
                                    // not from the response.
                                    BaseData.access_token = response.getData().getAccess_token();
                                    BaseData.avatar = response.getData().getAvatar();
                                    BaseData.userPhone = phone;
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                    // Finishing the host activity takes the registration screen
                                    // off the back stack after MainActivity starts.
                                    getActivity().finish();
                                } else {
                                    ToastUtils.toast(context, response.getMsg());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                getLoadingDialog().dismiss();
                                // Any error from the request stream ends here with a generic
                                // connection message instead of the server's text.
                                ToastUtils.toastCustom(context, "未能连接至服务端，请检查网络。");

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
            }
        });

    }

    /**
     * Registration needs no data loaded in advance, so this stays empty.
     */
    @Override
    protected void initData() {

    }
}
