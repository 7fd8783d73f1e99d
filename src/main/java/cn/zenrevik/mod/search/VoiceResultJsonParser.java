/*
 * Reads a voice-query JSON reply into a VoiceSearchResult that is never null. "text", "semantic",
 * "intent", "song" and "keyword" are required, and a missing one stops parsing at that point while
 * keeping the fields already set. "artist" is optional and defaults to null.
 */
package cn.zenrevik.mod.search;

import org.json.JSONObject;

public class VoiceResultJsonParser
{
  public static VoiceSearchResult parse(String json)
  {
    VoiceSearchResult result = new VoiceSearchResult();
    try
    {
      JSONObject root = new JSONObject(json);
      String text = root.getString("text");
      result.setText(text);
      JSONObject semantic = root.getJSONObject("semantic");
      if (semantic != null)
      {
        JSONObject intent = semantic.getJSONObject("intent");
        if (intent != null)
        {
          String artist = intent.optString("artist", null);
          result.setArtist(artist);
          String song = intent.getString("song");
          result.setSong(song);
          String keyword = intent.getString("keyword");
          result.setKeywords(keyword);
        }
      }
    }
    catch (Exception e)
    {
      // Any failure, including null or malformed input, is caught here, and the partly filled
      // result is returned.
      e.printStackTrace();
    }
    return result;
  }
}
