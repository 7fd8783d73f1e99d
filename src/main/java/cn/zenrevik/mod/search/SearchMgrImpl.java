/*
 * Forwards history calls to a SearchHistory and suggestion calls to a SearchTipsRunner. The
 * history exists only between init2() and destroy(); outside that window the history methods do
 * nothing or return null.
 */
package cn.zenrevik.mod.search;

import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchMgrImpl
  implements ISearchMgr
{
  private SearchHistory history = null;
  private volatile SearchTipsRunner tipsRunner = null;

  @Override
  public void addHistory(String keyword)
  {
    if (this.history != null)
      this.history.add(keyword);
  }

  @Override
  public void clearHistory()
  {
    if (this.history != null)
      this.history.clear();
  }

  @Override
  public void destroy()
  {
    this.history = null;
  }

  /**
   * Cancels the previous runner through its flag, then calls run() directly, so the HTTP request
   * blocks the caller's thread. An empty keyword leaves no runner, and getTips() then returns
   * null.
   */
  @Override
  public void fetchTips(String keyword)
  {
    if (this.tipsRunner != null)
    {
      this.tipsRunner.cancelled = true;
      this.tipsRunner = null;
    }
    if (!TextUtils.isEmpty(keyword))
    {
      this.tipsRunner = new SearchTipsRunner(keyword);
      this.tipsRunner.run();
    }
  }

  @Override
  public List getHistory()
  {
    if (this.history != null)
      return this.history.getHistory();
    return null;
  }

  @Override
  public ArrayAdapter getHistoryAdapter()
  {
    if (this.history != null)
      return this.history.loadAdapter();
    return null;
  }

  @Override
  public ArrayList getTips()
  {
    // Returns the runner's own list object, which a later fetchTips replaces.
    if (this.tipsRunner != null)
      return this.tipsRunner.getTips();
    return null;
  }

  @Override
  public void init2()
  {
    if (this.history == null)
      this.history = new SearchHistory();
  }
}
