/*
 * Turns a search response into OnlineRootInfo trees. parseBytes reads a length header,
 * zlib-inflates the body to UTF-8 JSON, and hands it to parseSearchResult. parseSearchResult picks
 * a list builder by OnlineType. Each builder wraps the matching JSON array in one section, with
 * its type, item count, and "Hit" as the order, filled by a per-item parser. Item parsers replace
 * "&quot;" with a double quote in most text fields.
 */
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

public class SearchParse
{
  /**
   * Returns 0 for null, empty, or non-numeric text: "42" gives 42, while "4a" logs a stack trace
   * and gives 0.
   */
  public static int parseIntSafe(String text)
  {
    int value = 0;
    if (!TextUtils.isEmpty(text))
    {
      try
      {
        value = Integer.parseInt(text);
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return value;
  }

  /**
   * Hit of 0 or below gives an empty root rather than null. Malformed JSON, a null or empty
   * string, and any type other than the four search types give null.
   */
  public static OnlineRootInfo parseSearchResult(String json, OnlineType type)
  {
    OnlineRootInfo root = null;
    if (!TextUtils.isEmpty(json))
    {
      try
      {
        JSONObject response = new JSONObject(json);
        int hit = response.getInt("Hit");
        if (hit <= 0)
          return new OnlineRootInfo();
        if (type == OnlineType.SEARCH_ALL)
          return parseAllResult(response);
        if (type == OnlineType.SEARCH_ARTIST)
          return parseArtistList(response);
        if (type == OnlineType.SEARCH_ALBUM)
          return parseAlbumList(response);
        if (type == OnlineType.SEARCH_MV)
        {
          root = parseMvList(response);
          return root;
        }
      }
      catch (JSONException e)
      {
        // malformed JSON yields null
      }
    }
    return root;
  }

  /**
   * The "musiclist" lookup sits inside the inner try, so a missing array or a bad item drops the
   * whole music section. The root is still returned, just without children.
   */
  private static OnlineRootInfo parseAllResult(JSONObject response)
  {
    try
    {
      int hit = response.getInt("Hit");
      if (hit == 0)
        return null;
      OnlineRootInfo root = new OnlineRootInfo();
      try
      {
        JSONArray items = response.getJSONArray("musiclist");
        OnlineMusic section = new OnlineMusic();
        section.setType("music");
        section.setCount(items.length());
        section.setOrder(hit);
        for (int j = 0; j < items.length(); j++)
        {
          MusicInfo item = parseMusic(items.getJSONObject(j));
          section.add(item);
        }
        root.add(section);
      }
      catch (Exception e)
      {
        // a broken list still returns the root
      }
      return root;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Each getString throws on a missing key, so fields before that key stay set and later ones keep
   * their defaults. The partial object is returned either way. The same holds for the other item
   * parsers.
   */
  private static MvInfo parseMv(JSONObject json, String picBase)
  {
    MvInfo mv = new MvInfo();
    try
    {
      mv.setRid(parseMusicId(json.getString("MUSICRID")));
      mv.setName(json.getString("SONGNAME").replaceAll("&quot;", "\""));
      mv.setArtist(json.getString("ARTIST").replaceAll("&quot;", "\""));
      mv.setReleaseDate(json.getString("RELEASEDATE").replaceAll("&quot;", "\""));
      mv.setImageUrl(picBase + json.getString("MVPIC").replaceAll("&quot;", "\""));
      mv.setAlbum(json.getString("ALBUM").replaceAll("&quot;", "\""));
      mv.setMvQuality(json.getString("MVQUALITY").replaceAll("&quot;", "\""));
      return mv;
    }
    catch (JSONException e)
    {
    }
    return mv;
  }

  private static MusicInfo parseMusic(JSONObject json)
  {
    MusicInfo music = new MusicInfo();
    try
    {
      music.setSongId(parseMusicId(json.getString("MUSICID")));
      music.setName(json.getString("SONGNAME").replaceAll("&quot;", "\""));
      music.setArtist(json.getString("ARTIST").replaceAll("&quot;", "\""));
      music.setAlbum(json.getString("ALBUM").replaceAll("&quot;", "\""));
      music.setHash(json.getString("FORMAT").replaceAll("&quot;", "\""));
      music.setDuration(parseIntSafe(json.getString("DURATION")));
      music.setLyric(json.getString("TAG").replaceAll("&quot;", "\""));
      music.setMv(json.getString("MVFLAG"));
      music.setTags(json.getString("MVQUALITY").replaceAll("&quot;", "\""));
      music.setPicUrl(json.getString("MINFO"));
      music.setBitrate(json.getString("KMARK"));
      // UPLOADER and UPTIME are optional, so a record without them still parses completely.
      if (json.has("UPLOADER"))
      {
        String uploader = json.getString("UPLOADER");
        if (uploader == null)
          uploader = "";
        music.setGenre(uploader.replace("&quot;", "\""));
      }
      if (json.has("UPTIME"))
      {
        String uptime = json.getString("UPTIME");
        if (uptime == null)
          uptime = "";
        music.setSubtitle(uptime.replace("&quot;", "\""));
      }
      return music;
    }
    catch (JSONException e)
    {
    }
    return music;
  }

  private static OnlineRootInfo parseArtistList(JSONObject response)
  {
    try
    {
      int hit = response.getInt("Hit");
      if (hit == 0)
        return null;
      // This lookup is outside the inner try, so a missing "artistlist" makes the outer catch
      // return null. A missing BASEPICPATH, by contrast, returns a root with no section.
      JSONArray items = response.getJSONArray("artistlist");
      OnlineRootInfo root = new OnlineRootInfo();
      try
      {
        OnlineList section = new OnlineList();
        section.setType("list");
        section.setCount(items.length());
        section.setOrder(hit);
        String picBase = response.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < items.length(); j++)
        {
          ArtistInfo item = parseArtist(items.getJSONObject(j), picBase);
          section.add(item);
        }
        root.add(section);
      }
      catch (Exception e)
      {
        // a broken list still returns the root
      }
      return root;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static ArtistInfo parseArtist(JSONObject json, String picBase)
  {
    ArtistInfo artist = new ArtistInfo();
    try
    {
      artist.setId(json.getString("ARTISTID"));
      artist.setName(json.getString("ARTIST").replaceAll("&quot;", "\""));
      // Image URLs are the response-wide BASEPICPATH followed by the item's relative path.
      artist.setImageUrl(picBase + json.getString("PICPATH").replaceAll("&quot;", "\""));
      artist.setAlbumCount(json.getString("MUSICCNT"));
      artist.setMvCount(json.getString("ALBUMCNT"));
      artist.setFans(json.getString("MVCNT"));
      artist.setSongCount(json.getString("RADIO_ID"));
      return artist;
    }
    catch (JSONException e)
    {
    }
    return artist;
  }

  private static OnlineRootInfo parseAlbumList(JSONObject response)
  {
    try
    {
      int hit = response.getInt("Hit");
      if (hit == 0)
        return null;
      // As with artists, a missing "albumlist" returns null, while a failure while building the
      // section returns an empty root.
      JSONArray items = response.getJSONArray("albumlist");
      OnlineRootInfo root = new OnlineRootInfo();
      try
      {
        OnlineList section = new OnlineList();
        section.setType("list");
        section.setCount(items.length());
        section.setOrder(hit);
        String picBase = response.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < items.length(); j++)
        {
          AlbumInfo item = parseAlbum(items.getJSONObject(j), picBase);
          section.add(item);
        }
        root.add(section);
      }
      catch (Exception e)
      {
        // a broken list still returns the root
      }
      return root;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static AlbumInfo parseAlbum(JSONObject json, String picBase)
  {
    AlbumInfo album = new AlbumInfo();
    try
    {
      album.setId(json.getString("ALBUMID"));
      // ARTISTID is parsed as an int and widened, so a non-numeric value stores 0.
      album.setAlbumId((long) parseIntSafe(json.getString("ARTISTID")));
      album.setName(json.getString("NAME").replaceAll("&quot;", "\""));
      album.setArtist(json.getString("ARTIST").replaceAll("&quot;", "\""));
      album.setIntroduction(json.getString("RELEASEDATE").replaceAll("&quot;", "\""));
      album.setImageUrl(picBase + json.getString("PIC").replaceAll("&quot;", "\""));
      album.setSongCount(json.getString("MUSICNUM").replaceAll("&quot;", "\""));
      album.setPublisher(json.getString("COMPANY").replaceAll("&quot;", "\""));
      album.setRank(json.getString("HOT").replaceAll("&quot;", "\""));
      return album;
    }
    catch (JSONException e)
    {
    }
    return album;
  }

  private static OnlineRootInfo parseMvList(JSONObject response)
  {
    try
    {
      int hit = response.getInt("Hit");
      if (hit == 0)
        return null;
      // A missing "mvlist" returns null, and errors inside the section keep only the empty root.
      JSONArray items = response.getJSONArray("mvlist");
      OnlineRootInfo root = new OnlineRootInfo();
      try
      {
        OnlineMv section = new OnlineMv();
        section.setType("mv");
        section.setCount(items.length());
        section.setOrder(hit);
        String picBase = response.getString("BASEPICPATH").replaceAll("&quot;", "\"");
        for (int j = 0; j < items.length(); j++)
        {
          MvInfo item = parseMv(items.getJSONObject(j), picBase);
          section.add(item);
        }
        root.add(section);
      }
      catch (Exception e)
      {
        // a broken list still returns the root
      }
      return root;
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Strips the six-character "MUSIC_" prefix: "MUSIC_12345" gives 12345. An empty id, an id
   * without the prefix, or one with non-digits after it gives -1.
   */
  private static long parseMusicId(String rid)
  {
    long id = -1L;
    if ((!TextUtils.isEmpty(rid)) && (rid.indexOf("MUSIC_") >= 0))
    {
      try
      {
        id = Long.parseLong(rid.substring("MUSIC_".length(), rid.length()));
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return id;
  }

  /**
   * A null body, or one that cannot be decoded, reaches parseSearchResult as null and so yields
   * null.
   */
  public static OnlineRootInfo parseBytes(byte[] body, OnlineType type)
  {
    String json = decodeBody(body);
    LogMgr.debug("ajh.quku.search", "json: " + json);
    return parseSearchResult(json, type);
  }

  // bytes 4..7 hold the compressed length, the compressed body starts at 8
  private static String decodeBody(byte[] body)
  {
    // A body shorter than 8 bytes makes arraycopy throw, which is caught and returns null.
    if (body == null)
      return null;
    byte[] lengthBytes;
    try
    {
      lengthBytes = new byte[4];
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
      return null;
    }
    int length;
    try
    {
      System.arraycopy(body, 0, lengthBytes, 0, 4);
      System.arraycopy(body, 4, lengthBytes, 0, 4);
      length = IOUtils.parseInteger(lengthBytes, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    // ByteArrayInputStream limits the range to the array end, so a declared length past the end
    // reads only the bytes actually present.
    return inflate(body, 8, length);
  }

  /**
   * Inflates length bytes from offset as a zlib stream, 512 bytes per read, and returns the
   * output as UTF-8. An IOException other than end-of-stream returns null.
   */
  public static String inflate(byte[] data, int offset, int length)
  {
    String result = null;
    ByteArrayInputStream in = new ByteArrayInputStream(data, offset, length);
    Inflater inflater = new Inflater();
    InflaterInputStream inflaterIn = new InflaterInputStream(in, inflater);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer;
    try
    {
      buffer = new byte[512];
    }
    catch (OutOfMemoryError e)
    {
      e.printStackTrace();
      return result;
    }
    while (true)
    {
      // An EOFException leaves count at -1, so a truncated stream is finished with whatever was
      // inflated so far.
      int count = -1;
      try
      {
        count = inflaterIn.read(buffer);
      }
      catch (EOFException e)
      {
        // a truncated stream ends the read
      }
      catch (IOException e)
      {
        // result is still null here, so any other read error returns null.
        e.printStackTrace();
        inflater.end();
        break;
      }
      // The end of the stream releases the native inflater and converts everything collected so
      // far.
      if (count == -1)
      {
        try
        {
          inflaterIn.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        inflater.end();
        try
        {
          result = out.toString("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
        catch (Error e)
        {
          e.printStackTrace();
        }
        out.reset();
        break;
      }
      out.write(buffer, 0, count);
    }
    return result;
  }
}
