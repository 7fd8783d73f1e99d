/*
 * Keeps the search history as a single settings string under the key "search_history": each query
 * is Base64-encoded and the entries are joined with "_", newest first. add() rebuilds that string,
 * while loadAdapter() and getHistory() decode it into an adapter or a list. An empty string means
 * no history.
 */
package cn.zenrevik.mod.search;

import android.widget.ArrayAdapter;

import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory
{
  ArrayAdapter adapter = null;

  /**
   * Builds a fresh adapter on every call and also keeps it in the field. When nothing is stored,
   * it gets an empty array, so it is never null.
   */
  public ArrayAdapter loadAdapter()
  {
    String stored = SettingsUtils.getStringSettings("search_history");
    if ((stored == null) || (stored.isEmpty()))
    {
      this.adapter = new ArrayAdapter(App.getInstance().getApplicationContext(), R.layout.search_tips_item, new String[0]);
      return this.adapter;
    }
    String[] encoded = stored.split("_");
    String[] entries = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++)
    {
      byte[] bytes = Base64Coder.decode(encoded[i]);
      String entry = new String(bytes);
      entries[i] = entry;
    }
    this.adapter = new ArrayAdapter(App.getInstance().getApplicationContext(), R.layout.search_tips_item, entries);
    return this.adapter;
  }

  /**
   * Example: with nothing stored, stored becomes "" and split gives [""], so newEntries has 2
   * slots, [enc(q), ""]. The empty slot is then skipped, and the result is just enc(q). Encoding
   * and decoding both use the platform default charset through getBytes and new String(bytes).
   */
  public void add(String query)
  {
    if ((query == null) || (query.trim().isEmpty()))
      return;
    String stored = SettingsUtils.getStringSettings("search_history");
    if ((stored == null) || (stored.isEmpty()))
      stored = "";
    String encodedQuery = new String(Base64Coder.encode(query.getBytes(), query.getBytes().length));
    // Only an entry whose encoded form is exactly equal to the new one is dropped. When that
    // happens, the unused slots at the end stay null and the join below skips them.
    String[] oldEntries = stored.split("_");
    String[] newEntries = new String[1 + oldEntries.length];
    for (int i = 0; i < newEntries.length; i++)
      newEntries[i] = null;
    // the new entry goes first; an older copy of it is dropped
    newEntries[0] = encodedQuery;
    int next = 1;
    for (String oldEntry : oldEntries)
    {
      if (!oldEntry.equals(encodedQuery))
      {
        newEntries[next] = oldEntry;
        next++;
      }
    }
    StringBuffer joined = new StringBuffer();
    joined.append(newEntries[0]);
    // at most 30 entries are kept
    for (int i = 1; i < Math.min(newEntries.length, 30); i++)
    {
      if ((newEntries[i] != null) && (!newEntries[i].isEmpty()))
      {
        joined.append("_");
        joined.append(newEntries[i]);
      }
    }
    SettingsUtils.setStringSettings("search_history", joined.toString());
  }

  public void clear()
  {
    SettingsUtils.setStringSettings("search_history", "");
  }

  /**
   * Returns null, not an empty list, when nothing is stored.
   */
  public List getHistory()
  {
    String stored = SettingsUtils.getStringSettings("search_history");
    List history = null;
    if ((stored != null) && (!stored.isEmpty()))
    {
      String[] encoded = stored.split("_");
      history = new ArrayList();
      for (int i = 0; i < encoded.length; i++)
      {
        byte[] bytes = Base64Coder.decode(encoded[i]);
        String entry = new String(bytes);
        history.add(entry);
      }
    }
    return history;
  }
}
