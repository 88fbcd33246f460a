/*
 * Shows the contact page: web, phone and email texts whose link styling is changed with spans.
 * Each text gets a NoUnderlineSpan, which keeps the link colour but drops the underline, and the
 * phone text also gets an explicit colour. A JsonContact request starts only when Url is
 * non-empty, and onDestroy cancels it if it is still pending.
 */
package com.evsarel.merchants.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.json.JsonAsyncTask;
import com.evsarel.merchants.util.PoolThread;
import com.evsarel.merchants.util.Screen;

/**
 * 联系我们
 */
public class CantactsActivity extends MyActionBarActivity {
    private final static String Url = "";
    private JsonContact jsonContact;
    private TextView mWebTxt;
    private TextView mPhoneTxt;
    private TextView mEmailTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cantacts);

        setActionBarTitle("联系我们");
        setRightButtonVisible(false);
        setLeftButtonVisible(true);

        mWebTxt = (TextView) findViewById(R.id.web);
        mPhoneTxt = (TextView) findViewById(R.id.phone);
        mEmailTxt = (TextView) findViewById(R.id.email);

        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();

        // The span is applied only when getText() returns a Spannable; otherwise the text keeps
        // its default link styling.
        if (mWebTxt.getText() instanceof Spannable) {
            Spannable s = (Spannable) mWebTxt.getText();
            // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start falls inside the span and
            // text added at the end does not.
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (mPhoneTxt.getText() instanceof Spannable) {
            Spannable s = (Spannable) mPhoneTxt.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 设置文字颜色
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wxts_clocr)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (mEmailTxt.getText() instanceof Spannable) {
            Spannable s = (Spannable) mEmailTxt.getText();
            s.setSpan(mNoUnderlineSpan, 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // The request is started only for a non-empty Url; its reply gets only the base
        // JsonAsyncTask handling.
        if (Url.length() > 0) {

            jsonContact = new JsonContact(this);
            if (!Screen.getIsAboveHoneycomb())
                jsonContact.execute(Url);
            else
                jsonContact.executeOnExecutor(PoolThread.THREAD_POOL_EXECUTOR, Url);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (jsonContact != null && !jsonContact.isCancelled()) {
            jsonContact.cancel(true);
            jsonContact = null;
        }
    }

    private class JsonContact extends JsonAsyncTask {

        public JsonContact(Context context) {
            super(context);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Keeps the paint's link colour but turns the underline off, so links are drawn coloured and
     * not underlined.
     */
    public class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
