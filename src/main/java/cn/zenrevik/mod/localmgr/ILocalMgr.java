/*
 * Declares the operations a local music module offers on top of IModuleBase: adding music from a
 * Uri or a Music object, playing, adding and moving list entries, rescanning, and listing artists
 * and paths.
 */
package cn.zenrevik.mod.localmgr;

import android.net.Uri;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.List;

public interface ILocalMgr extends IModuleBase {
   void addFromUri(Uri uri);

   void addMusic(Music music);

   void playMusicList(MusicList list, int position);

   void addMusicList(List musics, boolean flag, MusicList list);

   boolean moveMusic(MusicList list, List musics, boolean flag);

   void rescan();

   MusicList getCurrentList();

   List getArtists();

   List getPaths();
}
