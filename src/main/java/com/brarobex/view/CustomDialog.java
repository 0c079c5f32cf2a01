/*
 * Builds and shows a styled alert dialog with a title, a message or custom view, up to three
 * buttons, an optional checkbox and an optional text field. Builder setters only record values.
 * create() inflates R.layout.customdialog, toggles and wires its views from those values, and
 * returns the dialog. Each button that has text calls its listener, if one was given, and then
 * dismisses the dialog. The edit-confirm listener is the exception and leaves dismissal to the
 * caller. The dialog keeps the checkbox state, and the Builder keeps the EditText so its content
 * can be read after create().
 */
package com.brarobex.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarobex.R;
import com.brarobex.util.Util;

public class CustomDialog extends Dialog {
	/**
	 * Written by the checkbox listener that create() installs, so it reflects the box only when
	 * the builder was made checkable.
	 */
	private boolean isChecked = false;
	private Context context;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public CustomDialog(Context context) {
		this(context, 0);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	public void show() {
		// Showing is skipped only when the context is an Activity that is finishing. A null
		// context or a non-Activity context always shows.
		if (context == null || !(context instanceof Activity)
				|| !((Activity) context).isFinishing()) {
			super.show();
		}
	}

	public static class Builder {
		private Context context;
		private View contentView;
		private String message;
		private String title;
		private String cancel_btnText;
		private String neutral_btnText;
		private String confirm_btnText;
		private OnConfirmEditClickListener onConfirmEditClickListener;
		private String editContent;
		private DialogInterface.OnClickListener neutral_btnClickListener;
		private DialogInterface.OnClickListener confirm_btnClickListener;
		private DialogInterface.OnClickListener cancel_btnClickListener;
		/**
		 * grvity sets the message text alignment, while location sets where the dialog window
		 * itself sits.
		 */
		private int grvity = Gravity.CENTER;
		private int location = Gravity.CENTER;
		private int theme = R.style.alert_dialog;
		private boolean cancelable = true;
		private boolean isCheckable = false;
		/**
		 * For all three colours, 0 means unset. buttonColor and positiveTextColor hold colours
		 * already resolved from resource IDs, but contentColor stores whatever value it is given.
		 */
		private int contentColor;
		private int buttonColor;
		private int positiveTextColor;
		/**
		 * Assigned only inside create(), so getText must be called after create().
		 */
		private EditText editText;
		private boolean isEditor = false;
		private TextView tv_dialog_info;
		private String textInfo;
		private int textInfoDrawableLeft;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setNeutralButton(String text, DialogInterface.OnClickListener onClickListener) {
			this.neutral_btnText = text;
			this.neutral_btnClickListener = onClickListener;
			return this;
		}

		public Builder setNeutralButton(int resource, DialogInterface.OnClickListener onClickListener) {
			this.neutral_btnText = (String) context.getText(resource);
			this.neutral_btnClickListener = onClickListener;
			return this;
		}

		public Builder setContentColor(int contentColor) {
			this.contentColor = contentColor;
			return this;
		}

		public int getContentColor() {
			return contentColor;
		}

		public String getText() {
			return editText.getText().toString();
		}

		public Builder setCheckable(boolean isCheckable) {
			this.isCheckable = isCheckable;
			return this;
		}

		public boolean isCheckable() {
			return isCheckable;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setDialogLocation(int location) {
			this.location = location;
			return this;
		}

		public Builder setEditor(boolean isEditor) {
			this.isEditor = isEditor;
			return this;
		}

		public Builder setEditContent(String editContent) {
			this.editContent = editContent;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setTheme(int resId) {
			this.theme = resId;
			return this;
		}

		public Builder setGrivty(int grvity) {
			this.grvity = grvity;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * The edit listener is used only if no confirm_btnClickListener was set. It receives the
		 * field text when the button is clicked and does not dismiss the dialog.
		 */
		public Builder setPositive(int confirm_btnText, OnConfirmEditClickListener onConfirmEditClickListener) {
			this.confirm_btnText = (String) context.getText(confirm_btnText);
			this.onConfirmEditClickListener = onConfirmEditClickListener;
			return this;
		}

		public Builder setPositiveButton(String confirm_btnText, DialogInterface.OnClickListener confirm_btnClickListener) {
			this.confirm_btnText = confirm_btnText;
			this.confirm_btnClickListener = confirm_btnClickListener;
			return this;
		}

		public Builder setPositiveButton(int confirm_btnText, DialogInterface.OnClickListener confirm_btnClickListener) {
			this.confirm_btnText = (String) context.getText(confirm_btnText);
			this.confirm_btnClickListener = confirm_btnClickListener;
			return this;
		}

		public Builder setNegativeButton(String cancel_btnText, DialogInterface.OnClickListener cancel_btnClickListener) {
			this.cancel_btnText = cancel_btnText;
			this.cancel_btnClickListener = cancel_btnClickListener;
			return this;
		}

		public Builder setNegativeButton(int cancel_btnText, DialogInterface.OnClickListener cancel_btnClickListener) {
			this.cancel_btnText = (String) context.getText(cancel_btnText);
			this.cancel_btnClickListener = cancel_btnClickListener;
			return this;
		}

		/**
		 * The resource is resolved to a colour value at call time, so a Context able to resolve it
		 * must already be set.
		 */
		public Builder setButtonColor(int colorRes) {
			this.buttonColor = context.getResources().getColor(colorRes);
			return this;
		}

		public Builder setPositiveTextColor(int positiveTextColor) {
			this.positiveTextColor = context.getResources().getColor(positiveTextColor);
			return this;
		}

		public Builder setTextInfo(String textInfo, int left) {
			this.textInfo = textInfo;
			this.textInfoDrawableLeft = left;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CustomDialog dialog = new CustomDialog(context,
					theme);
			View layout = inflater.inflate(R.layout.customdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			Window window = dialog.getWindow();
			if (window != null) {
				// A bottom-placed dialog gets the action-sheet animation and is lifted 10 dp from
				// the edge. Any other location only sets gravity.
				if (location == Gravity.BOTTOM) {
					window.getAttributes().windowAnimations = R.style.action_sheet_animation;
					window.getAttributes().y = Util.dip2px(context, 10);
				}
				window.setGravity(location);
			}
			// The checkbox stays hidden unless setCheckable(true) was called. Its state reaches
			// the dialog through setChecked.
			if (isCheckable) {
				CheckBox ckb = (CheckBox) layout.findViewById(R.id.confirm_checkbox);
				ckb.setVisibility(View.VISIBLE);
				ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean checked) {
						dialog.setChecked(checked);
					}
				});
			}
			// Editor mode shows the input row and hides the plain text row; otherwise the reverse.
			if(isEditor){
				layout.findViewById(R.id.ll_dialog_editext).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.ll_dialog_text).setVisibility(View.GONE);
			}else {
				layout.findViewById(R.id.ll_dialog_editext).setVisibility(View.GONE);
				layout.findViewById(R.id.ll_dialog_text).setVisibility(View.VISIBLE);
			}
			editText = (EditText) layout.findViewById(R.id.et_content);
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// IME actions deliver no key event
					if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)return true;
					return false;
				}
			});
			// Focus and the soft keyboard are requested whenever et_content exists, whether or not
			// editor mode is on.
			if (editText != null) {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editText, 0);
			}
			if(!TextUtils.isEmpty(editContent)){
				editText.setText(editContent);
				// The cursor is placed after at most 4 characters. For example, "hello!" (length
				// 6) puts it at 4, and "ab" puts it at 2.
				editText.setSelection(editContent.length() > 4 ? 4 : editContent.length());
			}
			tv_dialog_info = (TextView) layout.findViewById(R.id.tv_dialog_info);
			// 设置标题
			((TextView) layout.findViewById(R.id.title)).setText(title);

			// A null or blank title hides the title view and centres the message. A later non-null
			// message still applies grvity, which defaults to CENTER.
			if (title == null || title.trim().length() == 0) {

				layout.findViewById(R.id.title).setVisibility(View.GONE);

				((TextView) layout.findViewById(R.id.message))
						.setGravity(Gravity.CENTER);
			} else {
				layout.findViewById(R.id.title).setVisibility(View.VISIBLE);
			}
			// 设置中立按钮
			if (neutral_btnText != null) {
				((Button) layout.findViewById(R.id.neutral_btn))
						.setText(neutral_btnText);
				// The shared buttonColor is applied only when it is nonzero, so the layout's own
				// colour stays otherwise.
				if (buttonColor != 0)
					((Button) layout.findViewById(R.id.neutral_btn))
							.setTextColor(buttonColor);
				if (neutral_btnClickListener != null) {
					((Button) layout.findViewById(R.id.neutral_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									neutral_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
									dialog.dismiss();
								}
							});
				} else {
					((Button) layout.findViewById(R.id.neutral_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {// 如果中立按钮为空的话，则不显示中立按钮
				layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.single_line).setVisibility(View.GONE);
			}

			// 设置确定按钮
			if (confirm_btnText != null) {
				((Button) layout.findViewById(R.id.confirm_btn))
						.setText(confirm_btnText);
				if (buttonColor != 0)
					((Button) layout.findViewById(R.id.confirm_btn))
							.setTextColor(buttonColor);
				// Set after buttonColor, so a nonzero positiveTextColor wins on the confirm
				// button.
				if (positiveTextColor != 0)
					((Button) layout.findViewById(R.id.confirm_btn))
							.setTextColor(positiveTextColor);
				if (confirm_btnClickListener != null) {
					((Button) layout.findViewById(R.id.confirm_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									confirm_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				} else if (onConfirmEditClickListener != null) {
					((Button) layout.findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Unlike the other button paths, this one does not dismiss the dialog.
							onConfirmEditClickListener.onClick(dialog, getText(), DialogInterface.BUTTON_POSITIVE);
						}
					});
				}else {
					((Button) layout.findViewById(R.id.confirm_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {// 如果确认按钮为空的话，则不显示确认按钮
				// With no confirm text, the confirm button and its divider are hidden, and the
				// cancel button takes the single-button background.
				layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.second_line).setVisibility(View.GONE);
				layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.alert_single_btn_select);
			}

			// 设置取消按钮
			if (cancel_btnText != null) {
				((Button) layout.findViewById(R.id.cancel_btn))
						.setText(cancel_btnText);
				if (cancel_btnClickListener != null) {
					((Button) layout.findViewById(R.id.cancel_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									cancel_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				} else {
					((Button) layout.findViewById(R.id.cancel_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {// 如果取消按钮为空的话，则不显示取消按钮
				// The mirror case: with no cancel text, confirm becomes the single button. If both
				// texts are null, both buttons and second_line end up hidden.
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.second_line).setVisibility(View.GONE);
				layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.alert_single_btn_select);
			}
			// 设置内容消息
			if (message != null) {
				// A message takes precedence. contentView is used only when the message is null,
				// and then it replaces every child of the inflated root, title and buttons
				// included, which requires the root to be a LinearLayout.
				if (getContentColor() != 0)
					((TextView) layout.findViewById(R.id.message))
							.setTextColor(getContentColor());
				((TextView) layout.findViewById(R.id.message)).setText(message);
				((TextView) layout.findViewById(R.id.message)).setGravity(grvity);
			} else if (contentView != null) {
				// 如果没有message消息,则添加contentView到dialog中
				((LinearLayout) layout).removeAllViews();
				((LinearLayout) layout).addView(contentView);
			}

			if (!TextUtils.isEmpty(textInfo)) {
				tv_dialog_info.setText(textInfo);
			}
			if (textInfoDrawableLeft != 0) {
				Drawable drawable = context.getResources().getDrawable(textInfoDrawableLeft);
				// Bounds must be set explicitly because setCompoundDrawables draws with the
				// drawable's existing bounds.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_dialog_info.setCompoundDrawables(drawable, null, null, null);
			}
			// One flag controls both back-key cancelling and cancelling on an outside touch.
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(cancelable);
			dialog.setContentView(layout);
			return dialog;
		}
	}
	
	/**
	 * Receives the dialog, the field's text at click time, and BUTTON_POSITIVE.
	 */
	public interface OnConfirmEditClickListener{
		void onClick(DialogInterface dialog, String content, int which);
	}
}
