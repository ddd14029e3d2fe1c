/*
 * Shows a title-less loading dialog with the dialog_load layout over a transparent window. The
 * icon's animation starts as soon as the dialog is built, and the tip text is fixed in the
 * constructor.
 */
package com.newland.wisdomhome.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.newland.wisdomhome.R;

public class LoadingDialog extends Dialog {

	private ImageView mImage;
	private TextView mTipTextView;

	private String mTipString = "";

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_load);
		
		// Clears the default dialog background so only the layout's own content is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mImage = (ImageView) findViewById(R.id.progress_dialog_icon);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.m_loading_animation);
        mImage.startAnimation(hyperspaceJumpAnimation);

		mTipTextView = (TextView) findViewById(R.id.progress_dialog_msg); // 提示文字

        mTipString = "请稍等";

		mTipTextView.setText(mTipString);// 设置加载信息
	}

}
