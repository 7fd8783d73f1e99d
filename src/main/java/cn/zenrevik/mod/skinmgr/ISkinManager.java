package cn.zenrevik.mod.skinmgr;

import android.graphics.Bitmap;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.core.modulemgr.IModuleBase;

import java.util.ArrayList;

/**
 * Skins: the built-in packs and the user's photo skins, and the main window's background.
 */
public interface ISkinManager extends IModuleBase {
	ArrayList ensureLoaded();

	boolean addMusicSkin(String portraitSrc, String landscapeSrc, Music music);

	boolean addSkin(String portraitSrc, String landscapeSrc);

	boolean applyCurrentSkin();

	boolean applySkinAt(int index);

	boolean deleteSkin(int index);

	Bitmap getBackground();

	int getCurrentIndex();

	ArrayList getSkinPacks();

	boolean reapplyCurrentSkin();
}
