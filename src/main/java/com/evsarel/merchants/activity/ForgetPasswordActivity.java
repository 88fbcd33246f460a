/*
 * Lets a user reset a forgotten login password by phone. getCode checks the number, starts a
 * 60-second countdown on the code button and requests an SMS code. confirm validates the form,
 * RSA-encrypts the new password and sends it with the code. The countdown passes back and forth
 * between two threads: oneSecondThread runs on a background HandlerThread looper held in mHandler,
 * sleeps one second and sends the remaining time to uiHandler on the main thread, which updates
 * the button and posts the runnable back. mTime and mIsTerminateCount are shared by both sides,
 * and onDestroy cancels the reset request and quits the background looper.
 */
package com.evsarel.merchants.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.LoginMerchantsInfo;
import com.evsarel.merchants.json.JsonGetScecode;
import com.evsarel.merchants.json.JsonRetrievePasssword;
import com.evsarel.merchants.util.ConnectiveUtils;
import com.evsarel.merchants.util.HttpRequestInfo;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.RSAUtilEncrypt;
import com.evsarel.merchants.util.Screen;
import com.evsarel.merchants.util.ToastUtils;

/**
 * Activity
 * --找回密码
 */
public class ForgetPasswordActivity extends MyActionBarActivity implements HttpRequestInfo
{
    /** 电话号码editText */
    private EditText phone;
    /** 获取验证码按钮 */
    private Button mGetSeccodeBtn;
    /** 从服务器获取短信验证码异步操作类 */
    private JsonGetScecode mJsonGetScecode;
    /** 验证码 */
    private EditText testCode;
    /** 新登录密码 */
    private EditText newPass;
    /** 确认新登录密码 */
    private EditText newPassConfirm;
    /**
     * Handler on the background "count" HandlerThread. Each getCode call creates a new one,
     * quitting the previous looper first; onDestroy also quits it.
     */
    private Handler mHandler = null;
    /**
     * Seconds left in the countdown. oneSecondThread decrements it, uiHandler reads it, and
     * getCode resets it to 60 for each code request.
     */
    private int mTime = 60;
    /**
     * When true, both the runnable and uiHandler stop ticking and uiHandler restores the button;
     * getCode resets it to false.
     */
    private boolean mIsTerminateCount = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        setActionBarTitle(R.string.password_forget);
        setLeftButtonVisible(true);
        setRightButtonVisible(false);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initView()
    {
        super.initView();
        phone = (EditText)findViewById(R.id.phone);
        mGetSeccodeBtn = (Button)findViewById(R.id.test_get_code);
        mGetSeccodeBtn.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        testCode = (EditText)findViewById(R.id.test_code);
        newPass = (EditText)findViewById(R.id.new_login_pwd);
        newPassConfirm = (EditText)findViewById(R.id.confirm_new_login_pwd);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch(v.getId())
        {
        case R.id.test_get_code:
            getCode();
            break;
        case R.id.confirm:
            confirm();
            break;
        default:
            break;
        }
    }
    
    /**
     * Only its Runnable is used: the Thread is posted to mHandler rather than started, so run
     * executes on the count looper. Each run performs one tick, and the loop continues only
     * because uiHandler posts it again. Starting at 60, the first run leaves 59 and the button
     * shows "59s"; the run that takes mTime from 1 to 0 sends 0, and uiHandler then restores the
     * label.
     */
    Thread oneSecondThread = new Thread(new Runnable()
    {
        public void run()
        {
            try
            {
                if (mTime > 0 && !mIsTerminateCount)
                {
                    System.out.println("time = " + mTime);
                    mTime--;
                    Thread.sleep(1000);// 线程暂停1秒，单位毫秒
                    Message msg = new Message();
                    // arg1 carries the new value for the label, while uiHandler's continue check
                    // reads the shared mTime field.
                    msg.arg1 = mTime;// time
                    uiHandler.sendMessage(msg);// 发送消息
                }
            }
            catch (Exception e)
            {
                
            }
        }
    });

