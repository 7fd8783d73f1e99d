/*
 * Plain holder for the voice-query text, artist, song and keywords. Each field is null until
 * VoiceResultJsonParser sets it, and artist may stay null when the reply omits it.
 */
package cn.zenrevik.mod.search;

public class VoiceSearchResult
{
  private String artist = null;
  private String keywords = null;
  private String song = null;
  private String text = null;

  public String getArtist()
  {
    return this.artist;
  }

  public String getKeywords()
  {
    return this.keywords;
  }

  public String getSong()
  {
    return this.song;
  }

  public String getText()
  {
    return this.text;
  }

  public void setArtist(String artist)
  {
    this.artist = artist;
  }

  public void setKeywords(String keywords)
  {
    this.keywords = keywords;
  }

  public void setSong(String song)
  {
    this.song = song;
  }

  public void setText(String text)
  {
    this.text = text;
  }
}
