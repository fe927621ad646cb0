/*
 * Lets the user sign in with an account name and password, then saves the session and opens
 * MainActivity. onCreateView inflates the layout. onActivityCreated finds the fields through the
 * host activity, prefills the saved user name and picks which field gets focus, then creates the
 * AccountLogin request with this fragment as its listener. A button click validates the input,
 * starts the request and shows a loading dialog. The request answers through onSuccess or onFail,
 * and both dismiss that dialog.
 */
package cn.sh.changxing.ct.zna.mobile.fragment.login;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.sh.changxing.ct.zna.mobile.R;
import cn.sh.changxing.ct.zna.mobile.activity.MainActivity;
import cn.sh.changxing.ct.zna.mobile.comm.FragmentEx;
import cn.sh.changxing.ct.zna.mobile.dialog.comm.DialogLoading;
import cn.sh.changxing.ct.zna.mobile.login.AccountLogin;
import cn.sh.changxing.ct.zna.mobile.login.entity.AccountLoginResBodyEntity;
import cn.sh.changxing.ct.zna.mobile.preference.GlobSharedPreference;
import cn.sh.changxing.ct.zna.mobile.view.comm.ToastLayout;

public class LoginFragment extends FragmentEx implements View.OnClickListener, AccountLogin.OnAccountLoginListener{
	// 帐户登录控制对象
	private Button mBtnAccountLogon;
	// 帐号/密码
	private EditText mEtLoginAccount;
	private EditText mEtLoginPassword;
	private AccountLogin mAccountLoginHttpReq;
	private ToastLayout mToastLayout;

	/**
	 * Only these characters survive typing in either field: underscore, digits and ASCII letters.
	 * Anything else, such as a space or '-', is filtered out of the input.
	 */
	private final String INPUT_LIMITNUM_DIGITS = "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Shared by both fields. The input type is reported as plain text so a text keyboard is shown,
	 * while getAcceptedChars limits which characters are kept.
	 */
	private NumberKeyListener mEditInPutKeyListener = new NumberKeyListener() {
		public int getInputType() {
			return InputType.TYPE_CLASS_TEXT;
		}

		@Override
		protected char[] getAcceptedChars() {
			return INPUT_LIMITNUM_DIGITS.toCharArray();
		}
	};

	/*
	 * showLoadDialog
	 */
	protected DialogLoading mProgressDialog;

	/*
	 * 设置控件对象回调、事件侦听
	 */
	private void setControlObject() {
		// 设置按键回调对象
		mBtnAccountLogon.setOnClickListener(this);
		
		// The saved name decides focus. With none saved, the account field gets focus; otherwise
		// the name is prefilled and the cursor goes straight to the password field.
		String userName = GlobSharedPreference.getUserName();
		// 如果用户保存则不等于空。
		if (userName == null || userName.isEmpty()) {
			mEtLoginAccount.setFocusable(true);
			mEtLoginAccount.requestFocus();
		} else {
			mEtLoginAccount.setText(userName);
			mEtLoginPassword.setFocusable(true);
			mEtLoginPassword.setFocusableInTouchMode(true);
			mEtLoginPassword.requestFocus();
			mEtLoginPassword.requestFocusFromTouch();
		}
	}

	/*
	 * 控件对象初始化
	 */
	private void getControlObject() {
		// Views are looked up through mActivity rather than the inflated view, so this needs the
		// fragment's layout already attached, which is why it runs from onActivityCreated.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mEtLoginAccount = (EditText) mActivity
				.findViewById(R.id.et_login_account_logon_account);
		mEtLoginAccount.setKeyListener(mEditInPutKeyListener);

		mEtLoginPassword = (EditText) mActivity
				.findViewById(R.id.et_login_account_logon_password);
		mEtLoginPassword.setKeyListener(mEditInPutKeyListener);

		mBtnAccountLogon = (Button) mActivity
				.findViewById(R.id.btn_login_account_logon);
		mToastLayout = (ToastLayout)mActivity.findViewById(R.id.view_layout_toast);
	}

	private void initObject() {
		// The listener is registered here, before a click can reach startAccountLogin, so every
		// result reaches onSuccess or onFail.
		mAccountLoginHttpReq = new AccountLogin(mActivity);
		mAccountLoginHttpReq.setReqResultListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getControlObject();
		setControlObject();
		initObject();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_account_logon,
				container, false);
		setInterceptTouchEvent(view);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_account_logon:
			loginHttpReq();
			break;
		default:
			break;
		}
	}

	/**
	 * Both values are trimmed before checking. Input of only spaces becomes "" and shows the
	 * matching warning without sending anything. The name is checked first, so an empty name hides
	 * an empty password.
	 */
	private void loginHttpReq() {
		String name = mEtLoginAccount.getText().toString();
		String passwd = mEtLoginPassword.getText().toString();
		if (name != null) {
			name = name.trim();
		}
		if (name == null || name.isEmpty()) {
			mToastLayout.makeText(R.string.login_register_user_name_msg_empty,
								  ToastLayout.ShowType.WARNING).show();
			return ;
		}
		if (passwd != null) {
			passwd = passwd.trim();
		}
		if (passwd == null || passwd.isEmpty()) {
			mToastLayout.makeText(R.string.login_password_edittext_hint,
								  ToastLayout.ShowType.WARNING).show();
			return ;
		}

		mAccountLoginHttpReq.startAccountLogin(name, passwd);
		showLoadDialog();
	}

	/**
	 * One DialogLoading is created lazily and reused. It is only set up and shown when not already
	 * visible, and any exception from show is printed and ignored.
	 */
	protected void showLoadDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new DialogLoading(mActivity);
		}

		if (!mProgressDialog.isShowing()) {
			// 设置proDialog 提示消息
			mProgressDialog.setMessage(mActivity.getString(R.string.login_loading));
			// 设置对话框是可取消的
			mProgressDialog.setCancelable(true);

			try {
				mProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void dismissLoadDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	public void onSuccess(AccountLoginResBodyEntity loginResBodyEntity) {
		dismissLoadDialog();
		saveLoginInfo(loginResBodyEntity);
		
		// Finishing the host activity after launching MainActivity means Back does not return to
		// this screen.
		mActivity.invokeActivity(MainActivity.class);
		mActivity.finish();
	}

	private void saveLoginInfo(AccountLoginResBodyEntity loginResBodyEntity) {
		// With a null body nothing is stored, but onSuccess still moves on to MainActivity.
		if (loginResBodyEntity == null) return;
		
		// The name is read again from the field and trimmed, matching what was sent.
		String name = mEtLoginAccount.getText().toString().trim();
		GlobSharedPreference.setUserName(name);
		GlobSharedPreference.setAccessToken(loginResBodyEntity.getAccessToken());
		GlobSharedPreference.setIsLogin(true);
		GlobSharedPreference.setPasswd(mEtLoginPassword.getText().toString());
	}

	@Override
	public void onFail(String error) {
		dismissLoadDialog();
		if (error != null) {
			String msgStr = error.trim();
			// remove last 。char
			if (!msgStr.isEmpty() && (msgStr.charAt(msgStr.length()-1) == 0x3002)) {
				msgStr = msgStr.substring(0, msgStr.length()-1);
			}
			
			mToastLayout.makeText(msgStr, ToastLayout.ShowType.WARNING).show();
		}
	}
}
