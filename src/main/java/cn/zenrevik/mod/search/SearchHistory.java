package cn.zenrevik.mod.search;

import android.widget.ArrayAdapter;

import cn.zenrevik.base.crypt.Base64Coder;
import cn.zenrevik.base.util.SettingsUtils;
import cn.zenrevik.kwmusichd.App;

import cn.zenrevik.kwmusichd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * History lives in the "search_history" setting as Base64 entries joined by "_", newest first, so
 * raw query text never appears in the stored string.
 */
public class SearchHistory
{
  ArrayAdapter adapter = null;

  public ArrayAdapter loadAdapter()
  {
    String str1 = SettingsUtils.getStringSettings("search_history");
    // A missing or empty setting gives an empty adapter rather than null.
    if ((str1 == null) || (str1.isEmpty()))
    {
      this.adapter = new ArrayAdapter(App.getInstance().getApplicationContext(), R.layout.search_tips_item, new String[0]);
      return this.adapter;
    }
    String[] arrayOfString1 = str1.split("_");
    String[] arrayOfString2 = new String[arrayOfString1.length];
    for (int i = 0; i < arrayOfString1.length; i++)
    {
      byte[] arrayOfByte = Base64Coder.decode(arrayOfString1[i]);
      // Decoding uses the platform default charset, the same one add() encodes with.
      String str2 = new String(arrayOfByte);
      arrayOfString2[i] = str2;
    }
    this.adapter = new ArrayAdapter(App.getInstance().getApplicationContext(), R.layout.search_tips_item, arrayOfString2);
    return this.adapter;
  }

  public void add(String paramString)
  {
    if ((paramString == null) || (paramString.trim().isEmpty()))
      return;
    String str1 = SettingsUtils.getStringSettings("search_history");
    if ((str1 == null) || (str1.isEmpty()))
      str1 = "";
    // Entries are compared in encoded form, so an identical query produces an identical string and
    // is treated as a duplicate.
    String str2 = new String(Base64Coder.encode(paramString.getBytes(), paramString.getBytes().length));
    // An empty history splits into one empty element, which the isEmpty check below skips: adding
    // "a" to "" stores just the encoding of "a".
    String[] arrayOfString1 = str1.split("_");
    String[] arrayOfString2 = new String[1 + arrayOfString1.length];
    for (int i3 = 0; i3 < arrayOfString2.length; i3++)
      arrayOfString2[i3] = null;
    // the new entry goes first; an older copy of it is dropped
    arrayOfString2[0] = str2;
    int j = 1;
    for (String str3 : arrayOfString1)
    {
      if (!str3.equals(str2))
      {
        arrayOfString2[j] = str3;
        j++;
      }
    }
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(arrayOfString2[0]);
    // at most 30 entries are kept
    for (int n = 1; n < Math.min(arrayOfString2.length, 30); n++)
    {
      // Slots left null by a dropped duplicate are skipped here.
      if ((arrayOfString2[n] != null) && (!arrayOfString2[n].isEmpty()))
      {
        localStringBuffer.append("_");
        localStringBuffer.append(arrayOfString2[n]);
      }
    }
    SettingsUtils.setStringSettings("search_history", localStringBuffer.toString());
  }

  public void clear()
  {
    // Both readers treat the empty string as no history.
    SettingsUtils.setStringSettings("search_history", "");
  }

  /**
   * Returns null, not an empty list, when there is no history.
   */
  public List getHistory()
  {
    String str1 = SettingsUtils.getStringSettings("search_history");
    List localList = null;
    if ((str1 != null) && (!str1.isEmpty()))
    {
      String[] arrayOfString = str1.split("_");
      localList = new ArrayList();
      for (int i = 0; i < arrayOfString.length; i++)
      {
        byte[] arrayOfByte = Base64Coder.decode(arrayOfString[i]);
        String str2 = new String(arrayOfByte);
        localList.add(str2);
      }
    }
    return localList;
  }
}
