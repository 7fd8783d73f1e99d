package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches tips for one keyword. cancelled may be set from another thread; it is checked after the
 * request, after decoding and after matching, and clears the tips so a stale response leaves none.
 */
public final class SearchTipsRunner
  implements Runnable
{
  public volatile boolean cancelled = false;
  private String keyword;
  private ArrayList tips = null;

  public SearchTipsRunner(String paramString)
  {
    this.tips = new ArrayList();
    this.keyword = paramString;
  }

  private void requestTips()
  {
    String str2 = null;
    String str1 = UrlManagerUtils.getSearchTipsRequest(this.keyword);
    HttpSession localHttpSession = new HttpSession();
    // Requests give up after 8 seconds.
    localHttpSession.setTimeout(8000L);
    HttpResult localHttpResult;
    if (!TextUtils.isEmpty(str1))
      localHttpResult = localHttpSession.get(str1);
    else
      localHttpResult = null;
    if (this.cancelled)
    {
      clearTips();
      LogMgr.info("清除", "11111");
    }
    else if ((localHttpResult != null) && (localHttpResult.isOk()) && (localHttpResult.data != null))
    {
      try
      {
        String str3 = "utf-8";
        byte[] arrayOfByte = localHttpResult.data;
        str2 = new String(arrayOfByte, str3);
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
      }
      if (this.cancelled)
      {
        clearTips();
        LogMgr.info("清除", "22222");
      }
      else if (!TextUtils.isEmpty(str2))
      {
        // Each match needs RELWORD, SNUM and RNUM lines ending in \r\n and keeps only the word:
        // "RELWORD=abc\r\nSNUM=5\r\nRNUM=2\r\n" yields tip "abc". The dot never crosses a line
        // break.
        Matcher localMatcher = Pattern.compile("RELWORD=(.+)\\r\\nSNUM=(\\d+)\\r\\nRNUM=(\\d+)\\r\\n").matcher(str2);
        clearTips();
        while (localMatcher.find())
        {
          TipInfo localTipInfo = new TipInfo(localMatcher.group(1));
          this.tips.add(localTipInfo);
        }
        if (this.cancelled)
        {
          clearTips();
          LogMgr.info("清除", "33333");
        }
      }
    }
  }

  public void clearTips()
  {
    if (this.tips != null)
      this.tips.clear();
  }

  public ArrayList getTips()
  {
    // Returns the live list, so later clears by this runner show through it.
    return this.tips;
  }

  @Override
  public void run()
  {
    // A runner cancelled before it starts never sends a request.
    if (!this.cancelled)
      requestTips();
  }
}
