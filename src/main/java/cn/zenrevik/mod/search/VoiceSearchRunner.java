package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.yunzhisheng.pvr.sdk.URLBuilder;

import java.net.Proxy;

/**
 * Builds a talk URL from the request text, fetches and parses it on the thread that calls run, and
 * reports through the callback.
 */
public class VoiceSearchRunner
  implements Runnable
{
  private VoiceSearchResultCallback callback = null;
  String defaultText = "";
  private String requestText = null;

  public VoiceSearchRunner(String paramString, VoiceSearchResultCallback paramVoiceSearchResultCallback)
  {
    this.callback = paramVoiceSearchResultCallback;
    this.requestText = paramString;
  }

  /**
   * Returns null for an empty URL, no response or a non-OK status; otherwise the parsed, possibly
   * partial, result.
   */
  public VoiceSearchResult fetchResult(String paramString)
  {
    VoiceSearchResult localVoiceSearchResult = null;
    LogMgr.debug("VoiceSearchRunner", "Read from net.");
    if (!TextUtils.isEmpty(paramString))
    {
      LogMgr.debug("VoiceSearchRunner", "requestUrl::" + paramString);
      HttpSession localHttpSession = new HttpSession();
      // Connects directly, bypassing any configured proxy, with a 10-second timeout.
      localHttpSession.setProxy(Proxy.NO_PROXY);
      localHttpSession.setTimeout(10000L);
      HttpResult localHttpResult = localHttpSession.get(paramString);
      if ((localHttpResult != null) && (localHttpResult.isOk()))
      {
        LogMgr.debug("VoiceSearchRunner", localHttpResult.dataToString());
        localVoiceSearchResult = VoiceResultJsonParser.parse(localHttpResult.dataToString());
        LogMgr.debug("VoiceSearchRunner", "text : " + localVoiceSearchResult.getText());
        LogMgr.debug("VoiceSearchRunner", "keywords : " + localVoiceSearchResult.getKeywords());
        LogMgr.debug("VoiceSearchRunner", "song : " + localVoiceSearchResult.getSong());
        LogMgr.debug("VoiceSearchRunner", "artist : " + localVoiceSearchResult.getArtist());
      }
      else if (localHttpResult != null)
      {
        LogMgr.debug("VoiceSearchRunner", "HttpResult code : " + localHttpResult.code);
        LogMgr.debug("VoiceSearchRunner", "Http error describe : " + localHttpResult.errorDescription);
      }
    }
    return localVoiceSearchResult;
  }

  @Override
  public void run()
  {
    URLBuilder localURLBuilder = new URLBuilder("YOUR_APP_KEY", "YOUR_APP_SECRET", DeviceUtils.DEVICE_ID);
    // Empty request text returns without ever invoking the callback.
    if (StringUtils.isNotEmpty(this.requestText))
      try
      {
        String str = localURLBuilder.getTalkUrl2("2.0", this.requestText, "", DeviceUtils.VERSION_CODE, "");
        VoiceSearchResult localVoiceSearchResult = fetchResult(str);
        // The callback runs on this thread and may receive null when the request failed.
        this.callback.onCallback(localVoiceSearchResult);
      }
      catch (Exception localException)
      {
        // Any exception, including one thrown by the callback above, ends here, so a callback that
        // throws is invoked a second time with null.
        this.callback.onCallback(null);
      }
  }

  public abstract interface VoiceSearchResultCallback
  {
    public abstract void onCallback(VoiceSearchResult paramVoiceSearchResult);
  }
}
