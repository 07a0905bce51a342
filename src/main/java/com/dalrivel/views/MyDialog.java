/*
 * Builds the app's custom dialogs from one set of texts and click callbacks. A caller fills the
 * nested Builder through chained setters, then calls one create method. That method inflates a
 * layout, copies the title, message and button texts into it, and wires each button to a
 * DialogListener that gets the dialog plus a string. Buttons whose text was never set are hidden.
 * createFestival and createGetRemoteCheck also store their dialog in the Builder so that setPhoto
 * can later swap its picture. The remote-check variant validates two sets of credentials locally
 * before sending them through NetWorkFunctionUtils with the caller's Handler.
 */
package com.dalrivel.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrivel.util.MyMD5;
import com.dalrivel.util.NetWorkFunctionUtils;
import com.dalrivel.util.OverallSituationData;
import com.dalrivel.util.PublicFunction;
import com.dalrivel.xhdlsm.R;
import com.dalrivel.xhdlsm.inter.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDialog extends Dialog {

	private static String TAG = "MyDialog";
	public MyDialog(Context context) {
		// Theme 0 lets the platform Dialog pick its default theme; every create method in Builder
		// passes R.style.DialogTheme instead.
		this(context, 0);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Keeps configuration until a create method turns it into a MyDialog; setters return this, so
	 * they can be chained in any order before create. One Builder can produce several dialogs, and
	 * each one reads the field values current at its build.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * The listener fields are read when a button is clicked, not when the dialog is built.
		 * Replacing a listener afterwards changes what an already created dialog calls, provided a
		 * listener existed at build time so the click handler was attached.
		 */
		private DialogListener positiveButtonClickListener1;
		private DialogListener negativeButtonClickListener1;
		private View contentView;
		/**
		 * Holds the last dialog built by createFestival or createGetRemoteCheck. setPhoto targets
		 * it, and the remote-check button handlers read it at click time, so a later call to
		 * either method redirects them.
		 */
		private MyDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			// The resource is resolved here with the Builder's context, so the title is fixed at
			// this call and not at create time.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
	
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set the Dialog content view
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Changes only the label and keeps any listener already set; without a listener the button
		 * shows but ignores taps.
		 */
		public Builder setPositiveText(String positiveButtonText) {
			this.positiveButtonText = positiveButtonText;
			
			return this;
		}
		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param positiveButtonText
		 * @param positiveButtonClickListener1
		 * @return
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogListener positiveButtonClickListener1) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener1 = positiveButtonClickListener1;
			return this;
		}
		
		/**
		 * Changes only the label; the cancel button shows but ignores taps unless
		 * setNegativeButton supplied a listener.
		 */
		public Builder setNegativeText(String negativeButtonText) {
			this.negativeButtonText = negativeButtonText;
			return this;
		}
		
		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param negativeButtonText
		 * @param negativeButtonClickListener1
		 * @return
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogListener negativeButtonClickListener1) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener1 = negativeButtonClickListener1;
			return this;
		}
		/**
		 * Builds a single-input dialog with the title in the tip view, an EditText with an empty
		 * hint, and confirm and cancel buttons; message is not used. The positive callback gets
		 * the EditText's text at click time, so typing 37.5 delivers "37.5", while the negative
		 * callback gets an empty string. Neither button dismisses the dialog, so the listener must
		 * do that with the dialog it is handed.
		 */
		public MyDialog createTemp() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			
			// A touch outside the window cancels this dialog, and the back key does too, because
			// cancelable stays at the platform default.
			dialog.setCanceledOnTouchOutside(true);
			
			View layout = inflater.inflate(R.layout.layout_dialog_get_temp, null);
			((TextView) layout.findViewById(R.id.tip)).setText(title);
			((TextView) layout.findViewById(R.id.textView_confirm)).setText("确定");
			// Attaches the layout at full width and wrapped height; setContentView at the end
			// installs the same view again as the window content.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			final EditText edit_dialog = (EditText) layout.findViewById(R.id.edit_dialog_group_device);
			edit_dialog.setHint("");
			// set the confirm button
		
					if (positiveButtonText != null) {
						((TextView) layout.findViewById(R.id.textView_confirm))
								.setText(positiveButtonText);
						// Text without a listener leaves a visible confirm button that does
						// nothing when tapped.
						if (positiveButtonClickListener1 != null) {
							((TextView) layout.findViewById(R.id.textView_confirm))
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											positiveButtonClickListener1.onClick(dialog,edit_dialog.getText().toString());
										}
									});
						}
					} else {
						// if no confirm button just set the visibility to GONE
						layout.findViewById(R.id.textView_confirm).setVisibility(
								View.GONE);
					}
			
			// Same rule as the confirm button: no text hides the button, and text without a
			// listener leaves it inert.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				layout.findViewById(R.id.textView_cancel).setVisibility(
						View.GONE);
			}
			
			dialog.setContentView(layout);
			return dialog;

		}
		
		
		/***
		 * 创建dialog函数
		 * 
		 * @return dialog
		 */
		public MyDialog create() {
			// Builds a message dialog with one confirm button and ignores the negative text and
			// listener. The positive callback gets null as its string, while the other create
			// methods pass an empty string, so a listener shared between variants must handle
			// both.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			
			dialog.setCanceledOnTouchOutside(true);
			
			View layout = inflater.inflate(R.layout.layout_dialog, null);
			((TextView) layout.findViewById(R.id.tip)).setText(title);
			((TextView) layout.findViewById(R.id.tv_dialog_msg)).setText(message);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_confirm))
						.setText(positiveButtonText);
				if (positiveButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_confirm))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener1.onClick(dialog,null);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.textView_confirm).setVisibility(
						View.GONE);
			}
			
			dialog.setContentView(layout);
			return dialog;
		}
		public MyDialog create2() {
			
			// Defaults to letting a touch outside the window cancel the dialog.
			return create2(true);
		}
		/***
		 * 创建带确定/取消按钮的dialog函数
		 * 
		 * @param responsecancel 点击外部是否可取消
		 * @return dialog
		 */
		public MyDialog create2(boolean responsecancel) {
			// Builds a two-button message dialog. responsecancel controls only cancelling by
			// outside touch; the back key still cancels, since setCancelable is left at its
			// default.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			
			dialog.setCanceledOnTouchOutside(responsecancel);
			
			View layout = inflater.inflate(R.layout.layout_dialog2, null);
			((TextView) layout.findViewById(R.id.tip)).setText(title);
			((TextView) layout.findViewById(R.id.tv_dialog_msg)).setText(message);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		
			// set the confirm button
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_confirm))
						.setText(positiveButtonText);
				if (positiveButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_confirm))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.textView_confirm).setVisibility(
						View.GONE);
			}

			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				layout.findViewById(R.id.textView_cancel).setVisibility(
						View.GONE);
			}
			
			dialog.setContentView(layout);
			return dialog;
		}
		/**
		 * 创建进度条Dialog函数
		 * 
		 * @return dialog
		 */
		public MyDialog createWait() {
			// Builds a progress dialog that shows only message in tv_progressbar and ignores title
			// and buttons. A touch outside cancels it, so it can't be relied on to stay up until
			// code dismisses it.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(R.layout.layout_dialog_progressbar, null);
			((TextView) layout.findViewById(R.id.tv_progressbar)).setText(message);
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Builds a picture-and-text dialog with no buttons. A null bitmap hides the image, an
		 * empty or null message hides the text, and tapping whichever is shown dismisses the
		 * dialog. With both absent the dialog shows no content and closes only by outside touch or
		 * the back key.
		 */
		public MyDialog createFestival(Bitmap bitMap) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			this.dialog = dialog;// setPhoto updates this dialog
			View layout = inflater.inflate(R.layout.layout_dialog_festival, null);
			
			if(bitMap!=null){
				((RoundImageView) layout.findViewById(R.id.img_festival)).setImageBitmap(bitMap);
				((RoundImageView) layout.findViewById(R.id.img_festival)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						  dialog.dismiss();
						
					}
				});
			}else{
				((RoundImageView) layout.findViewById(R.id.img_festival)).setVisibility(View.GONE);
			}
			  
			if(!TextUtils.isEmpty(message)){
				((TextView) layout.findViewById(R.id.tv_dialog_msg)).setText(message);
				((TextView) layout.findViewById(R.id.tv_dialog_msg)).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}else{
				((TextView) layout.findViewById(R.id.tv_dialog_msg)).setVisibility(View.GONE);
			}
			   
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Swaps the picture in the dialog stored in the dialog field, but only while it is
		 * showing; a dismissed or never-shown dialog is left alone and the bitmap is dropped. When
		 * that dialog's layout has no img_festival, findViewById returns null; the resulting
		 * exception is caught and logged instead of thrown.
		 */
		public void setPhoto(Bitmap bitMap) {
		try {
			if (dialog != null && dialog.isShowing()) {
				((ImageView) dialog
						.findViewById(R.id.img_festival))
						.setImageBitmap(bitMap);
			}
		} catch (Exception e) {
			
			Log.e(TAG, "setPhoto Exception:"+e.toString());
		}
		}
		
		
		/**
		 * 创建不可被打断的Dialog函数 对于是否能touch outside 默认设置为不可，即只能通过程序打断
		 * 
		 * @return dialog
		 */
		public MyDialog createNoInterrupt() {
			// Ignores every Builder field and shows a fixed layout. Outside touches don't cancel
			// it, but the back key still can, because setCancelable is not changed.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.layout_dialog_no_interrupt,
					null);
			dialog.setContentView(layout);
			return dialog;
		}
		
		
		
		/*
		 * 
		 * 创建操作人/监护人双重验证的Dialog
		 * 
		 */
	
		public MyDialog createGetRemoteCheck(final Handler handler,
				final int devStatus) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Assigns the Builder's dialog field, not a local, so setPhoto and the click handlers
			// below use this dialog until another createFestival or createGetRemoteCheck call
			// replaces it.
			dialog = new MyDialog(context, R.style.DialogTheme);

			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.layout_dialog_check_remote,
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			final EditText operator_phone = (EditText) layout.findViewById(R.id.edit_dialog_operator_phone);

			// Caps the operator phone field at 11 characters: pasting 123456789012 leaves
			// 12345678901 with the cursor at the end, and shows a toast. The setText call fires
			// afterTextChanged again, but at 11 characters the check is false, so it doesn't loop.
			operator_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable edt) {
					String temp = edt.toString();
					if (temp.length() > 11) {

						temp = temp.substring(0, 11);

						operator_phone.setText(temp);
						operator_phone.setSelection(temp.length());
						PublicFunction.getToast(
								context, "电话号码为11位");
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
			
			
			
			final EditText operator_passwd = (EditText) layout.findViewById(R.id.edit_dialog_operator_passwd);
			
			final EditText guardian_phone = (EditText) layout.findViewById(R.id.edit_dialog_guardian_phone);
			
			// Applies the same 11-character cap and toast to the guardian phone field.
			guardian_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable edt) {
					String temp = edt.toString();
					if (temp.length() > 11) {

						temp = temp.substring(0, 11);

						guardian_phone.setText(temp);
						guardian_phone.setSelection(temp.length());
						PublicFunction.getToast(
								context, "电话号码为11位");
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
			
			final EditText guardian_passwd = (EditText) layout.findViewById(R.id.edit_dialog_guardian_passwd);
			
			
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_confirm))
						.setText(positiveButtonText);
				if (positiveButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_confirm))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// All four fields are read at click time, so each tap
									// validates the current input.
									final String testoperator_phone = operator_phone.getText().toString();
									final String testoperator_passwd = operator_passwd.getText().toString();
									final String testguardian_phone = guardian_phone.getText().toString();
									final String testguardian_passwd = guardian_passwd.getText().toString();
									/**
									 * 在点击确定时，先行本地验证，
									 * 1.操作人， 监护人否为空
									 * 2.操作人按照登录账号判断
									 * */
									
									if(TextUtils.isEmpty(testoperator_phone)){
										// Checks run in a fixed order, and only the first failure
										// is shown, in a separate AlertDialog, while the form
										// stays open. TextUtils.isEmpty treats spaces as content,
										// so "  " passes the empty checks. The operator phone must
										// differ from the guardian phone and equal
										// OverallSituationData.phoneNumber exactly, so a trailing
										// space fails.
										promptAlertDialog("操作人电话不能为空");
									}else if(TextUtils.isEmpty(testoperator_passwd)){
										promptAlertDialog("操作人密码不能为空");
									}else if(TextUtils.isEmpty(testguardian_phone)){
										promptAlertDialog("监护人电话不能为空");
									}else if(TextUtils.isEmpty(testguardian_passwd)){
										promptAlertDialog("监护人密码不能为空");
									}else if(testoperator_phone.equals(testguardian_phone)){
										promptAlertDialog("操作人和监护人不能为同一用户");
									}else if(!testoperator_phone.equals(OverallSituationData.phoneNumber))
									{
										promptAlertDialog("操作人与登录用户名不一致");
									}
									
									else{
										
										// Both passwords go into the request only as the strings
										// returned by MyMD5.GetMD5Code; the phone numbers are sent
										// as typed.
										MyMD5 mymd5 = new MyMD5();
										String operatorpasswd =  mymd5.GetMD5Code(testoperator_passwd);
										String guardianpasswd =  mymd5.GetMD5Code(testguardian_passwd);
										
										// Starts from the shared request object and adds four
										// credential keys. A JSONException is caught and ignored,
										// so the request still goes out with whatever keys were
										// added before it.
										JSONObject dataObj = OverallSituationData.requestDataObj();
										
										try{
											dataObj.put("operatorPH", testoperator_phone);
											dataObj.put("operatorPW", operatorpasswd);
											dataObj.put("guardianPH", testguardian_phone);
											dataObj.put("guardianPW", guardianpasswd);
											
										}catch(JSONException e){
											
										}
										
										
										
										// handler and devStatus pass through unchanged. The
										// positive listener is called right after this returns,
										// with an empty string rather than the credentials.
										NetWorkFunctionUtils.devDoubleAuthRequest(handler, devStatus,
												dataObj);
										positiveButtonClickListener1.onClick(dialog,"");
									}
								}

							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.textView_confirm).setVisibility(
						View.GONE);
			}

			// The cancel callback also hands over the dialog field as it stands when clicked.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				layout.findViewById(R.id.textView_cancel).setVisibility(
						View.GONE);
			}

			dialog.setContentView(layout);
			
			
			
			// Window attributes are set after setContentView. With CENTER gravity, y is an offset
			// from the centre, so -200 raises the dialog 200 pixels above the middle of the
			// screen.
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			
			
			dialog.getWindow().setGravity(Gravity.CENTER);
			
			lp.y=-200;
			dialog.getWindow().setAttributes(lp);
			
			
			return dialog;
		}
		

		/**
		 * 弹出提示信息对话框
		 * 
		 * @param Info 提示内容
		 */

		public void promptAlertDialog(String Info) {
			// Opens a separate platform AlertDialog over the form with the Builder's context; its
			// button has no listener and only closes the prompt.
			new AlertDialog.Builder(context).setTitle("提示").setMessage(Info)
					.setPositiveButton("确定", null).show();
		}
		/***
		 * 创建提示dialog函数
		 * 
		 * @return dialog
		 */
		public MyDialog createAlert() {
			// Builds a title, message and two-button dialog wired like create2(false), but from
			// layout_dialog_alert with the message in tv_dialog_msg_alert; outside touches never
			// cancel it.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate(R.layout.layout_dialog_alert, null);
			((TextView) layout.findViewById(R.id.tip)).setText(title);
			((TextView) layout.findViewById(R.id.tv_dialog_msg_alert)).setText(message);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (positiveButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_confirm))
						.setText(positiveButtonText);
				if (positiveButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_confirm))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.textView_confirm).setVisibility(
						View.GONE);
			}

			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.textView_cancel))
						.setText(negativeButtonText);
				if (negativeButtonClickListener1 != null) {
					((TextView) layout.findViewById(R.id.textView_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener1.onClick(dialog,"");
								}
							});
				}
			} else {
				layout.findViewById(R.id.textView_cancel).setVisibility(
						View.GONE);
			}
			
			dialog.setContentView(layout);
			return dialog;
		}

		
	public MyDialog createAlert2() {
		// Uses the same wiring as createAlert but inflates layout_dialog_alert2 and writes the
		// message to tv_dialog_msg.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final MyDialog dialog = new MyDialog(context, R.style.DialogTheme);
		dialog.setCanceledOnTouchOutside(false);
		View layout = inflater.inflate(R.layout.layout_dialog_alert2, null);
		((TextView) layout.findViewById(R.id.tip)).setText(title);
		((TextView) layout.findViewById(R.id.tv_dialog_msg)).setText(message);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (positiveButtonText != null) {
			((TextView) layout.findViewById(R.id.textView_confirm))
					.setText(positiveButtonText);
		if (positiveButtonClickListener1 != null) {
		
			((TextView) layout.findViewById(R.id.textView_confirm))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener1.onClick(dialog,"");
						}
					});
				}
		} else {
		// if no confirm button just set the visibility to GONE
		layout.findViewById(R.id.textView_confirm).setVisibility(
				View.GONE);
		}
		
		if (negativeButtonText != null) {
			
			((TextView) layout.findViewById(R.id.textView_cancel))
						.setText(negativeButtonText);
		if (negativeButtonClickListener1 != null) {
		
			((TextView) layout.findViewById(R.id.textView_cancel))
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener1.onClick(dialog,"");
						}
					});
				}
		} else {
		layout.findViewById(R.id.textView_cancel).setVisibility(
				View.GONE);
			}
		
		dialog.setContentView(layout);
		return dialog;
	}
		

		
	}

}
