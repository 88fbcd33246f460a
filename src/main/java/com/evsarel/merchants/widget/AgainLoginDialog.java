/*
 * Shows a blocking one-button alert that by default carries the session-timeout title and the
 * re-login message. On OK it launches the login action intent, finishes every activity AppManager
 * tracks and closes the alert. Each constructor sets the flag fields before calling initDialog, so
 * the flags are in place when the OK listener reads them. The alert on screen is a separate
 * builder-made dialog held in dialog, shown as soon as construction ends.
 */
package com.evsarel.merchants.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.util.AppManager;

public class AgainLoginDialog extends AlertDialog {

	private TextView title;
	private TextView message;
	private Context mContext;
	private boolean isSumbit = false;//是否提交
	private boolean isOrdered = false;
	/**
	 * Sent under the meassageId extra when isMessage or isOrdered is set; if both are true the
	 * same value is put twice.
	 */
	private long meassageId = 0;
	private boolean isMessage = false;
	private AlertDialog dialog;

	public AgainLoginDialog(Context context) {
		super(context);
		initDialog(context,null,null);
	}
	public  AgainLoginDialog(Context context,boolean isSumbit){
		super (context);
		this.isSumbit = isSumbit;
		initDialog(context,null,null);
	}

	public  AgainLoginDialog(Context context,boolean isSumbit,String titles,String content){
		super (context);
		this.isSumbit = isSumbit;
		initDialog(context,titles,content);
	}

	public AgainLoginDialog(Context context, boolean isMessage, boolean isOrdered, long meassageId) {
		super (context);
		// This form never marks a submit, so no sumbit extra is sent.
		this.isSumbit = false;
		this.isMessage = isMessage;
		this.isOrdered = isOrdered;
		this.meassageId = meassageId;
		initDialog(context,null,null);
	}

	private void initDialog(Context context,String titles,String content) {

		mContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The view is inflated through this outer dialog's inflater but installed in the builder's
		// dialog, not here.
		View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText(context.getString(R.string.txt_timeout));

		if (titles != null){
			title.setText(titles);
		}

		message = (TextView) view.findViewById(R.id.dialog_message);
		message.setText(context.getString(R.string.txt_again_login));

		if (content != null){
			message.setText(content);
		}

		/** 确定 点击 事件 */
		Button btnOk = (Button) view.findViewById(R.id.dialog_btn_ok);
		btnOk.setText(context.getString(R.string.btn_ok));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent in = new Intent();
				in.setAction(mContext.getString(R.string.action_login));
				in.addCategory(Intent.CATEGORY_DEFAULT);

				if (isSumbit){
					in.putExtra("sumbit",true);
				}

				if (isMessage){
					in.putExtra("message",true);
					in.putExtra("meassageId",meassageId);
				}

				if (isOrdered){
					in.putExtra("isOrdered",true);
					in.putExtra("meassageId",meassageId);
				}
				mContext.startActivity(in);
				AppManager.getAppManager().finishAllActivity();
				// dialog is assigned before show, so it is set whenever this click can fire.
				dialog.dismiss();
			}
		});

		Button btnCanel = (Button) view.findViewById(R.id.dialog_btn_canel);
		// Hiding cancel and its divider leaves OK as the only exit, and setCancelable(false) also
		// blocks back-press dismissal.
		btnCanel.setVisibility(View.GONE);

		View vline = view.findViewById(R.id.dialog_line);
		vline.setVisibility(View.GONE);

		builder.setView(view);
		dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
}
