/*
 * Fetches search suggestions for one keyword over HTTP and extracts every RELWORD value as a
 * TipInfo. The caller reads the results through getTips() on the same list object. The volatile
 * cancelled flag is checked before the request, after it, after decoding, and after matching. Once
 * set, it empties the list, so a superseded runner exposes no tips.
 */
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

public final class SearchTipsRunner
  implements Runnable
{
  public volatile boolean cancelled = false;
  private String keyword;
  private ArrayList tips = null;

  public SearchTipsRunner(String keyword)
  {
    this.tips = new ArrayList();
    this.keyword = keyword;
  }

  private void requestTips()
  {
    String body = null;
    String url = UrlManagerUtils.getSearchTipsRequest(this.keyword);
    HttpSession session = new HttpSession();
    // Timeout of 8000 ms; an empty URL skips the request, and the null result then yields no tips.
    session.setTimeout(8000L);
    HttpResult result;
    if (!TextUtils.isEmpty(url))
      result = session.get(url);
    else
      result = null;
    if (this.cancelled)
    {
      clearTips();
      LogMgr.info("清除", "11111");
    }
    else if ((result != null) && (result.isOk()) && (result.data != null))
    {
      try
      {
        String charset = "utf-8";
        byte[] data = result.data;
        body = new String(data, charset);
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      if (this.cancelled)
      {
        clearTips();
        LogMgr.info("清除", "22222");
      }
      else if (!TextUtils.isEmpty(body))
      {
        // '.' does not match '\r', so each group 1 ends at the line break. For example,
        // "RELWORD=abc\r\nSNUM=3\r\nRNUM=10\r\n" adds one tip "abc". Blocks missing SNUM or RNUM
        // are skipped.
        Matcher matcher = Pattern.compile("RELWORD=(.+)\\r\\nSNUM=(\\d+)\\r\\nRNUM=(\\d+)\\r\\n").matcher(body);
        // The list is emptied before filling, so results from an earlier run are not mixed in.
        clearTips();
        while (matcher.find())
        {
          TipInfo tip = new TipInfo(matcher.group(1));
          this.tips.add(tip);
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
    return this.tips;
  }

  @Override
  public void run()
  {
    if (!this.cancelled)
      requestTips();
  }
}
