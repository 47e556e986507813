/*
 * Modal dialog that collects a check code for a user-certificate query and hands it to a listener.
 * onCreate inflates the layout by resource name and wires the single button to onClick, which
 * reads the EditText and passes the button view and that text to the listener.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.sytavik.wbpalmstar.plugin.uexdataanalysis.EUExUtil;

public class QueryUserCertDialog extends Dialog implements View.OnClickListener{
	
	public QueryUserCertDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private EditText checkCodeEt;
	private OnDialogButtonClickListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_emm_query_user_cert_layout"));
		checkCodeEt = (EditText) findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_check_code_et"));
		Button btn = (Button) findViewById(EUExUtil.getResIdID("plugin_uexemm_query_ueser_cert_btn"));
		btn.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here, without super, keeps it from cancelling the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		String checkCode = checkCodeEt.getText().toString();
		listener.onDialogButtonClick(v, checkCode);
	}
	
	/**
	 * Must be set before the button is clicked, because onClick calls the listener directly.
	 */
	public void setOnDialogButtonClickListener(OnDialogButtonClickListener listener){
		this.listener = listener;
	}
	
	public interface OnDialogButtonClickListener{
		
		public void onDialogButtonClick(View view,String checkCode);
		
	}

}
