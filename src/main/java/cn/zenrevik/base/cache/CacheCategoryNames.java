/*
 * A fixed set of cache categories. Each category gives a directory name, an expiry in seconds and
 * an integer level through constant-specific overrides of three abstract methods. Expiries are
 * written as products, such as 60*60*24 for one day.
 */
package cn.zenrevik.base.cache;

public enum CacheCategoryNames {
    CATEGORY_QUKU_TYPE {
        @Override
        public String getDirName() {
            return "QUKU_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            // 60 * 60 * 24 = 86,400 seconds.
            return 60 * 60 * 24; // 1天
        }

        @Override
        public int getLevel() {
            return 1;

        }

    },
    CATEGORY_LYRICS_TYPE {
        @Override
        public String getDirName() {
            return "LYRICS_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            // 60 * 60 * 24 * 30 = 2,592,000 seconds, which fits in an int.
            return 60 * 60 * 24 * 30; // 30天
        }

        @Override
        public int getLevel() {
            return 2;
        }

    },
    CATEGORY_ARTISTPIC_TYPE {
        @Override
        public String getDirName() {
            return "ARTISTPIC_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            return 60 * 60 * 24 * 30; // 30天
        }

        @Override
        public int getLevel() {
            return 1;
        }

    },
    CATEGORY_CONFIG_TYPE {
        @Override
        public String getDirName() {
            return "CONFIG_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            // 60 * 60 = 3,600 seconds, the shortest expiry here.
            return 60 * 60; // 1小时
        }

        @Override
        public int getLevel() {
            return 24;
        }

    },
    CATEGORY_SMALLPIC_TYPE {
        @Override
        public String getDirName() {
            return "SMALLPIC_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            return 60 * 60 * 24; // 1天
        }

        @Override
        public int getLevel() {
            return 7;
        }

    },
    CATEGORY_MVPIC_TYPE {
        @Override
        public String getDirName() {
            return "MVPIC_CACHE";
        }

        @Override
        public int getExpireSeconds() {
            return 60 * 60 * 24 * 30; // 30天
        }

        @Override
        public int getLevel() {
            return 6;
        }

    };

    /**
     * Every constant must override all three methods, or the enum will not compile.
     */
    public abstract String getDirName();

    public abstract int getExpireSeconds();

    /**
     * Levels are not unique: CATEGORY_QUKU_TYPE and CATEGORY_ARTISTPIC_TYPE both return 1, so a
     * level cannot identify a category.
     */
    public abstract int getLevel();

}