    /**
     * Created during activity construction, so it handles messages on the main thread; it is the
     * only place the button changes during the countdown.
     */
    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // While time remains, show the seconds and hand the next tick back to the background
            // looper; otherwise re-enable the button for a new request.
            if (mTime > 0 && !mIsTerminateCount)
            {
                mGetSeccodeBtn.setText(msg.arg1 + "s");
                mHandler.post(oneSecondThread);
            }
            else
            {
                mGetSeccodeBtn.setText(getString(R.string.test_get_code));
                mGetSeccodeBtn.setEnabled(true);
            }
        }
    };

    private void getCode()
    {
        if (!ConnectiveUtils.isConnected(this))
        {
            ToastUtils.showToast(this, getString(R.string.toast_network_error));
            return ;
        }
        
        String phoneNum = phone.getText().toString().trim();
        if (phoneNum.equals(""))
        {
            ToastUtils.showToast(this, getString(R.string.toast_phone_empty));
            return ;
        }
        if (!Screen.isMobileNO(phoneNum))
        {
            ToastUtils.showToast(this, getString(R.string.toast_phone_parse_wrong));
            return ;
        }
        // Quitting the old looper ends the previous count thread, so a repeated tap starts a fresh
        // countdown.
        if (mHandler != null)
        {
            mHandler.getLooper().quit();
        }
        HandlerThread handlerThread = new HandlerThread("count", 5);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        mTime = 60;
        mIsTerminateCount = false;
        // The button stays disabled until uiHandler sees the count reach zero.
        mGetSeccodeBtn.setEnabled(false);
        mHandler.post(oneSecondThread);

        mJsonGetScecode = new JsonGetScecode(this, false, LoginMerchantsInfo.getAuthToken(), mGetSeccodeBtn);
        String reltiveUrl = "/v1/base/phoneCode?telephone=" + phoneNum + "&type=4";
       
        // Before Honeycomb plain execute is used; from Honeycomb on, executeOnExecutor with the
        // PoolThread executor lets this request run alongside other tasks instead of queueing
        // serially.
        if (!Screen.getIsAboveHoneycomb())
        {
            mJsonGetScecode.execute(WEBURL + reltiveUrl);
        }
        else
        {
            mJsonGetScecode.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + reltiveUrl);
        }

    }

    private JsonRetrievePasssword passwordTask;
    /**
     * Checks run in a fixed order and stop at the first failure with a toast: phone present, phone
     * format, code present, password present, then both password fields equal.
     */
    private void confirm()
    {
        String phoneNum = phone.getText().toString().trim();
        String passConfirm = newPassConfirm.getText().toString().trim();
        String password = newPass.getText().toString().trim();
        String code = testCode.getText().toString().trim();

        if (phoneNum.equals(""))
        {
            ToastUtils.showToast(this,getString(R.string.toast_phone_empty));
            return ;
        }

        if (!Screen.isMobileNO(phoneNum))
        {
            ToastUtils.showToast(this, getString(R.string.toast_phone_parse_wrong));
            return ;
        }
       if ("".equals(code))
       {
           ToastUtils.showToast(this, getString(R.string.toast_test_code_empty));
           return;
       }
       if ("".equals(password))
       {
           ToastUtils.showToast(this, getString(R.string.toast_pwd_empty));
           return;
       }
        // A mismatch clears only the confirmation field, so the user retypes just that one.
        if (!passConfirm.equals(password))
        {
            ToastUtils.showToast(this, getString(R.string.toast_password_error));
            newPassConfirm.setText("");
            return ;
        }
        
        // Only one reset request is kept; a pending one is cancelled before a new one is created.
        if (passwordTask != null)
        {
            passwordTask.cancel(true);
            passwordTask = null;
        }
        passwordTask = new JsonRetrievePasssword(this, true);
        String encryptedPwd;
        try {
        	// passConfirm equals password at this point, so either could be encrypted; if
        	// encryption throws, the user sees a toast and no request is sent.
        	encryptedPwd = RSAUtilEncrypt.encrypt2string(passConfirm);
		} catch (Exception e) {
			ToastUtils.showToast(this, "数据加密异常");
			e.printStackTrace();
			return;
		}
        // Phone, code and encrypted password are sent as query parameters of the request URL.
        String realtiveUrl = "/v1/authorization/rememberPwd?userName=" + phoneNum + "&phoneCode=" + code
                + "&newPwd=" + encryptedPwd;
        if (!Screen.getIsAboveHoneycomb())
        {
            passwordTask.execute(WEBURL + realtiveUrl);
        }
        else
        {
            passwordTask.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, WEBURL + realtiveUrl);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Cancels an outstanding reset request and quits the count looper, so the countdown stops
        // with the activity.
        if (passwordTask != null && !passwordTask.isCancelled()){
            passwordTask.cancel(true);
            passwordTask = null;
        }
        if (mHandler != null)
        {
            mHandler.getLooper().quit();
        }
    }
}
