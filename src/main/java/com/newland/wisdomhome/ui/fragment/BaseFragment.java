/*
 * Base for the app's fragments. Once the view exists, it caches the context and activity, builds a
 * loading dialog, then calls the subclass's initView followed by initData. It clears pending
 * requests when the view is destroyed. The title and back-button helpers look up fixed ids in the
 * subclass's layout.
 */
package com.newland.wisdomhome.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.wisdomhome.R;
import com.newland.wisdomhome.ui.dialog.LoadingDialog;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment {

    Context context;
    Activity activity;

    TextView textViewTitle;
    ImageView imageViewBack;

    LoadingDialog loadingDialog;

    /**
     * Requests whose replies update this fragment's views; cleared in onDestroyView so that no reply
     * reaches a view or an activity that is gone.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.context = getContext();
        this.activity = getActivity();

        loadingDialog = new LoadingDialog(context);

        // initView runs before initData, so data loading can rely on the views that initView has
        // looked up.
        initView();

        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
    }

    protected abstract void initView();

    protected abstract void initData();

    public LoadingDialog getLoadingDialog(){
        return loadingDialog;
    }

    /**
     * This only works after onCreateView has returned a layout that contains textView_title;
     * before that, or without that id, getView() or findViewById gives null.
     */
    public void initTitle(String title) {
        textViewTitle = (TextView) getView().findViewById(R.id.textView_title);
        textViewTitle.setText(title);
    }

    public void setBackINVISIBLE(){
        imageViewBack = (ImageView) getView().findViewById(R.id.back);
        imageViewBack.setVisibility(View.INVISIBLE);
    }
}
