package cn.zenrevik.mod.search;

import org.json.JSONObject;

public class VoiceResultJsonParser
{
  /**
   * Never returns null. On any exception, including null input or a missing key, the result keeps
   * the fields set before the failure: text alone survives a missing "semantic".
   */
  public static VoiceSearchResult parse(String paramString)
  {
    VoiceSearchResult localVoiceSearchResult = new VoiceSearchResult();
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      String str1 = localJSONObject.getString("text");
      localVoiceSearchResult.setText(str1);
      JSONObject localJSONObject1 = localJSONObject.getJSONObject("semantic");
      if (localJSONObject1 != null)
      {
        JSONObject localJSONObject2 = localJSONObject1.getJSONObject("intent");
        if (localJSONObject2 != null)
        {
          String str2 = localJSONObject2.optString("artist", null);
          localVoiceSearchResult.setArtist(str2);
          String str3 = localJSONObject2.getString("song");
          localVoiceSearchResult.setSong(str3);
          String str4 = localJSONObject2.getString("keyword");
          localVoiceSearchResult.setKeywords(str4);
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localVoiceSearchResult;
  }
}
