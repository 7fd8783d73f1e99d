/*
 * Fetches artist and song pictures over HTTP and keeps them in a CacheMgr category, returning an
 * ImageInfo with a path and an out-of-time flag. Cache keys come from getFileName, built from the
 * song's artist and album or, when those are missing, its file name or rid. downloadImage saves
 * only the first picture of a fetched URL list, while downloadBackground saves up to five
 * background pictures per key. getBackgroundImage rotates through the cached ones with a static
 * index shared by every instance. setImageType must be called before the instance methods that
 * read imageType, and cancel stops later background downloads for this instance.
 */
package cn.zenrevik.mod.lyric;

import static cn.zenrevik.mod.lyric.LyricsDefine.ImageType.HEADPIC;

import android.text.TextUtils;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.MD5;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.JsonUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.UrlManagerUtils;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.observers.IBigBackgroundDownloadObserver;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageInfo;
import cn.zenrevik.mod.lyric.LyricsDefine.ImageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KwImage {

	/**
	 * Kinds of locally stored pictures, each with its own file name suffix.
	 */
	public enum PIC_TYPE {
		SMALL_ALBUM, BIG_PORTARIT, BIG_LANDSCAPE
	}

	/**
	 * Set by setImageType; downloadImage returns null while it is null, and getCachedImageInfo,
	 * saveImage and getLocalPath build their keys or paths from it.
	 */
	private LyricsDefine.ImageType imageType;
	private static String cacheName = "ARTISTPIC_CACHE";
	/**
	 * Set to true when the server answers with an empty picture list, and by downloadBackground
	 * when an artist key has exactly one cached picture; nothing here resets it.
	 */
	public boolean noPic = false;
	/**
	 * Set only by cancel and never cleared, so once cancelled this instance returns early from
	 * every later downloadBackground call.
	 */
	private boolean cancelled = false;
	/**
	 * Static, so all instances advance the same rotation; a file is picked as index modulo the
	 * number of files, e.g. index 7 with 3 files selects files[1].
	 */
	private static int imageIndex = 0;
	/**
	 * Built from the cache directory, the "CacheMgr/" subfolder and the cache name;
	 * listCachedFiles scans this directory directly.
	 */
	private static final String cacheDir = DirUtils.getDirectory(DirUtils.KWDIR_CACHE) + "CacheMgr/" + cacheName
			+ File.separator;

	/**
	 * Builds the cache key for a song, e.g. artist "A", album "B" and isVertical true give "A_B_"
	 * plus the type name plus "_Vertical". When artist and album are empty or the fixed
	 * placeholder names, the local file's name or, for online songs, the rid takes their place.
	 * Returns null only for a null song.
	 */
	public static String getFileName(Music m, ImageType type, boolean isVertical) {
		if (m == null)
			return null;
		StringBuilder sb = new StringBuilder();
		// The four clauses cover every pairing of empty and placeholder values; any other mix,
		// such as artist "A" with an empty album, falls through and gives "A_".
		if ((TextUtils.isEmpty(m.artist) && TextUtils.isEmpty(m.album))
				|| ("未知歌手".equals(m.artist) && "未知专辑".equals(m.album))
				|| ("未知歌手".equals(m.artist) && TextUtils.isEmpty(m.album))
				|| (TextUtils.isEmpty(m.artist) && "未知专辑".equals(m.album))) {
			if (m.isLocalFile()) {
				sb.append(KwFileUtils.getFileNameByPath(m.filePath));
			} else {
				sb.append(m.rid);
			}
		} else {
			sb.append(m.artist).append("_").append(m.album);
		}
		if (type != null) {
			sb.append("_").append(type.getTypeName());
		}
		if (isVertical) {
			sb.append("_").append("Vertical");
		}
		LogMgr.debug("toFileName", sb.toString());

		return sb.toString();
	}

	/**
	 * Returns null when the response does not parse or has no "array" entry, and the marker
	 * "NO_PIC" when "array" is an empty string or an empty list. Otherwise each element with a
	 * non-empty "url" adds that URL plus CRLF; if none has one the result is empty, which callers
	 * treat as a failure. Callers must check for "NO_PIC" before splitting on CRLF.
	 */
	private String parseUrls(String response) {
		String urlList = null;
		Map<String, Object> maps = JsonUtils.jsonToMap(response);
		if (maps == null || maps.isEmpty())
			return urlList;
		String array = (String) maps.get("array");
		if (array == null)
			return null;
		if (array.equals("")) {
			return "NO_PIC";
		}
		// The "array" value is itself a JSON string, so it is parsed again into a list of JSON
		// object strings, each parsed once more below.
		ArrayList<String> listJson = JsonUtils.jsonToList(array);
		if (listJson.size() == 0) {
			return "NO_PIC";
		}
		StringBuilder urls = new StringBuilder();
		for (String json : listJson) {
			Map<String, Object> newMaps = JsonUtils.jsonToMap(json);
			String url = (String) newMaps.get("url");
			if (!TextUtils.isEmpty(url)) {
				urls.append(url);
				urls.append("\r\n");
			}
		}
		LogMgr.info("歌曲urls", urls.toString());
		return urls.toString();
	}

	/**
	 * Fetches a single picture for the song itself, using the current imageType.
	 */
	public LyricsDefine.ImageInfo getImageInfo(Music m, boolean isVertical) {
		return downloadImage(m, false, null, isVertical);
	}

	/**
	 * Returns null for an empty key or file name; otherwise stores the bytes under key with the
	 * artist-picture expiry and level and returns CacheMgr's result, which downloadBackground uses
	 * as the file path.
	 */
	private static String saveToCache(String key, String fileName, byte[] src) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileName)) {
			return null;
		}
		return CacheMgr
				.getInstance()
				.saveData(
						cacheName,
						CacheCategoryNames.CATEGORY_ARTISTPIC_TYPE
								.getExpireSeconds(),
						CacheCategoryNames.CATEGORY_ARTISTPIC_TYPE.getLevel(),
						key, fileName, src);
	}

	/**
	 * Reads cached bytes under the HEADPIC key, whatever this instance's imageType is; null for a
	 * null song or an empty key.
	 */
	public static byte[] getHeadPic(Music mMusic) {
		if (mMusic == null) {
			return null;
		}
		String key = getFileName(mMusic, HEADPIC, false);
		if(!TextUtils.isEmpty(key))
			return CacheMgr.getInstance().getBytes(cacheName, key);
		else
			return null;
	}

	/**
	 * Uses the same key as getHeadPic but reads the cached text value, which getCachedImageInfo
	 * also treats as a path.
	 */
	public static String getHeadPicPath(Music mMusic) {
		if (mMusic == null) {
			return null;
		}
		String key = getFileName(mMusic, HEADPIC, false);
		if(!TextUtils.isEmpty(key))
			return CacheMgr.getInstance().getText(cacheName, key);
		else
			return null;
	}

	/**
	 * Cache-only lookup with no network access; returns null when the song is null, the key is
	 * empty or no text entry exists under the key.
	 */
	public LyricsDefine.ImageInfo getCachedImageInfo(Music m,
			boolean isVertical) {
		ImageInfo imageInfo = null;
		if (m == null)
			return null;
		String key = getFileName(m, imageType, isVertical);
		if (!TextUtils.isEmpty(key)) {
			imageInfo = new ImageInfo();
			boolean exists = false;
			imageInfo.path = CacheMgr.getInstance().getText(cacheName, key);
			exists = CacheMgr.getInstance().exists(cacheName, key);
			if (exists) {
				imageInfo.outOfTime = true;
			} else {
				imageInfo.outOfTime = false;
			}
			if (imageInfo.path != null) {
				return imageInfo;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

/**
 * Downloads not-yet-cached background pictures until imgCount succeed, keeping at most five per
 * key, and returns the first newly saved path. Artist requests may instead return a rotated cached
 * file, and song requests with nothing new fall back to getBackgroundImage. Returns null on
 * cancellation, when the background option is off, or when more than five files are already
 * cached.
 */
public ImageInfo downloadBackground(Music m, boolean isArtistPic,
		Music artistMusic, int imageNum, boolean isVertical) {
	if (cancelled) {
		LogMgr.debug("ajh.tes", "downlaod cancel");
		return null;
	}
	LogMgr.info("bigpicRunner", "readBackgroudFromNet invoke: "
			+ isVertical);
	ImageInfo imageInfo = null;
	ImageType type = ImageType.BACKGROUNDPIC;
	if (m == null || type == null) {
		return null;
	}
	String imageURL = null;
	String songKey = null;

	// With isArtistPic set but a null artistMusic no URL is built, so the empty-URL check below
	// returns null.
	if (isArtistPic) {
		if (artistMusic != null) {
			songKey = KwFileUtils.getFullFileNameByPath(m.filePath);
			if (!isVertical) {
				imageURL = UrlManagerUtils.getArtistPicUrl(
						artistMusic.artistId, artistMusic.artist, songKey);
			} else {
				imageURL = UrlManagerUtils.getVerticalArtistPicUrl(
						artistMusic.artistId, artistMusic.artist, songKey);
			}
		}
	} else {
		songKey = KwFileUtils.getFullFileNameByPath(m.filePath);
		if (!isVertical) {
			imageURL = UrlManagerUtils.getSongPicUrl(m.rid,
					m.artist, songKey);
		} else {
			imageURL = UrlManagerUtils.getVerticalSongPicUrl(
					m.rid, m.artist, songKey);
		}
	}

	if (TextUtils.isEmpty(imageURL))
		return imageInfo;

	// Lowered first to the number of URLs returned and then to the room left under the five-file
	// limit.
	int imgCount = imageNum;

	HttpSession httpSession = new HttpSession();
	httpSession.setTimeout(15000L);
	long startTime = LyricsSendNotice.startImageLog(type);
	LogMgr.debug("ajh.获取图片url", "imageURL:  " + imageURL);
	HttpResult response = httpSession.get(imageURL);
	if (response != null && response.isOk()) {
		String result = null;
		try {
			result = new String(response.data);
		} catch (OutOfMemoryError e) {

		}
		String url = parseUrls(result);
		if (TextUtils.isEmpty(url)) {
			LyricsSendNotice.endImageLog(type, startTime);
			LogMgr.error("ajh.getPic", "url is null");
			return imageInfo;
		}
		if (url.equals("NO_PIC")) {
			LyricsSendNotice.endImageLog(type, startTime);
			noPic = true;
			LogMgr.error("ajh.getPic", "no pic about " + m.artist);
			return imageInfo;
		}
		// Example: imageNum 4 with three URLs lowers imgCount to 3.
		String[] urls = url.split("\\r\\n");
		if (urls.length < imageNum) {
			imgCount = urls.length;
		}

		String key = null;

		String firstFilePath = null;
		if (cancelled) {
			LogMgr.info("bigpicRunner", "downlaod cancel");
			return imageInfo;
		}

		key = getFileName(m, type, isVertical);
		File[] files = CacheMgr.getInstance().listFiles(cacheName, key,
					true);
		int total = 0;
		if (files != null)
			total = files.length;
		// Example: 3 cached plus a request of 4 gives imgCount 2; 6 cached gives -1, which ends a
		// song request with null.
		if (total + imgCount > 5) {
			imgCount = 5 - total;
		}
		if (imgCount < 0 && !isArtistPic) {
			return null;
		}
		// Artist requests always try one new picture, whatever is cached.
		if (isArtistPic) {
			imgCount = 1;
		}
		// Only successful downloads count, so the loop may walk further along the list until
		// imgCount succeed or the URLs run out.
		int downloadSucceedIndex = 0;
		for(int i = 0;downloadSucceedIndex < imgCount && i < urls.length;i++){

			// Read on every pass so switching the option off mid-download stops song requests;
			// artist requests ignore it.
			boolean isBackGroundAvailable = ConfMgr.getBoolean("",
					"kuwo_background", true);

			if (!isBackGroundAvailable && !isArtistPic) {
				LogMgr.debug("hello", "downlaod cancel,no background option be");
				return null;
			}
			if (cancelled) {
				LogMgr.debug("ajh.tes", "downlaod cancel");
				return null;
			}

			if (urls == null || urls.length == 0
					|| TextUtils.isEmpty(urls[i])) {
				continue;
			}
			key = getFileName(m, type, isVertical);
			File file = CacheMgr.getInstance().getCacheFile(
					cacheName, key, urls[i]);
			// A non-null cache file means this URL was stored before, so it is neither downloaded
			// nor counted.
			if (file == null) {
				LogMgr.info("bigpicRunner", "文件不存在，重新下载: " + urls[i]);
				HttpSession httpSession2 = new HttpSession();
				httpSession2.setTimeout(15000L);

				HttpResult response2 = httpSession2.get(urls[i]);
				if (response2 != null && response2.isOk()) {
					String filePath = saveToCache(key, urls[i],
							response2.data);
					// Only the first successful save becomes the returned path.
					if (downloadSucceedIndex == 0) {
						firstFilePath = filePath;
					}
					downloadSucceedIndex++;
					
					LyricsSendNotice.endImageLog(type, startTime);
				}
				LogMgr.info("bigpicRunner", "文件下载完成:" + urls[i]);
			}

		}
		
		// total is the count taken before this round of downloads. Exactly one file flags noPic;
		// with several, imageIndex 4 becomes 5 and with 3 files selects files[2], replacing any
		// newly saved path.
		if (isArtistPic) {
			if (total == 1) {
				noPic = true;
			}

			else if (total > 1 && files != null && files.length > 0) {
				firstFilePath = files[(++imageIndex) % files.length]
						.getAbsolutePath();
			}
		}

		// Song requests that saved nothing fall back to the cache without advancing the index.
		if (!isArtistPic && TextUtils.isEmpty(firstFilePath)) {
			LyricsSendNotice.endImageLogResult(type, startTime, null, null);
			LogMgr.info("bigpicRunner", "firstFilePath is Empty");
			return getBackgroundImage(m, isVertical, false);
		} else {
			if (!TextUtils.isEmpty(firstFilePath)) {
				imageInfo = new ImageInfo();
				imageInfo.path = firstFilePath;
				imageInfo.outOfTime = false;
			}
			return imageInfo;
		}

	} else {
		LyricsSendNotice.endImageLogResult(type, startTime, response, null);

	}

	return imageInfo;
}

	/**
	 * HEADPIC requests use the small-picture URL and treat the raw response text as the URL list,
	 * while BACKGROUNDPIC requests pass it through parseUrls; any other type leaves the URL empty
	 * and returns null. With isArtistPic the request details come from ArtistMusic but the cache
	 * key still comes from m. The returned path is the key saveImage returns.
	 */
	public LyricsDefine.ImageInfo downloadImage(Music m, boolean isArtistPic,
			Music ArtistMusic, boolean isVertical) {
		LyricsDefine.ImageInfo imageInfo = null;

		if (m == null || imageType == null)
			return null;
		if (isArtistPic && ArtistMusic == null)
			return null;

		String imageURL = null;

		if (isArtistPic) {
			if (imageType.equals(ImageType.HEADPIC)) {
				imageURL = UrlManagerUtils.getSongSmallPicUrl(
						ArtistMusic.rid, ArtistMusic.name,
						ArtistMusic.artist, ArtistMusic.album);
			} else if (imageType.equals(ImageType.BACKGROUNDPIC)) {
				String url = KwFileUtils.getFullFileNameByPath(m.filePath);
				if (!isVertical) {
					imageURL = UrlManagerUtils.getArtistPicUrl(
							ArtistMusic.artistId, ArtistMusic.artist, url);
				} else {
					imageURL = UrlManagerUtils.getVerticalArtistPicUrl(
							ArtistMusic.artistId, ArtistMusic.artist, url);
				}
			}
		} else {
			if (imageType.equals(ImageType.HEADPIC)) {
				imageURL = UrlManagerUtils.getSongSmallPicUrl(
						m.rid, m.name, m.artist, m.album);
			} else if (imageType.equals(ImageType.BACKGROUNDPIC)) {
				String url = KwFileUtils.getFullFileNameByPath(m.filePath);
				if (!isVertical) {
					imageURL = UrlManagerUtils.getSongPicUrl(m.rid,
							m.artist, url);
				} else {
					imageURL = UrlManagerUtils.getVerticalSongPicUrl(
							m.rid, m.artist, url);
				}
			}
		}

		if (TextUtils.isEmpty(imageURL))
			return null;

		HttpSession httpSession = new HttpSession();

		httpSession.setTimeout(15000L);

		long startTime = LyricsSendNotice.startImageLog(imageType);
		HttpResult response = httpSession.get(imageURL);
		if (response != null&&response.isOk()) {
			String result = new String(response.data);
			if (imageType == ImageType.BACKGROUNDPIC) {
				result = parseUrls(result);
			}

			if (TextUtils.isEmpty(result)) {
				LyricsSendNotice.endImageLog(imageType, startTime);
				return null;
			}
			if (result.equals("NO_PIC")) {
				LyricsSendNotice.endImageLog(imageType, startTime);
				noPic = true;
				return null;
			}

			// Only resultArray[0] is fetched; later URLs are ignored.
			String[] resultArray = result.split("\\r\\n");
			HttpSession newSession = new HttpSession();
			newSession.setTimeout(15000L);
			HttpResult response2 = null;
			if (resultArray != null && resultArray.length != 0
					&& !TextUtils.isEmpty(resultArray[0])) {
				response2 = newSession.get(resultArray[0]);
			}
			if (response2 != null
					&&response2.isOk()) {
				LyricsSendNotice.endImageLog(imageType, startTime);
				String filePath = saveImage(m, response2.data, isVertical);
				imageInfo = new ImageInfo();
				imageInfo.path = filePath;
				imageInfo.outOfTime = false;
			} else {
				LyricsSendNotice.endImageLogResult(imageType, startTime, response2, null);
				return null;
			}

		} else {
			LyricsSendNotice.endImageLogResult(imageType, startTime, response, null);
			return null;
		}

		return imageInfo;

	}

	/**
	 * Picks a cached background without network access. Files from the prefix scan of cacheDir
	 * take priority, else the CacheMgr listing for the key is used. With the backgroundChange
	 * option on, the file is chosen by imageIndex modulo the count, otherwise the first one is
	 * used. changeIndex advances the shared index and may ask observers to top the key up to five
	 * pictures.
	 */
	public ImageInfo getBackgroundImage(Music m, boolean isVertical, boolean changeIndex) {
		List list = listCachedFiles(m, isVertical);
		// On wifi, any prefix-matched files are deleted and null is returned instead of a path.
		if (NetworkStateUtil.isWifi() && list.size() > 0) {
			for (File file : (List<File>) list) {
				KwFileUtils.deleteFile(file.getAbsolutePath());
			}
			return null;
		}
		boolean changeAvailable = ConfMgr.getBoolean("", "backgroundChange", true);
		if (changeIndex) {
			imageIndex++;
		}
		boolean isOutOfTime;
		String filePath;
		File[] files;
		if (list.size() > 0) {
			if (!changeAvailable) {
				filePath = ((File) list.get(0)).toString();
			} else {
				filePath = ((File) list.get(imageIndex % list.size())).toString();
			}
			LogMgr.debug("ajh.getpic", "在cache目录下找到了 size: " + list.size() + "index: " + imageIndex
					+ " filepath: " + filePath);
			isOutOfTime = false;
			// files stays null on this path, so the top-up request below is sent only when the
			// CacheMgr listing was used.
			files = null;
		} else {
			String key = getFileName(m, ImageType.BACKGROUNDPIC, isVertical);
			files = CacheMgr.getInstance().listFiles(cacheName, key, true);
			if (files != null && files.length > 0) {
				File file;
				if (!changeAvailable) {
					file = files[0];
				} else {
					LogMgr.info("bigpicRunner", "readBackgroundFromCache：index=" + imageIndex + "  length:"
							+ files.length);
					file = files[imageIndex % files.length];
				}
				// Off wifi an expired file is still returned, with outOfTime set.
				isOutOfTime = CacheMgr.getInstance().isOutOfTime(cacheName, file);
				filePath = file.getAbsolutePath();
				// expired pictures are dropped while on wifi so they can be fetched again
				if (isOutOfTime && NetworkStateUtil.isWifi()) {
					for (File cached : files) {
						KwFileUtils.deleteFile(cached.getAbsolutePath());
					}
					LogMgr.info("bigpicRunner", "bg is OutTime");
					return null;
				}
			} else {
				filePath = null;
				isOutOfTime = false;
			}
		}
		if (changeIndex && changeAvailable && files != null) {
			LogMgr.info("bigpicRunner", "准备补全大图");
			if (files.length < 5 && list.size() == 0) {
				// 4 when the listing was empty, otherwise 5 minus the cached count, e.g. 2 cached
				// asks for 3.
				final int downloadSize = filePath == null ? 4 : 5 - files.length;
				MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_BACKGROUND, new MessageManager.Caller() {
					@Override
					public void call() {
						LogMgr.info("bigpicRunner", "contiueDownload bg ");
						((IBigBackgroundDownloadObserver) ob).onBackgroundDownloadResult(m, downloadSize, isVertical);
					}
				});
			}
		} else {
			LogMgr.debug("hello", "close the option of changing background");
		}
		if (filePath == null) {
			LogMgr.error("ajh.getPic", "未找到本地缓存");
			return null;
		}
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.outOfTime = isOutOfTime;
		imageInfo.path = filePath;
		// Wraps the shared index back to zero well before it could overflow int.
		if (imageIndex == 1073741823) {
			imageIndex = 0;
		}
		return imageInfo;
	}

	/**
	 * Builds a ".kpg" path in the picture directory, passing names through
	 * StringUtils.filterForFile. For HEADPIC, SMALL_ALBUM gives "artist_album_ab.kpg" (artist
	 * dropped if empty, null if album empty) and other types the artist name. Other image types
	 * append "_big.kpg", "_big_land.kpg" or, for any other type, "_big_pic.kpg" to the artist.
	 * When both names are placeholders the song's file name replaces the artist; missing parts
	 * give null.
	 */
	public String getLocalPath(Music music, PIC_TYPE type) {
		if (null == music)
			return null;
		StringBuffer sBuffer = new StringBuffer();
		String dir = DirUtils
				.getDirectory(DirUtils.PICTURE);
		if (TextUtils.isEmpty(dir))
			return null;
		sBuffer.append(dir);
		if (imageType == HEADPIC) {
			if (PIC_TYPE.SMALL_ALBUM == type) {
				if (!TextUtils.isEmpty(music.artist))
					sBuffer.append(StringUtils.filterForFile(music.artist)).append(
							"_");
				if (TextUtils.isEmpty(music.album))
					return null;
				sBuffer.append(StringUtils.filterForFile(music.album));
				sBuffer.append("_ab.kpg");
			} else {
				if ("未知歌手".equals(music.artist) && "未知专辑".equals(music.album)) {
					String fileName = KwFileUtils.getFileNameByPath(music.filePath);
					if (TextUtils.isEmpty(fileName))
						return null;
					sBuffer.append(StringUtils.filterForFile(fileName));
				} else {
					if (TextUtils.isEmpty(music.artist))
						return null;
					sBuffer.append(StringUtils.filterForFile(music.artist));
				}
				sBuffer.append(".kpg");
			}
		} else {

			if ("未知歌手".equals(music.artist) && "未知专辑".equals(music.album)) {
				String fileName = KwFileUtils.getFileNameByPath(music.filePath);
				if (TextUtils.isEmpty(fileName))
					return null;
				sBuffer.append(StringUtils.filterForFile(fileName));
			} else {
				if (TextUtils.isEmpty(music.artist))
					return null;
				sBuffer.append(StringUtils.filterForFile(music.artist));
			}
			if (PIC_TYPE.BIG_PORTARIT == type) {
				sBuffer.append("_big.kpg");
			} else if (PIC_TYPE.BIG_LANDSCAPE == type) {
				sBuffer.append("_big_land.kpg");
			} else {
				sBuffer.append("_big_pic.kpg");
			}

		}
		return sBuffer.toString();
	}

	/**
	 * Skips the write when the key is empty, and returns the key itself rather than a file path.
	 */
	public String saveImage(Music m, byte[] image, boolean isVertical) {
		String key = getFileName(m, imageType, isVertical);
		if(!TextUtils.isEmpty(key)){
			CacheMgr
					.getInstance()
					.putBytes(cacheName,
							CacheCategoryNames.CATEGORY_ARTISTPIC_TYPE
									.getExpireSeconds(),
							CacheCategoryNames.CATEGORY_ARTISTPIC_TYPE
									.getLevel(), key, image);
		}

		return key;
	}

	/**
	 * Permanent for this instance; only downloadBackground checks the flag.
	 */
	public void cancel() {
		this.cancelled = true;
	}

	public void setImageType(LyricsDefine.ImageType imageType) {
		this.imageType = imageType;
	}

	/**
	 * Creates cacheDir if needed and collects files whose names start with the MD5 of the
	 * BACKGROUNDPIC key; a missing or empty directory gives an empty list.
	 */
	public List listCachedFiles(Music m, boolean isVertical) {
		KwFileUtils.mkdir(cacheDir);
		String name = MD5.getMD5(getFileName(m, ImageType.BACKGROUNDPIC,
				isVertical));
		File dir = new File(cacheDir);
		List list = new ArrayList();
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					String filename = file.getName();
					if (filename.startsWith(name)) {
						list.add(file);
					}
				}
			}
		}
		return list;
	}
}
