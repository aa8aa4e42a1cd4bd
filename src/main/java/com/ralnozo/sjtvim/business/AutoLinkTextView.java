/*
 * TextView that turns a whole string into one clickable span. A tap opens WorkMainDetail with
 * linkUrl extended by the current user's id, account, enterprise id and access token, with
 * isUseBrowser set to false. A long press sets a flag so the following finger-up is swallowed and
 * the span does not fire after a long click.
 */
package com.ralnozo.sjtvim.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sjtvim.work.WorkMainDetail;

@SuppressLint("AppCompatCustomView")
public class AutoLinkTextView extends TextView {
    /**
     * Set by performLongClick and cleared on the next ACTION_UP.
     */
    private boolean longPressed = false;

    public AutoLinkTextView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoLinkTextView(Context context) {
        super(context);
    }

    /**
     * context must be an Activity because the click casts it to post work to the UI thread. Any
     * failure here or in the click is printed and swallowed.
     */
    public void setLinkText(String text, final Context context,final String linkUrl) {
        try {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

            ClickableSpan clickableSpan = new ClickableSpan() {//点击整段文字打开详情页
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                }

                @Override
                public void onClick(View widget) {
                    try {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String url = linkUrl;
                                    // Uses & when the URL already has a query, otherwise starts
                                    // one with ?. For example, page?a=1 becomes
                                    // page?a=1&loginUserID=..., and page becomes
                                    // page?loginUserID=....
                                    url = url.contains("?") ? url + "&" : url + "?";
                                    // The account name and token are URL-encoded; the user id and
                                    // enterprise id are appended as they are.
                                    url += "loginUserID=" + AccountManager.getCurrentUser().getUserId() + "&loginUserName=" + Uri.encode(AccountManager.getCurrentUser().getAccount());
                                    url += "&enterprise=" + DeviceInfo.entId + "&token=" + Uri.encode(AccountManager.getCurrentUser().getAccessToken());

                                    Intent intent = new Intent(context, WorkMainDetail.class);
                                    intent.putExtra("loadUrl", url);
                                    intent.putExtra("isUseBrowser", false);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The span covers every character from 0 to the text length, so any tap on the text
            // counts. LinkMovementMethod is what lets a ClickableSpan receive taps.
            spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setLinksClickable(true);
            setMovementMethod(LinkMovementMethod.getInstance());
            setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public boolean performLongClick() {
        longPressed = true;
        return super.performLongClick();
    }

    //长按后抬起时不再触发点击
    @Override public boolean onTouchEvent(MotionEvent event) {
        // Returning true hides this release from LinkMovementMethod, so onClick does not run. The
        // flag is reset so the next tap works normally.
        if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
            longPressed = false;
            return true;
        }
        return super.onTouchEvent(event);
    }
}
