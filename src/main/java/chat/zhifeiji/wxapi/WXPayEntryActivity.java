/*
 * Receives WeChat's pay results: the WXAPI created in onCreate parses each launching intent and
 * calls back onReq or onResp on this activity. First launches and new intents to a running
 * instance both go through handle. Every path ends the activity: an intent WeChat doesn't claim,
 * any request, and any response once it is processed.
 */
package chat.zhifeiji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.telegram.messenger.NotificationCenter;

/**
 * WeChat's pay callback: a successful payment is announced with paymentFinished on the global
 * notification center, then the page closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is handled next.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a pay-type response with ERR_OK is announced; cancelled or failed payments just
        // close the page.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.paymentFinished);
        }
        finish();
    }
}
