/*
 * Lists the fixed category tiles of the music library, each giving an id, a display label, a
 * drawable icon, a section type code and a grid column span. The first twelve constants read their
 * id from ConfMgr under the section "sec_quku_class_id", using their own label as the key and a
 * built-in number as the fallback. The remaining constants return fixed ids, and most of them also
 * widen their tile to two columns. Section types group the tiles: "5" for most category pages,
 * "43" for the two-column areas, "37" for one entry and an empty string for RECOMMEND.
 */
package cn.zenrevik.mod.quku;

import cn.zenrevik.base.config.ConfMgr;

import cn.zenrevik.kwmusichd.R;

/**
 * Declaration order sets the order of values() and ordinal(), so moving a constant changes any
 * iteration that relies on that order.
 */
public enum LocalItem {
    /**
     * RECOMMEND is the only constant with an empty section type, and its configured id falls back
     * to 0.
     */
    RECOMMEND {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            // The ConfMgr key is the same literal as getName() returns; changing only one of them
            // makes the id lookup read a different config entry.
            return ConfMgr.getLong("sec_quku_class_id", "推荐", 0L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "推荐";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_recommend;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "";
        }
    },
    /**
     * TOP falls back to id 2, which is also the fixed id of FILM, so an id alone does not identify
     * a tile.
     */
    TOP {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "排行榜", 2L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "排行榜";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_top;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * RADIO shares section type "5" with the other configurable categories and falls back to id 8.
     */
    RADIO {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "电台", 8L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "电台";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_radio;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    ARTIST {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "歌手", 4L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "歌手";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_artist;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * MV and KUWO have fallback ids far above the small category numbers (21857 and 122734), yet
     * they are read the same way.
     */
    MV {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "MV", 21857L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "MV";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_mv;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * HOT falls back to 5; each configurable id comes from config first and uses this number only
     * when the key is absent.
     */
    HOT {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "热门分类", 5L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "热门分类";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_hot;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * MOOD falls back to 13, the same number as SOFT_MUSIC's fixed id.
     */
    MOOD {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "心情", 13L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "心情";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_mood;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    LANGUAGE {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "语言", 10L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "语言";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_language;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    SENCE {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "场景", 14L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "场景";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_sence;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * PEOPLE falls back to 11, the same number as ENGLISH's fixed id.
     */
    PEOPLE {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "人群", 11L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "人群";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_people;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    STYLE {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "曲风流派", 15L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "曲风流派";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_style;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * KUWO is the last constant whose id comes from ConfMgr; every constant after it returns a
     * constant id.
     */
    KUWO {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return ConfMgr.getLong("sec_quku_class_id", "酷我原创", 122734L);
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "酷我原创";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_kuwo;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * PATTERN_CONTENT has a fixed id of 0, keeps the default single column, and is the only
     * constant with section type "37".
     */
    PATTERN_CONTENT {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 0L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "有声专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_audio_secion;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "37";
        }
    },
    /**
     * DJ starts the section-type "43" group; every constant in that group overrides getColumnSpan
     * to return 2.
     */
    DJ {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 1L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "DJ专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_dj;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * CARTOON's fixed id 6 does not depend on config, unlike the ids of the section-type "5"
     * categories.
     */
    CARTOON {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 6L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "动漫专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_animation;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * CHILDREN_SONG's id 3 is a plain constant and is not read through ConfMgr.
     */
    CHILDREN_SONG {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 3L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "儿歌专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_children_song;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * KUWO_SECTION is the only constant with a negative id (-1000); it states a span of 1, the
     * same as the default, and uses section type "5" although its id is fixed.
     */
    KUWO_SECTION {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 1;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return -1000L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "酷我专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_kuwo_section;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "5";
        }
    },
    /**
     * ENGLISH's fixed id 11 equals PEOPLE's fallback id, so callers must tell the two apart by
     * section type.
     */
    ENGLISH {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 11L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "英语学习";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_english;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * BUDDHISM_MUSIC spans two columns, with fixed id 9.
     */
    BUDDHISM_MUSIC {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 9L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "佛教音乐";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_buddhist_music;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * FILM's fixed id 2 equals TOP's fallback id.
     */
    FILM {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 2L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "影视专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_film;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * SOFT_MUSIC's fixed id 13 equals MOOD's fallback id.
     */
    SOFT_MUSIC {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 13L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "轻音乐专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_soft_music;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    },
    /**
     * ANCIENT closes the two-column group, with fixed id 12.
     */
    ANCIENT {
        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getColumnSpan() {
            return 2;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public long getId() {
            return 12L;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getName() {
            return "古风专区";
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public int getIconRes() {
            return R.drawable.icon_ancient;
        }

        @Override // cn.zenrevik.mod.quku.LocalItem
        public String getSectionType() {
            return "43";
        }
    };

    /**
     * Default width of one grid column; eight constants override it to return 2 and one overrides
     * it to return 1.
     */
    public int getColumnSpan() {
        return 1;
    }

    /**
     * Returns an Android drawable resource id from the generated R class.
     */
    public abstract int getIconRes();

    /**
     * Either a value read from ConfMgr with a fallback or a fixed number; values repeat across
     * constants.
     */
    public abstract long getId();

    /**
     * The label returned here is also the ConfMgr key for the configurable constants.
     */
    public abstract String getName();

    /**
     * A string code, not a number; the values in use are "", "5", "37" and "43".
     */
    public abstract String getSectionType();
}
