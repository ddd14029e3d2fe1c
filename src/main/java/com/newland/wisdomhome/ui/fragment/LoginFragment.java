/*
 * Login screen. initView wires the password visibility toggle, the links to the reset and
 * IP-setting screens, a service-info toast and the login button; initData prefills the fields from
 * SPUtils. The login button validates the input and posts a LoginRequest. On a 200 reply it stores
 * the token, avatar and phone in BaseData, saves or wipes the remembered credentials, then closes
 * this activity and opens MainActivity. initData reads views that initView found, which
 * BaseFragment guarantees by calling the two in that order.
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
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.model.BaseData;
import com.newland.wisdomhome.model.request.LoginRequest;
import com.newland.wisdomhome.model.response.LoginResponse;
import com.newland.wisdomhome.net.api.ApiContent;
import com.newland.wisdomhome.ui.activity.MainActivity;
import com.newland.wisdomhome.ui.activity.ResetActivity;
import com.newland.wisdomhome.ui.activity.SetIpActivity;
import com.newland.wisdomhome.utils.LogUtil;
import com.newland.wisdomhome.utils.SPUtils;
import com.newland.wisdomhome.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

public class LoginFragment extends BaseFragment {

    EditText editName;
    EditText editPwd;
    CheckBox checkboxLook;
    CheckBox checkboxRemember;
    TextView textReset;
    TextView textIpSet;
    TextView textViewService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {
        editName = (EditText) getView().findViewById(R.id.editName);
        editPwd = (EditText) getView().findViewById(R.id.editPwd);
        checkboxLook = (CheckBox) getView().findViewById(R.id.checkboxLook);
        checkboxRemember = (CheckBox) getView().findViewById(R.id.checkboxRemember);
        textReset = (TextView) getView().findViewById(R.id.textReset);
        textIpSet = (TextView) getView().findViewById(R.id.textIpSet);
        textViewService = (TextView) getView().findViewById(R.id.textViewService);

        //是否可见密码
        checkboxLook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Plain TYPE_CLASS_TEXT shows the characters; adding TYPE_TEXT_VARIATION_PASSWORD
                // masks them again.
                if (isChecked) {
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        //重置密码
        textReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ResetActivity.class));
            }
        });

        //设置ip
        textIpSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SetIpActivity.class));
            }
        });

        //显示服务信息
        textViewService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.toast(context, BaseData.serviceText);
            }
        });

        //登录
        getView().findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click continues only when ToastUtils.isFastClick() returns true; otherwise
                // the tap is ignored and nothing is sent.
                if (!ToastUtils.isFastClick()) {
                    return;
                }

                String name = editName.getText().toString();
                String pwd = editPwd.getText().toString();

                // An empty name or password stops here; input made only of spaces is not trimmed,
                // so it passes this check.
                if (name.equals("") || pwd.equals("")) {
                    ToastUtils.toast(context, "用户名或密码不能为空！");
                    return;
                }

                // For example, "12345" (5 characters) is rejected, while "123456" goes on to the
                // request.
                if (pwd.length() < 6) {
                    ToastUtils.toast(context, "密码长度不能小于6位！");
                    return;
                }

                //登录请求
                LoginRequest loginRequest = new LoginRequest();
                // The user-name field is sent as the phone number, and the same text becomes
                // BaseData.userPhone on success.
                loginRequest.setPhone(name);
                loginRequest.setPassword(pwd);
                LogUtil.e("CXY", name);
                // The dialog is hidden again in onNext or onError.
                getLoadingDialog().show();
                // The request is added to disposables so that leaving the view cancels it before a
                // reply can touch the dialog, the fields or getActivity().
                disposables.add(ApiContent.postLogin(loginRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<LoginResponse>() {
                            @Override
                            public void onNext(LoginResponse loginResponse) {
                                getLoadingDialog().dismiss();
                                LogUtil.e("cxy", "" + loginResponse.getCode());
                                // Only code 200 counts as success; other codes show the server's
                                // message and leave the user on this screen.
                                if (loginResponse.getCode() == 200) {
                                    ToastUtils.toast(context, "登录成功!");
                                    // These values are stored in static BaseData fields before
                                    // MainActivity starts, so they are already in place when it
                                    // runs.
                                    BaseData.access_token = loginResponse.getData().getAccess_token();
                                    BaseData.avatar = loginResponse.getData().getAvatar();
                                    BaseData.userPhone = name;

                                    //判断是否记住密码
                                    if (checkboxRemember.isChecked()) {
                                        SPUtils.put(context, "mname", name);
                                        SPUtils.put(context, "mpwd", pwd);
                                        SPUtils.put(context, "mremember", true);
                                    } else {
                                        SPUtils.put(context, "mremember", false);
                                        SPUtils.put(context, "mname", "");
                                        SPUtils.put(context, "mpwd", "");
                                    }
                                    // finish() does not detach the fragment at once, so
                                    // getActivity() on the next line still returns the activity
                                    // used to start MainActivity.
                                    getActivity().finish();
                                    startActivity(new Intent(getActivity(), MainActivity.class));
                                } else {
                                    ToastUtils.toast(context, loginResponse.getMsg());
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
        });
    }

    @Override
    protected void initData() {
        LogUtil.e("loginin", "in");
        // Concatenating with "" turns whatever SPUtils returns into a String, so with the empty
        // default an absent value shows an empty field.
        editName.setText("" + SPUtils.get(context, "mname", ""));
        editPwd.setText("" + SPUtils.get(context, "mpwd", ""));
        // The default false is boxed to Boolean; the cast needs "mremember" to have been stored as
        // a boolean, which is how the login handler writes it.
        checkboxRemember.setChecked((Boolean) SPUtils.get(context, "mremember", false));
    }
}
