/*
 * Plain holder for one skin's id, folder, image paths and artist marker name.
 */
package cn.zenrevik.mod.skinmgr;

public class SkinPack
{
  public boolean builtin;
  public String portraitBkPath;
  public String thumbnailPath;
  public String landscapeBkPath;
  public String dirPath;
  public String backgroundKey;
  public int skinIndex;
}
