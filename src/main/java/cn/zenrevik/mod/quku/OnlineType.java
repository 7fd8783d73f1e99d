/*
 * Enumerates the kinds of online content request, and each constant supplies its own request-type
 * string. Every constant inherits a page size of 12, list type true and search type false.
 * RECOMMEND overrides the page size to 1. The four SEARCH_ constants report themselves as search
 * types and not list types.
 */
package cn.zenrevik.mod.quku;

public enum OnlineType {
	RECOMMEND {
		@Override
		public String getRequestType() {
			return "recommend";
		}

		@Override
		public int getPageSize() {
			return 1;
		}
	},

	MUSIC_LIBRARY {
		@Override
		public String getRequestType() {
			return "musiclib";
		}
	},

	LIBRARY_SUBLIST {
		@Override
		public String getRequestType() {
			return "sub_list";
		}
	},

	LIBRARY_ARTIST_MUSIC_LIST {
		@Override
		public String getRequestType() {
			return "music_list";
		}
	},

	LIBRARY_ARTIST_ALBUM_LIST {
		@Override
		public String getRequestType() {
			return "album_list";
		}
	},

	SEARCH_ALL {

		@Override
		public String getRequestType() {
			return "all";
		}

		@Override
		public boolean isListType() {
			return false;
		}

		@Override
		public boolean isSearchType() {
			return true;
		}
	},

	SEARCH_ARTIST {

		@Override
		public String getRequestType() {
			return "artist";
		}

		@Override
		public boolean isListType() {
			return false;
		}

		@Override
		public boolean isSearchType() {
			return true;
		}
	},

	SEARCH_ALBUM {

		@Override
		public String getRequestType() {
			return "album";
		}

		@Override
		public boolean isListType() {
			return false;
		}

		@Override
		public boolean isSearchType() {
			return true;
		}
	},

	SEARCH_MV {

		@Override
		public String getRequestType() {
			return "mv";
		}

		@Override
		public boolean isListType() {
			return false;
		}

		@Override
		public boolean isSearchType() {
			return true;
		}
	},

	PANCONTENT {

		@Override
		public String getRequestType() {
			return "fan_Home";
		}
	},

	PANCONTENT_SUBLIST {

		@Override
		public String getRequestType() {
			return "fan_List";
		}
	},

	LIBRARY_TEMPLATE_AREA {

		@Override
		public String getRequestType() {
			return "get_qz_data";
		}
	},

	LIBRARY_AUTO_TAG {

		@Override
		public String getRequestType() {
			return "get_autotag_data";
		}
	};

	/**
	 * Every constant must override this, and each one returns a distinct fixed string naming its
	 * request kind.
	 */
	public abstract String getRequestType();

	/**
	 * Default page size, used by every constant except RECOMMEND, which returns 1.
	 */
	public int getPageSize() {
		return 12;
	}

	/**
	 * Only SEARCH_ALL, SEARCH_ARTIST, SEARCH_ALBUM and SEARCH_MV override this to false.
	 */
	public boolean isListType() {
		return true;
	}

	public boolean isSearchType() {
		return false;
	}
}
