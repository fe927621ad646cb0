/*
 * Shows a coloured text banner and hides it again five seconds after each show. makeText fills the
 * child text view and picks the colours by message type, then returns this view, so a caller can
 * write makeText(...).show(). show makes the banner visible and queues a delayed close message.
 * The handler receives that message and hides the banner.
 */
package cn.sh.changxing.ct.zna.mobile.view.comm;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sh.changxing.ct.zna.mobile.R;

public class ToastLayout extends RelativeLayout
{
    public static enum ShowType
    {
        WARNING,
        PROMPT
    }

    /**
     * The `what` code of the delayed message that hides the banner.
     */
    private static final int MSG_CLOSE_TOAST = 100;

    private Context mContext;
    private TextView mtvText;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view. It sets
     * INVISIBLE rather than GONE, so the hidden banner keeps its space in the parent layout.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
            switch (msg.what)
            {
                case MSG_CLOSE_TOAST:
                    setVisibility(View.INVISIBLE);
                    break;
            }
        };
    };

    public ToastLayout (Context context)
    {
        super(context);
        mContext = context;
    }

    public ToastLayout (Context context, 	AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public ToastLayout (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public ToastLayout makeText(int msgId, ShowType showType)
    {
        String msg = mContext.getString(msgId);
        return makeText(msg, showType);
    }

    /**
     * The text view is looked up again on every call, so R.id.tv_text must already be a child when
     * this runs. A null msg keeps the previous text, while the colours are still applied.
     */
    public ToastLayout makeText(String msg, ShowType showType)
    {
        mtvText = (TextView) findViewById(R.id.tv_text);
        if (msg != null)
        {
            mtvText.setText(msg);
        }
        if (showType.equals(ShowType.WARNING))
        {
            mtvText.setTextColor(getResources().getColor(R.color.white));
            setBackgroundColor(getResources().getColor(R.color.red));
        }
        else if (showType.equals(ShowType.PROMPT))
        {
            mtvText.setTextColor(getResources().getColor(R.color.white));
            setBackgroundColor(getResources().getColor(R.color.mediumseagreen));
        }

        return this;
    }

    /**
     * Pending closes are removed first, so a repeated show restarts the countdown. For example,
     * show at 0 s and again at 3 s hides the banner at 8 s, not at 5 s.
     */
    public void show()
    {
        setVisibility(View.VISIBLE);
        mHandler.removeMessages(MSG_CLOSE_TOAST);
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_TOAST, 5000);
    }

}
