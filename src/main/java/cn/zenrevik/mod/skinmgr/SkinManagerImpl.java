/*
 * Manages app background skins: built-in skins listed from the "skin" assets folder and user skins
 * stored as numbered folders under the skin directory, kept in one list sorted by id. init2
 * restores the saved skin id and applies it before any list is loaded; the list itself is filled
 * lazily by ensureLoaded, which every getter calls first. applySkin decodes the background that
 * fits the current orientation, keeps it as the shared background bitmap, saves the id to config
 * and notifies observers. Adding a skin copies the source images and a thumbnail into a new
 * folder, and deleting a user skin removes that folder.
 */
package cn.zenrevik.mod.skinmgr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.MD5;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.ISkinManagerObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.mod.lyric.KwImage;
import cn.zenrevik.mod.lyric.LyricsDefine;
import cn.zenrevik.ui.skin.CropImageActivity;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SkinManagerImpl
  implements ISkinManager
{
  /**
   * Background bitmap currently shown; the bitmap it replaces is recycled once the new one is set.
   */
  Bitmap background;
  /**
   * Position of the current skin in skinPacks; it is recomputed by updateCurrentIndex after every
   * change, because the position shifts when packs are inserted or removed.
   */
  int currentIndex = 0;
  /**
   * Id of the active skin, which is also its folder name; ids above 1000 are user skins and the
   * rest are built-in.
   */
  int currentSkinId;
  boolean initialized = false;
  boolean loaded = false;
  /**
   * Folder id for the next user skin; loadUserSkins resets it to one above the largest user id, so
   * it is 1001 when no user skins exist.
   */
  int nextSkinId = 1000;
  /**
   * Created only in init2, so init2 must run before any method that reads or loads the list.
   */
  private ArrayList skinPacks;
  
  /**
   * Returns null rather than throwing when the asset cannot be opened, so callers test for null to
   * try the other orientation.
   */
  private InputStream openAsset(String path)
  {
    InputStream stream = null;
    try
    {
      stream = App.getInstance().getApplicationContext().getAssets().open(path);
    }
    catch (IOException e) {}
    return stream;
  }
  
  /**
   * Tries the image for the current orientation first and falls back to the other one, so a skin
   * that ships only one image still loads.
   */
  private InputStream openSkinAsset(SkinPack pack)
  {
    boolean horizontal = App.getInstance().isHorizonal();
    InputStream stream = openAsset(horizontal ? pack.landscapeBkPath : pack.portraitBkPath);
    return (stream != null) ? stream : openAsset(horizontal ? pack.portraitBkPath : pack.landscapeBkPath);
  }
  
  private void closeStream(Closeable stream)
  {
    if (stream != null) {
      try
      {
        stream.close();
      }
      catch (IOException e) {}
    }
  }
  
  /**
   * Returns false and keeps the current skin when no bitmap can be decoded; on success it switches
   * the background, saves the id, updates the index, notifies observers and recycles the old
   * bitmap.
   */
  private boolean applySkin(SkinPack pack)
  {
    InputStream stream = null;
    Bitmap bitmap = null;
    if (pack.builtin)
    {
      try
      {
        if (App.getInstance().isHorizonal())
        {
          stream = openAsset(pack.landscapeBkPath);
          if (stream == null) {
            stream = openAsset(pack.portraitBkPath);
          }
        }
        else
        {
          stream = openAsset(pack.portraitBkPath);
          if (stream == null) {
            stream = openAsset(pack.landscapeBkPath);
          }
        }
        if (stream != null) {
          // Decoded at a sample size fitted to the screen size so a large asset does not produce a
          // full-size bitmap.
          bitmap = CropImageActivity.decodeSampledBitmapFromStream(stream, DeviceUtils.WIDTH, DeviceUtils.HEIGHT);
        }
      }
      catch (Throwable e)
      {
        // retry at half resolution
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        // The failed decode may have consumed part of the stream, so it is closed and the asset
        // reopened before the retry.
        closeStream(stream);
        stream = openSkinAsset(pack);
        if (stream != null) {
          bitmap = CropImageActivity.decodeSampledBitmapFromStream(stream, options);
        }
      }
      finally
      {
        closeStream(stream);
      }
    }
    else
    {
      try
      {
        // With both files present the orientation decides; with only one present that one is used
        // whatever the orientation.
        if (KwFileUtils.isExist(pack.landscapeBkPath) && KwFileUtils.isExist(pack.portraitBkPath))
        {
          if (App.getInstance().isHorizonal()) {
            bitmap = BitmapFactory.decodeFile(pack.landscapeBkPath);
          } else {
            bitmap = BitmapFactory.decodeFile(pack.portraitBkPath);
          }
        }
        else if (KwFileUtils.isExist(pack.landscapeBkPath))
        {
          bitmap = BitmapFactory.decodeFile(pack.landscapeBkPath);
        }
        else if (KwFileUtils.isExist(pack.portraitBkPath))
        {
          bitmap = BitmapFactory.decodeFile(pack.portraitBkPath);
        }
      }
      catch (Throwable e)
      {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        // Picks landscape when it exists and either the device is horizontal or no portrait file
        // exists; otherwise portrait.
        bitmap = CropImageActivity.decodeSampledBitmapFromResource((KwFileUtils.isExist(pack.landscapeBkPath) && (App.getInstance().isHorizonal() || !KwFileUtils.isExist(pack.portraitBkPath))) ? pack.landscapeBkPath : pack.portraitBkPath, options);
      }
    }
    if (bitmap == null)
    {
      LogMgr.e("SkinManagerImpl", "installskin: decodefile error");
      System.gc();
      return false;
    }
    // The old bitmap is held until observers have been told about the new one, and is recycled
    // only after that.
    Bitmap oldBackground = this.background;
    this.background = bitmap;
    this.currentSkinId = pack.skinIndex;
    // Persisted so init2 can restore this skin on the next start.
    ConfMgr.setLongValue("skin", "cur_skin", (long)this.currentSkinId, false);
    updateCurrentIndex();
    MessageManager.getInstance().send(MessageID.OBSERVER_SKINMANAGER, new MessageManager.Caller()
    {
      @Override
      public void call()
      {
        ((ISkinManagerObserver)ob).ISkinManagerOb_ChangeSkin(SkinManagerImpl.this.currentIndex);
      }
    });
    if ((oldBackground != null) && (!bitmap.isRecycled()))
    {
      LogMgr.info("换肤", "installSkin recycle  tempbkbitmap 222");
      oldBackground.recycle();
    }
    return true;
  }
  
  /**
   * Copies both source images into the pack's folder and writes the thumbnail. A missing source
   * counts as saved, so for example only a portrait source gives portraitSaved true,
   * landscapeSaved true and a thumbnail made from the portrait, which returns true; with no source
   * at all the thumbnail is never written and the result is false.
   */
  private boolean saveBackgrounds(String portraitSrc, String landscapeSrc, SkinPack pack)
  {
    // marker file that links the skin to the music it was made for
    if ((pack.backgroundKey != null) && (pack.dirPath != null))
    {
      File keyFile = new File(pack.dirPath, pack.backgroundKey);
      if (!keyFile.exists()) {
        try
        {
          keyFile.createNewFile();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    Bitmap landscapeBitmap = null;
    if (KwFileUtils.isExist(landscapeSrc)) {
      try
      {
        landscapeBitmap = GraphicsUtils.getBitmap(landscapeSrc);
      }
      catch (Exception | OutOfMemoryError e) {}
    }
    boolean landscapeSaved;
    boolean thumbnailSaved;
    if (landscapeBitmap != null)
    {
      if (!saveBitmap(landscapeBitmap, pack.landscapeBkPath))
      {
        LogMgr.e("SkinManagerImpl", "save bkbitmap error");
        landscapeSaved = false;
      }
      else
      {
        landscapeSaved = true;
      }
      // The thumbnail comes from the landscape image when there is one; the portrait image is used
      // only if that failed.
      thumbnailSaved = saveThumbnail(pack, landscapeBitmap);
      // Recycled straight away so the landscape and portrait bitmaps are not held in memory
      // together.
      landscapeBitmap.recycle();
    }
    else
    {
      thumbnailSaved = false;
      landscapeSaved = true;
    }
    Bitmap portraitBitmap = null;
    if (KwFileUtils.isExist(portraitSrc)) {
      try
      {
        portraitBitmap = GraphicsUtils.getBitmap(portraitSrc);
      }
      catch (Exception | OutOfMemoryError e) {}
    }
    boolean portraitSaved;
    if (portraitBitmap != null)
    {
      if (!saveBitmap(portraitBitmap, pack.portraitBkPath))
      {
        LogMgr.e("SkinManagerImpl", "save bkbitmap error");
        portraitSaved = false;
      }
      else
      {
        portraitSaved = true;
      }
      if (!thumbnailSaved) {
        thumbnailSaved = saveThumbnail(pack, portraitBitmap);
      }
      portraitBitmap.recycle();
    }
    else
    {
      portraitSaved = true;
    }
    return (portraitSaved || landscapeSaved) && thumbnailSaved;
  }
  
  /**
   * Linear search by skin id rather than by list position; returns null when no loaded pack has
   * that id.
   */
  private SkinPack findPackById(int skinId)
  {
    Iterator iterator = this.skinPacks.iterator();
    while (iterator.hasNext())
    {
      SkinPack pack = (SkinPack)iterator.next();
      if (pack.skinIndex == skinId) {
        return pack;
      }
    }
    return null;
  }
  
  private String getName(Music music)
  {
    // When the artist field holds the fixed artist string compared here, the name comes from the
    // background image file name instead, so tracks without a real artist do not all share one
    // key.
    return ("未知歌手".equals(music.artist)) ? KwImage.getFileName(music, LyricsDefine.ImageType.BACKGROUNDPIC, false) : music.artist;
  }
  
  /**
   * Each side is capped at a quarter of the screen on its own, so the aspect ratio may change: on
   * a 1280x800 screen a 1920x1080 image becomes 320x200, while a 200x150 image stays 200x150.
   */
  private boolean saveThumbnail(SkinPack pack, Bitmap bitmap)
  {
    boolean saved = false;
    int width = Math.min(bitmap.getWidth(), (int)(DeviceUtils.WIDTH / 4.0F));
    int height = Math.min(bitmap.getHeight(), (int)(DeviceUtils.HEIGHT / 4.0F));
    Bitmap thumbnail;
    try
    {
      thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);
      if (thumbnail == null) {
        return saved;
      }
    }
    catch (Throwable e)
    {
      return saved;
    }
    // The thumbnail is recycled after saving because only the file on disk is kept.
    if (!saveBitmap(thumbnail, pack.thumbnailPath)) {
      LogMgr.e("SkinManagerImpl", "save smallbitmap error");
    } else {
      saved = true;
    }
    thumbnail.recycle();
    return saved;
  }
  
  /**
   * Built-in skins are loaded first because loadUserSkins inserts user packs into that sorted list
   * and sets nextSkinId from it; the index is then found again since the list replaces the one
   * used at startup.
   */
  @Override
  public ArrayList ensureLoaded()
  {
    if (!this.loaded)
    {
      loadSystemSkins();
      loadUserSkins();
      updateCurrentIndex();
      this.loaded = true;
    }
    return this.skinPacks;
  }
  
  @Override
  public boolean addMusicSkin(String portraitSrc, String landscapeSrc, Music music)
  {
    // Same name the marker file gets in the skin folder, which loadUserSkins finds again through
    // its BackgroundPic ending.
    String key = MD5.encode(getName(music)) + "BackgroundPic";
    List packs = getSkinPacks();
    if ((packs != null) && (packs.size() > 0))
    {
      Iterator iterator = packs.iterator();
      while (iterator.hasNext())
      {
        SkinPack pack = (SkinPack)iterator.next();
        // A skin made earlier for the same artist is refreshed with the new images and applied,
        // instead of a second folder being created.
        if ((pack.backgroundKey != null) && (pack.backgroundKey.equals(key)))
        {
          // Images are looked up in the image store only when both the pack path and the given
          // source are empty; otherwise the source passed in is used as given.
          if (TextUtils.isEmpty(pack.landscapeBkPath) && TextUtils.isEmpty(landscapeSrc))
          {
            KwImage image = new KwImage();
            image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
            LyricsDefine.ImageInfo info = image.getBackgroundImage(music, false, false);
            if (info != null) {
              landscapeSrc = info.getPath();
            }
          }
          if (TextUtils.isEmpty(pack.portraitBkPath) && TextUtils.isEmpty(portraitSrc))
          {
            KwImage image = new KwImage();
            image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
            // The true argument selects the portrait image, matching portraitSrc; false is used
            // above for landscape.
            LyricsDefine.ImageInfo info = image.getBackgroundImage(music, true, false);
            if (info != null) {
              portraitSrc = info.getPath();
            }
          }
          saveBackgrounds(portraitSrc, landscapeSrc, pack);
          return applySkin(pack);
        }
      }
    }
    if (TextUtils.isEmpty(landscapeSrc))
    {
      KwImage image = new KwImage();
      image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
      LyricsDefine.ImageInfo info = image.getBackgroundImage(music, false, false);
      if (info != null) {
        landscapeSrc = info.getPath();
      }
    }
    if (TextUtils.isEmpty(portraitSrc))
    {
      KwImage image = new KwImage();
      image.setImageType(LyricsDefine.ImageType.BACKGROUNDPIC);
      LyricsDefine.ImageInfo info = image.getBackgroundImage(music, true, false);
      if (info != null) {
        portraitSrc = info.getPath();
      }
    }
    // The new pack is appended to the end of the list, so size minus one is its index when it is
    // applied below.
    boolean added = addSkinWithTag(portraitSrc, landscapeSrc, key);
    if (added) {
      applySkinAt(getSkinPacks().size() - 1);
    }
    return added;
  }
  
  @Override
  public boolean addSkin(String portraitSrc, String landscapeSrc)
  {
    return addSkinWithTag(portraitSrc, landscapeSrc, (String)null);
  }
  
  /**
   * Needs at least one existing source file. If a folder with the next id already exists and
   * cannot be deleted, nextSkinId is still advanced so the next call tries a new id, but this call
   * returns false.
   */
  public boolean addSkinWithTag(String portraitSrc, String landscapeSrc, String backgroundKey)
  {
    boolean added = false;
    if (KwFileUtils.isExist(portraitSrc) || KwFileUtils.isExist(landscapeSrc))
    {
      String dir = DirUtils.getDirectory(DirUtils.SKIN) + this.nextSkinId;
      // An existing folder that can be deleted is removed and then made again, so no old files
      // stay in the new skin.
      if (KwFileUtils.isExist(dir) && !KwFileUtils.deleteFile(dir))
      {
        this.nextSkinId += 1;
        LogMgr.e("SkinManagerImpl", "addskin:can't delete error dir");
      }
      else if (KwFileUtils.mkdir(dir))
      {
        SkinPack pack = new SkinPack();
        pack.skinIndex = this.nextSkinId;
        pack.dirPath = dir;
        pack.landscapeBkPath = (dir + "/bk.jpg");
        pack.portraitBkPath = (dir + "/bk_.jpg");
        pack.thumbnailPath = (dir + "/small.jpg");
        pack.backgroundKey = backgroundKey;
        // The pack is added to the list only when its files were saved; a failed save leaves the
        // folder on disk without adding a pack.
        if (saveBackgrounds(portraitSrc, landscapeSrc, pack))
        {
          this.skinPacks.add(pack);
          this.nextSkinId += 1;
          updateCurrentIndex();
          MessageManager.getInstance().send(MessageID.OBSERVER_SKINMANAGER, new MessageManager.Caller()
          {
            @Override
            public void call()
            {
              ((ISkinManagerObserver)ob).ISkinManagerOb_AddSkin();
            }
          });
          added = true;
        }
      }
    }
    return added;
  }
  
  /**
   * Runs only once because of the initialized flag, and returns true even when no skin could be
   * applied.
   */
  @Override
  public boolean applyCurrentSkin()
  {
    if (!this.initialized)
    {
      if (this.loaded)
      {
        SkinPack pack = findPackById(this.currentSkinId);
        if (pack != null) {
          applySkin(pack);
        }
      }
      else
      {
        // skins are not loaded yet, so build the pack from the saved id
        SkinPack pack = new SkinPack();
        // Ids above 1000 are user skins, so their paths are built under the skin directory rather
        // than in assets.
        if (this.currentSkinId > 1000)
        {
          String directory = DirUtils.getDirectory(DirUtils.SKIN);
          int skinId = this.currentSkinId;
          pack.skinIndex = this.currentSkinId;
          pack.dirPath = (directory + skinId);
          pack.builtin = false;
          pack.landscapeBkPath = (pack.dirPath + "/bk.jpg");
          pack.portraitBkPath = (pack.dirPath + "/bk_.jpg");
          if (!KwFileUtils.isExist(pack.landscapeBkPath) && !KwFileUtils.isExist(pack.portraitBkPath))
          {
            // user skin is gone, fall back to the first built-in skin
            pack.skinIndex = 1;
            pack.builtin = true;
            pack.dirPath = ("skin/" + 1);
            pack.landscapeBkPath = (pack.dirPath + "/bk.jpg");
            pack.portraitBkPath = (pack.dirPath + "/bk_.jpg");
            pack.thumbnailPath = (pack.dirPath + "/small.jpg");
          }
          else
          {
            pack.thumbnailPath = (pack.dirPath + "/small.jpg");
          }
        }
        else
        {
          pack.skinIndex = this.currentSkinId;
          pack.builtin = true;
          pack.dirPath = ("skin/" + this.currentSkinId);
          pack.landscapeBkPath = (pack.dirPath + "/bk.jpg");
          pack.portraitBkPath = (pack.dirPath + "/bk_.jpg");
          pack.thumbnailPath = (pack.dirPath + "/small.jpg");
          pack.backgroundKey = pack.backgroundKey;
        }
        applySkin(pack);
      }
      this.initialized = true;
    }
    return true;
  }
  
  @Override
  public boolean applySkinAt(int index)
  {
    // Asking for the current index does nothing. The result is false whatever happens; observers
    // learn of the change through the message sent by applySkin.
    if (this.currentIndex != index)
    {
      SkinPack pack = getPack(index);
      if (pack != null) {
        applySkin(pack);
      }
    }
    return false;
  }
  
  @Override
  public boolean deleteSkin(int index)
  {
    // Out-of-range indexes and built-in skins are refused with false.
    if ((index >= this.skinPacks.size()) || (index < 0)) {
      return false;
    }
    SkinPack pack = (SkinPack)this.skinPacks.get(index);
    if (pack.builtin)
    {
      LogMgr.debug("SkinManagerImpl", "can't delete sys skin");
      return false;
    }
    // Deleting the active skin first switches to built-in skin 1; if that skin is missing or fails
    // to decode, nothing is deleted.
    if (pack.skinIndex == this.currentSkinId)
    {
      SkinPack defaultPack = findPackById(1);
      if (defaultPack == null) {
        return false;
      }
      if (!applySkin(defaultPack)) {
        return false;
      }
    }
    // Files are removed before the list entry, so a failed delete leaves both the folder and the
    // pack in place.
    if (!KwFileUtils.deleteFile(pack.dirPath)) {
      return false;
    }
    try
    {
      this.skinPacks.remove(index);
    }
    catch (Exception e)
    {
      return false;
    }
    // Removing an entry shifts later positions, so the index of the active skin is found again.
    updateCurrentIndex();
    MessageManager.getInstance().send(MessageID.OBSERVER_SKINMANAGER, new MessageManager.Caller()
    {
      @Override
      public void call()
      {
        ((ISkinManagerObserver)ob).ISkinManagerOb_DeleteSkin();
      }
    });
    return true;
  }
  
  @Override
  public Bitmap getBackground()
  {
    return this.background;
  }
  
  /**
   * Like getPack and getSkinPacks, loads the list on first use so callers never see it before it
   * is loaded.
   */
  @Override
  public int getCurrentIndex()
  {
    if (!this.loaded) {
      ensureLoaded();
    }
    return this.currentIndex;
  }
  
  public SkinPack getPack(int index)
  {
    if (!this.loaded) {
      ensureLoaded();
    }
    if ((index >= this.skinPacks.size()) || (index < 0)) {
      return null;
    }
    return (SkinPack)this.skinPacks.get(index);
  }
  
  @Override
  public ArrayList getSkinPacks()
  {
    if (!this.loaded) {
      ensureLoaded();
    }
    return this.skinPacks;
  }
  
  /**
   * Reads the saved id (default 1) and applies it while the list is still empty, so
   * applyCurrentSkin builds the pack from the id alone.
   */
  @Override
  public void init2()
  {
    this.currentSkinId = ((int)ConfMgr.getLongValue("skin", "cur_skin", 1L));
    this.skinPacks = new ArrayList();
    applyCurrentSkin();
  }
  
  /**
   * Lists asset folders whose names are numbers; an error while listing leaves the list empty of
   * built-in skins.
   */
  void loadSystemSkins()
  {
    String[] names;
    try
    {
      names = App.getInstance().getApplicationContext().getAssets().list("skin");
    }
    catch (Exception e)
    {
      LogMgr.logException(e);
      return;
    }
    int maxId = 0;
    for (String name : names)
    {
      if (StringUtils.isNumeric(name))
      {
        int skinId;
        try
        {
          skinId = Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
          LogMgr.debug("SkinManagerImpl", "not skin file");
          skinId = -1;
        }
        if (skinId != -1)
        {
          SkinPack pack = new SkinPack();
          pack.skinIndex = skinId;
          pack.builtin = true;
          pack.dirPath = ("skin/" + name);
          pack.landscapeBkPath = (pack.dirPath + "/bk.jpg");
          pack.portraitBkPath = (pack.dirPath + "/bk_.jpg");
          pack.thumbnailPath = (pack.dirPath + "/small.jpg");
          // An id no larger than the maximum so far is inserted before the first pack with a
          // larger id; if no such pack exists, as with an id equal to the maximum, the loop ends
          // without inserting and the duplicate is dropped.
          if (pack.skinIndex <= maxId)
          {
            // keep the list sorted by id
            for (int i = 0; i < this.skinPacks.size(); i++)
            {
              if (pack.skinIndex < ((SkinPack)this.skinPacks.get(i)).skinIndex)
              {
                this.skinPacks.add(i, pack);
                break;
              }
            }
            continue;
          }
          maxId = pack.skinIndex;
          this.skinPacks.add(pack);
        }
      }
    }
  }
  
  void loadUserSkins()
  {
    // Starting at 1000 means a user id of 1000 or less is not appended but inserted among the
    // built-in skins by id.
    int maxId = 1000;
    for (File dir : KwFileUtils.getDirs(DirUtils.getDirectory(DirUtils.SKIN)))
    {
      String name = dir.getName();
      if (StringUtils.isNumeric(name))
      {
        int skinId;
        try
        {
          skinId = Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
          LogMgr.debug("SkinManagerImpl", "not skin file");
          skinId = -1;
        }
        if (skinId != -1)
        {
          SkinPack pack = new SkinPack();
          pack.skinIndex = skinId;
          pack.dirPath = dir.getAbsolutePath();
          pack.builtin = false;
          pack.landscapeBkPath = (dir.getAbsolutePath() + "/bk.jpg");
          pack.portraitBkPath = (pack.dirPath + "/bk_.jpg");
          // The first file whose name ends in BackgroundPic is taken as the marker linking this
          // skin to a track's artist.
          File[] files = new File(dir.getAbsolutePath()).listFiles();
          if (files != null) {
            for (File file : files)
            {
              if (file.getName().endsWith("BackgroundPic"))
              {
                pack.backgroundKey = file.getName();
                break;
              }
            }
          }
          // A directory counts as a skin only if small.jpg and either bk.jpg or bk_.jpg exist.
          if (KwFileUtils.isExist(pack.landscapeBkPath) || KwFileUtils.isExist(pack.portraitBkPath))
          {
            pack.thumbnailPath = (dir.getAbsolutePath() + "/small.jpg");
            if (KwFileUtils.isExist(pack.thumbnailPath))
            {
              if (pack.skinIndex > maxId)
              {
                maxId = pack.skinIndex;
                this.skinPacks.add(pack);
                continue;
              }
              // keep the list sorted by id
              for (int i = 0; i < this.skinPacks.size(); i++)
              {
                if (pack.skinIndex < ((SkinPack)this.skinPacks.get(i)).skinIndex)
                {
                  this.skinPacks.add(i, pack);
                  break;
                }
              }
            }
          }
        }
      }
    }
    // Set even when no user skin was found, which gives 1001.
    this.nextSkinId = (maxId + 1);
  }
  
  @Override
  public void destroy() {}
  
  /**
   * Decodes the current pack again, so the orientation choice in applySkin is made afresh; returns
   * false if the index has no pack.
   */
  @Override
  public boolean reapplyCurrentSkin()
  {
    SkinPack pack = getPack(this.currentIndex);
    if (pack != null) {
      return applySkin(pack);
    }
    return false;
  }
  
  /**
   * Saves as JPEG at quality 100 and returns false if the file cannot be created or opened, for
   * example when its folder is missing. An existing file is overwritten.
   */
  boolean saveBitmap(Bitmap bitmap, String path)
  {
    boolean saved = false;
    File file = new File(path);
    try
    {
      file.createNewFile();
    }
    catch (IOException e)
    {
      return saved;
    }
    FileOutputStream stream;
    try
    {
      stream = new FileOutputStream(file);
    }
    catch (FileNotFoundException e)
    {
      return saved;
    }
    try
    {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    }
    catch (Exception e)
    {
      closeStream(stream);
      return saved;
    }
    // saved becomes true only after flush and close both succeed, so a write error that shows up
    // on close still reports failure.
    try
    {
      stream.flush();
      stream.close();
      saved = true;
    }
    catch (IOException e)
    {
      closeStream(stream);
    }
    return saved;
  }
  
  /**
   * If no pack has the current id, currentIndex keeps its previous value.
   */
  void updateCurrentIndex()
  {
    for (int i = 0; i < this.skinPacks.size(); i++)
    {
      if (((SkinPack)this.skinPacks.get(i)).skinIndex == this.currentSkinId)
      {
        this.currentIndex = i;
        break;
      }
    }
  }
}
