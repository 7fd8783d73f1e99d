package cn.zenrevik.mod.search;

/**
 * Holder for a parsed voice query; every field stays null until its key is parsed.
 */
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

  public void setArtist(String paramString)
  {
    this.artist = paramString;
  }

  public void setKeywords(String paramString)
  {
    this.keywords = paramString;
  }

  public void setSong(String paramString)
  {
    this.song = paramString;
  }

  public void setText(String paramString)
  {
    this.text = paramString;
  }
}
