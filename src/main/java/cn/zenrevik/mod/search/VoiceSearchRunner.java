/*
 * Sends a voice-query text to a recognition service and reports the parsed result through a
 * callback. run() builds the request URL with URLBuilder from a key, a secret and the device id,
 * calls fetchResult to do the HTTP GET and parse the reply, and passes the result, possibly null,
 * to the callback. The callback runs on whatever thread executes run().
 */
package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.yunzhisheng.pvr.sdk.URLBuilder;

import java.net.Proxy;

public class VoiceSearchRunner
  implements Runnable
{
  private VoiceSearchResultCallback callback = null;
  String defaultText = "";
  private String requestText = null;

  public VoiceSearchRunner(String requestText, VoiceSearchResultCallback callback)
  {
    this.callback = callback;
    this.requestText = requestText;
  }

  /**
   * Returns null for an empty URL, a null response, or a non-OK status; only the last case logs
   * the code and error description. On success, the reply string is parsed and each extracted
   * field is logged.
   */
  public VoiceSearchResult fetchResult(String url)
  {
    VoiceSearchResult result = null;
    LogMgr.debug("VoiceSearchRunner", "Read from net.");
    if (!TextUtils.isEmpty(url))
    {
      LogMgr.debug("VoiceSearchRunner", "requestUrl::" + url);
      HttpSession session = new HttpSession();
      // Connects directly, without any proxy, and waits up to 10000 ms.
      session.setProxy(Proxy.NO_PROXY);
      session.setTimeout(10000L);
      HttpResult response = session.get(url);
      if ((response != null) && (response.isOk()))
      {
        LogMgr.debug("VoiceSearchRunner", response.dataToString());
        result = VoiceResultJsonParser.parse(response.dataToString());
        LogMgr.debug("VoiceSearchRunner", "text : " + result.getText());
        LogMgr.debug("VoiceSearchRunner", "keywords : " + result.getKeywords());
        LogMgr.debug("VoiceSearchRunner", "song : " + result.getSong());
        LogMgr.debug("VoiceSearchRunner", "artist : " + result.getArtist());
      }
      else if (response != null)
      {
        LogMgr.debug("VoiceSearchRunner", "HttpResult code : " + response.code);
        LogMgr.debug("VoiceSearchRunner", "Http error describe : " + response.errorDescription);
      }
    }
    return result;
  }

  @Override
  public void run()
  {
    URLBuilder urlBuilder = new URLBuilder("YOUR_APP_KEY", "YOUR_APP_SECRET", DeviceUtils.DEVICE_ID);
    // An empty request text returns without calling the callback at all. An exception while
    // building the URL or fetching makes the callback receive null.
    if (StringUtils.isNotEmpty(this.requestText))
      try
      {
        String url = urlBuilder.getTalkUrl2("2.0", this.requestText, "", DeviceUtils.VERSION_CODE, "");
        VoiceSearchResult result = fetchResult(url);
        this.callback.onCallback(result);
      }
      catch (Exception e)
      {
        this.callback.onCallback(null);
      }
  }

  /**
   * Receives null when the request failed or an exception occurred, otherwise the parsed result.
   */
  public abstract interface VoiceSearchResultCallback
  {
    public abstract void onCallback(VoiceSearchResult result);
  }
}
