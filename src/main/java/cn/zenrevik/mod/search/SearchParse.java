package cn.zenrevik.mod.search;

import android.text.TextUtils;

import cn.zenrevik.base.bean.online.OnlineList;
import cn.zenrevik.base.bean.online.OnlineMusic;
import cn.zenrevik.base.bean.online.OnlineMv;
import cn.zenrevik.base.bean.online.OnlineRootInfo;
import cn.zenrevik.base.bean.quku.AlbumInfo;
import cn.zenrevik.base.bean.quku.ArtistInfo;
import cn.zenrevik.base.bean.quku.MusicInfo;
import cn.zenrevik.base.bean.quku.MvInfo;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.IOUtils;
import cn.zenrevik.mod.quku.OnlineType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns search responses into OnlineRootInfo trees: the compressed body is inflated to UTF-8 JSON,
 * then parsed by search type. Item parsers never return null; a missing key stops filling at that
 * field.
 */
public class SearchParse
{
  /**
   * Null, empty and non-numeric input all yield 0, as do values beyond int range, so a real zero
   * cannot be told from a bad value.
   */
  public static int parseIntSafe(String paramString)
  {
    int i = 0;
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        i = Integer.parseInt(paramString);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        localNumberFormatException.printStackTrace();
      }
    }
    return i;
  }

  /**
   * Returns null for empty input, malformed JSON, a missing Hit, or a type other than the four
   * handled here; a Hit of zero or below gives an empty root instead.
   */
  public static OnlineRootInfo parseSearchResult(String paramString, OnlineType paramOnlineType)
  {
    OnlineRootInfo localOnlineRootInfo = null;
    if (!TextUtils.isEmpty(paramString))
    {
      try
      {
        JSONObject localJSONObject = new JSONObject(paramString);
        int i = localJSONObject.getInt("Hit");
        if (i <= 0)
          return new OnlineRootInfo();
        if (paramOnlineType == OnlineType.SEARCH_ALL)
          return parseAllResult(localJSONObject);
        if (paramOnlineType == OnlineType.SEARCH_ARTIST)
          return parseArtistList(localJSONObject);
        if (paramOnlineType == OnlineType.SEARCH_ALBUM)
          return parseAlbumList(localJSONObject);
        if (paramOnlineType == OnlineType.SEARCH_MV)
        {
          localOnlineRootInfo = parseMvList(localJSONObject);
          return localOnlineRootInfo;
        }
      }
      catch (JSONException localJSONException)
      {
        // malformed JSON yields null
      }
    }
    return localOnlineRootInfo;
  }

  private static OnlineRootInfo parseAllResult(JSONObject paramJSONObject)
  {
    try
    {
      // Hit becomes the list's order value, while count is the number of entries actually present.
      int i = paramJSONObject.getInt("Hit");
      if (i == 0)
        return null;
      OnlineRootInfo localOnlineRootInfo = new OnlineRootInfo();
      try
      {
        // Only musiclist is read for this type.
        JSONArray localJSONArray1 = paramJSONObject.getJSONArray("musiclist");
        OnlineMusic localOnlineMusic = new OnlineMusic();
        localOnlineMusic.setType("music");
        localOnlineMusic.setCount(localJSONArray1.length());
        localOnlineMusic.setOrder(i);
        for (int j = 0; j < localJSONArray1.length(); j++)
        {
          MusicInfo localMusicInfo = parseMusic(localJSONArray1.getJSONObject(j));
          localOnlineMusic.add(localMusicInfo);
        }
        localOnlineRootInfo.add(localOnlineMusic);
      }
      catch (Exception localException)
      {
        // a broken list still returns the root
      }
      return localOnlineRootInfo;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  /**
   * Fields are filled in the order below; the first missing key ends parsing and returns the item
   * with later fields unset. Quote entities become plain quotes.
   */
  private static MvInfo parseMv(JSONObject paramJSONObject, String paramString)
  {
    MvInfo localMvInfo = new MvInfo();
    try
    {
      localMvInfo.setRid(parseMusicId(paramJSONObject.getString("MUSICRID")));
      localMvInfo.setName(paramJSONObject.getString("SONGNAME").replaceAll("&quot;", "\""));
      localMvInfo.setArtist(paramJSONObject.getString("ARTIST").replaceAll("&quot;", "\""));
      localMvInfo.setReleaseDate(paramJSONObject.getString("RELEASEDATE").replaceAll("&quot;", "\""));
      // Picture paths are relative: the list-wide base path is prefixed, so base "B/" and MVPIC
      // "x.jpg" give "B/x.jpg".
      localMvInfo.setImageUrl(paramString + paramJSONObject.getString("MVPIC").replaceAll("&quot;", "\""));
      localMvInfo.setAlbum(paramJSONObject.getString("ALBUM").replaceAll("&quot;", "\""));
      localMvInfo.setMvQuality(paramJSONObject.getString("MVQUALITY").replaceAll("&quot;", "\""));
      return localMvInfo;
    }
    catch (JSONException localJSONException)
    {
    }
    return localMvInfo;
  }

  /**
   * Same partial-fill rule as parseMv. UPLOADER and UPTIME are optional and read only when
   * present, so their absence does not end parsing.
   */
  private static MusicInfo parseMusic(JSONObject paramJSONObject)
  {
    MusicInfo localMusicInfo = new MusicInfo();
    try
    {
      localMusicInfo.setSongId(parseMusicId(paramJSONObject.getString("MUSICID")));
      localMusicInfo.setName(paramJSONObject.getString("SONGNAME").replaceAll("&quot;", "\""));
      localMusicInfo.setArtist(paramJSONObject.getString("ARTIST").replaceAll("&quot;", "\""));
      localMusicInfo.setAlbum(paramJSONObject.getString("ALBUM").replaceAll("&quot;", "\""));
      localMusicInfo.setHash(paramJSONObject.getString("FORMAT").replaceAll("&quot;", "\""));
      // A non-numeric DURATION becomes 0.
      localMusicInfo.setDuration(parseIntSafe(paramJSONObject.getString("DURATION")));
      localMusicInfo.setLyric(paramJSONObject.getString("TAG").replaceAll("&quot;", "\""));
      localMusicInfo.setMv(paramJSONObject.getString("MVFLAG"));
      localMusicInfo.setTags(paramJSONObject.getString("MVQUALITY").replaceAll("&quot;", "\""));
      localMusicInfo.setPicUrl(paramJSONObject.getString("MINFO"));
      localMusicInfo.setBitrate(paramJSONObject.getString("KMARK"));
      if (paramJSONObject.has("UPLOADER"))
      {
        String str3 = paramJSONObject.getString("UPLOADER");
        if (str3 == null)
          str3 = "";
        localMusicInfo.setGenre(str3.replace("&quot;", "\""));
      }
      if (paramJSONObject.has("UPTIME"))
      {
        String str2 = paramJSONObject.getString("UPTIME");
        if (str2 == null)
          str2 = "";
        localMusicInfo.setSubtitle(str2.replace("&quot;", "\""));
      }
      return localMusicInfo;
    }
    catch (JSONException localJSONException)
    {
    }
    return localMusicInfo;
  }

  /**
   * The artist list is read outside the inner try, so a missing artistlist returns null, while a
   * missing BASEPICPATH or non-object entry returns a root with no list.
   */
  private static OnlineRootInfo parseArtistList(JSONObject paramJSONObject)
  {
    try
    {
      int i = paramJSONObject.getInt("Hit");
      if (i == 0)
        return null;
      JSONArray localJSONArray1 = paramJSONObject.getJSONArray("artistlist");
      OnlineRootInfo localOnlineRootInfo = new OnlineRootInfo();
      try
      {
        OnlineList localOnlineList = new OnlineList();
        localOnlineList.setType("list");
        localOnlineList.setCount(localJSONArray1.length());
        localOnlineList.setOrder(i);
        // Read once per response and prefixed to each artist's PICPATH.
        String str = paramJSONObject.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < localJSONArray1.length(); j++)
        {
          ArtistInfo localArtistInfo = parseArtist(localJSONArray1.getJSONObject(j), str);
          localOnlineList.add(localArtistInfo);
        }
        localOnlineRootInfo.add(localOnlineList);
      }
      catch (Exception localException)
      {
        // a broken list still returns the root
      }
      return localOnlineRootInfo;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private static ArtistInfo parseArtist(JSONObject paramJSONObject, String paramString)
  {
    ArtistInfo localArtistInfo = new ArtistInfo();
    try
    {
      localArtistInfo.setId(paramJSONObject.getString("ARTISTID"));
      localArtistInfo.setName(paramJSONObject.getString("ARTIST").replaceAll("&quot;", "\""));
      localArtistInfo.setImageUrl(paramString + paramJSONObject.getString("PICPATH").replaceAll("&quot;", "\""));
      localArtistInfo.setAlbumCount(paramJSONObject.getString("MUSICCNT"));
      localArtistInfo.setMvCount(paramJSONObject.getString("ALBUMCNT"));
      localArtistInfo.setFans(paramJSONObject.getString("MVCNT"));
      localArtistInfo.setSongCount(paramJSONObject.getString("RADIO_ID"));
      return localArtistInfo;
    }
    catch (JSONException localJSONException)
    {
    }
    return localArtistInfo;
  }

  /**
   * A missing albumlist returns null; a missing BASEPICPATH or non-object entry leaves an empty
   * root.
   */
  private static OnlineRootInfo parseAlbumList(JSONObject paramJSONObject)
  {
    try
    {
      int i = paramJSONObject.getInt("Hit");
      if (i == 0)
        return null;
      JSONArray localJSONArray1 = paramJSONObject.getJSONArray("albumlist");
      OnlineRootInfo localOnlineRootInfo = new OnlineRootInfo();
      try
      {
        OnlineList localOnlineList = new OnlineList();
        localOnlineList.setType("list");
        localOnlineList.setCount(localJSONArray1.length());
        localOnlineList.setOrder(i);
        String str = paramJSONObject.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < localJSONArray1.length(); j++)
        {
          AlbumInfo localAlbumInfo = parseAlbum(localJSONArray1.getJSONObject(j), str);
          localOnlineList.add(localAlbumInfo);
        }
        localOnlineRootInfo.add(localOnlineList);
      }
      catch (Exception localException)
      {
        // a broken list still returns the root
      }
      return localOnlineRootInfo;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  private static AlbumInfo parseAlbum(JSONObject paramJSONObject, String paramString)
  {
    AlbumInfo localAlbumInfo = new AlbumInfo();
    try
    {
      localAlbumInfo.setId(paramJSONObject.getString("ALBUMID"));
      // ARTISTID goes through int parsing, so a non-numeric id or one above int range becomes 0
      // before widening to long.
      localAlbumInfo.setAlbumId((long) parseIntSafe(paramJSONObject.getString("ARTISTID")));
      localAlbumInfo.setName(paramJSONObject.getString("NAME").replaceAll("&quot;", "\""));
      localAlbumInfo.setArtist(paramJSONObject.getString("ARTIST").replaceAll("&quot;", "\""));
      localAlbumInfo.setIntroduction(paramJSONObject.getString("RELEASEDATE").replaceAll("&quot;", "\""));
      localAlbumInfo.setImageUrl(paramString + paramJSONObject.getString("PIC").replaceAll("&quot;", "\""));
      localAlbumInfo.setSongCount(paramJSONObject.getString("MUSICNUM").replaceAll("&quot;", "\""));
      localAlbumInfo.setPublisher(paramJSONObject.getString("COMPANY").replaceAll("&quot;", "\""));
      localAlbumInfo.setRank(paramJSONObject.getString("HOT").replaceAll("&quot;", "\""));
      return localAlbumInfo;
    }
    catch (JSONException localJSONException)
    {
    }
    return localAlbumInfo;
  }

  /**
   * A missing mvlist returns null; a failure inside the list leaves the root without it.
   */
  private static OnlineRootInfo parseMvList(JSONObject paramJSONObject)
  {
    try
    {
      int i = paramJSONObject.getInt("Hit");
      if (i == 0)
        return null;
      JSONArray localJSONArray1 = paramJSONObject.getJSONArray("mvlist");
      OnlineRootInfo localOnlineRootInfo = new OnlineRootInfo();
      try
      {
        OnlineMv localOnlineMv = new OnlineMv();
        localOnlineMv.setType("mv");
        localOnlineMv.setCount(localJSONArray1.length());
        localOnlineMv.setOrder(i);
        String str = paramJSONObject.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < localJSONArray1.length(); j++)
        {
          MvInfo localMvInfo = parseMv(localJSONArray1.getJSONObject(j), str);
          localOnlineMv.add(localMvInfo);
        }
        localOnlineRootInfo.add(localOnlineMv);
      }
      catch (Exception localException)
      {
        // a broken list still returns the root
      }
      return localOnlineRootInfo;
    }
    catch (Exception localException)
    {
    }
    return null;
  }

  /**
   * The first six characters are dropped as the "MUSIC_" prefix, so only ids starting with it
   * parse: "MUSIC_123" gives 123. Anything else, including empty input, gives -1.
   */
  private static long parseMusicId(String paramString)
  {
    long l = -1L;
    if ((!TextUtils.isEmpty(paramString)) && (paramString.indexOf("MUSIC_") >= 0))
    {
      try
      {
        l = Long.parseLong(paramString.substring("MUSIC_".length(), paramString.length()));
      }
      catch (NumberFormatException localNumberFormatException)
      {
        localNumberFormatException.printStackTrace();
      }
    }
    return l;
  }

  /**
   * The full decoded JSON is logged at debug level; a null or undecodable body ends as a null
   * result.
   */
  public static OnlineRootInfo parseBytes(byte[] paramArrayOfByte, OnlineType paramOnlineType)
  {
    String str = decodeBody(paramArrayOfByte);
    LogMgr.debug("ajh.quku.search", "json: " + str);
    return parseSearchResult(str, paramOnlineType);
  }

  // bytes 4..7 hold the compressed length, the compressed body starts at 8
  private static String decodeBody(byte[] paramArrayOfByte)
  {
    if (paramArrayOfByte == null)
      return null;
    byte[] arrayOfByte;
    try
    {
      arrayOfByte = new byte[4];
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      localOutOfMemoryError.printStackTrace();
      return null;
    }
    int i;
    try
    {
      System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, 4);
      // Input shorter than eight bytes throws here and becomes a null result.
      System.arraycopy(paramArrayOfByte, 4, arrayOfByte, 0, 4);
      i = IOUtils.parseInteger(arrayOfByte, false);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return null;
    }
    // The length is not checked against the array; ByteArrayInputStream clamps it to the bytes
    // after offset 8, so an oversized length reads to the end.
    return inflate(paramArrayOfByte, 8, i);
  }

  /**
   * Inflates paramInt2 bytes from paramInt1 as a zlib stream, 512 bytes per read, and returns the
   * output as UTF-8. An IOException other than end-of-stream returns null.
   */
  public static String inflate(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    String str1 = null;
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(paramArrayOfByte, paramInt1, paramInt2);
    Inflater localInflater = new Inflater();
    InflaterInputStream localInflaterInputStream = new InflaterInputStream(localByteArrayInputStream, localInflater);
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte;
    try
    {
      arrayOfByte = new byte[512];
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      localOutOfMemoryError.printStackTrace();
      return str1;
    }
    while (true)
    {
      int i = -1;
      try
      {
        i = localInflaterInputStream.read(arrayOfByte);
      }
      catch (EOFException localEOFException)
      {
        // a truncated stream ends the read
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        localInflater.end();
        break;
      }
      // Reached on normal end and on a truncated stream, so whatever was inflated before
      // truncation is still returned.
      if (i == -1)
      {
        try
        {
          localInflaterInputStream.close();
        }
        catch (IOException localIOException)
        {
          localIOException.printStackTrace();
        }
        localInflater.end();
        try
        {
          str1 = localByteArrayOutputStream.toString("utf-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          localUnsupportedEncodingException.printStackTrace();
        }
        catch (Error localError)
        {
          localError.printStackTrace();
        }
        localByteArrayOutputStream.reset();
        break;
      }
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    }
    return str1;
  }
}
