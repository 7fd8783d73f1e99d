/*
 * Search history and search-suggestion operations for a module, which callers look up through the
 * module base type and drive by keyword.
 */
package cn.zenrevik.mod.search;

import android.widget.ArrayAdapter;

import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.ArrayList;
import java.util.List;

public abstract interface ISearchMgr extends IModuleBase
{
  public abstract void clearHistory();

  public abstract void addHistory(String keyword);

  public abstract void fetchTips(String keyword);

  public abstract List getHistory();

  public abstract ArrayAdapter getHistoryAdapter();

  public abstract ArrayList getTips();
}
