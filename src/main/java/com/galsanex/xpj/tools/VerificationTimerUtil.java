/*
 * Runs a countdown on a verification-code button, showing the seconds left on each tick. When it
 * finishes, it messages the handler, re-enables the button and restores its label.
 */
package com.galsanex.xpj.tools;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Button;

public class VerificationTimerUtil extends CountDownTimer
{
    private Button mBtnCode;
    private Handler mHandler;

    public VerificationTimerUtil(long millisInFuture, long countDownInterval, Button btnCode, Handler handler)
    {
        super(millisInFuture, countDownInterval);
        mBtnCode = btnCode;
        mHandler = handler;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Integer division drops the fraction, so 59999 ms left shows as 59.
        mBtnCode.setText(millisUntilFinished / 1000 + "秒后可重发");
    }

    @Override
    public void onFinish()
    {
        // Message code 1 tells the handler that the countdown is over.
        mHandler.sendEmptyMessage(1);
        mBtnCode.setEnabled(true);
        mBtnCode.setClickable(true);
        mBtnCode.setText("获取验证码");
    }
}
