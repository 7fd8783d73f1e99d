/*
 * Orders strings and builds sort keys from their toneless lowercase pinyin, using the first
 * pinyin4j reading of each Chinese character. Converted strings are cached by hashCode. A static
 * flag chooses between pinyin comparison and a China-locale Collator. The static block sets the
 * flag with one trial comparison at class load, and any Throwable in a later conversion also
 * clears it. From then on, compare and getSorkKey use their fallback paths.
 */
package cn.zenrevik.base.util;

import android.text.TextUtils;
import android.util.SparseArray;

import java.text.Collator;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Utility class for HanYu -> PinYin transform conversion, using a Hash table
 * for cache
 */
public class PinYinUtility {
    /**
     * Caching hash table
     */
    private static SparseArray pinyinCache = new SparseArray();
    /**
     * defCompare uses this collator on the raw strings when pinyin is unavailable.
     */
    private static Collator chCollator = Collator.getInstance(java.util.Locale.CHINA);

    private static boolean isYinYinAvaliable = true;

    static {
        // Static initializers run in textual order, so pinyinCache and chCollator already exist
        // when this trial comparison runs. The trial also caches both converted strings.
        try {
            comparePinYin("啊", "呀");
        } catch (Exception e) {
            isYinYinAvaliable = false;
        }
    }


    public static int compare(String lhs, String rhs) {
        int ret = 0;
        if (isYinYinAvaliable) {
            ret = comparePinYin(lhs, rhs);
        } else {
            ret = defCompare(lhs, rhs);
        }

        return ret;
    }

    /**
     * An empty or null input converts to null and sorts after any non-empty string. For example,
     * comparePinYin("", "a") returns 1.
     */
    public static int comparePinYin(String lhs, String rhs) {
        int ret = 0;
        lhs = converterToPinYin(lhs);
        rhs = converterToPinYin(rhs);
        if (lhs == null && rhs == null) {
            return ret;
        }
        if (lhs == null && rhs != null) {
            return 1;
        }
        if (lhs != null && rhs == null) {
            return -1;
        }

        // Lengths come from the converted pinyin, so "中" counts as "zhong", with length 5.
        final int llength = lhs.length();
        final int rlength = rhs.length();
        final int length = Math.min(llength, rlength);
        char[] ltmp = lhs.toLowerCase().toCharArray();
        char[] rtmp = rhs.toLowerCase().toCharArray();
        for (int i = 0; i < length; i++) {
            if (ltmp[i] == rtmp[i]) {
                continue;
            }
            // letters sort before non-letters
            final boolean o1Z = StringUtils.isLetter(ltmp[i]);
            final boolean o2Z = StringUtils.isLetter(rtmp[i]);
            if (o1Z && o2Z) {
                return ltmp[i] - rtmp[i];
            } else if (o1Z && !o2Z) {
                return -1;
            } else if (!o1Z && o2Z) {
                return 1;
            } else if (!o1Z && !o2Z) {
                return ltmp[i] - rtmp[i];
            }
        }
        // When one string is a prefix of the other, the shorter sorts first. For example, "li"
        // against "liu" gives 2 - 3 = -1.
        return llength - rlength;
    }

    /**
     * Converts a string of Chinese words into PinYin. This function may be time consuming for large strings. Make sure
     * to put this call under a sub thread or AsyncTask.
     *
     * @param hanyu A string containing Chinese words.
     * @return A string representing the PinYin of parameter input.
     */
    private static String converterToPinYin(String hanyu) {
        if (TextUtils.isEmpty(hanyu)) {
            return null;
        }
        // Each entry stores the original string beside its pinyin. A different string with the
        // same hash therefore misses, and its result replaces the entry.
        String[] cached = (String[]) pinyinCache.get(hanyu.hashCode());
        String pinyin = cached != null && hanyu.equals(cached[0]) ? cached[1] : null;
        if (pinyin == null) {
            StringBuilder builder = new StringBuilder();
            char[] ch = hanyu.toCharArray();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            for (int i = 0; i < ch.length; i++) {
                // Only characters above 256 are looked up. Lower characters, and those for which
                // pinyin4j returns null, are copied unchanged.
                if (ch[i] > 256) {
                    try {
                        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch[i], format);
                        if (pinyinArray != null) {
                            builder.append(pinyinArray[0]);
                        } else {
                            builder.append(ch[i]);
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        isYinYinAvaliable = false;
                    }
                } else {
                    builder.append(ch[i]);
                }
            }
            pinyin = builder.toString();
            pinyinCache.put(hanyu.hashCode(), new String[] {hanyu, pinyin});
        }
        return pinyin;
    }

    public static int defCompare(String lhs, String rhs) {
        return chCollator.compare(lhs, rhs);
    }

    /**
     * 获取排序用的拼音键（拼音不可用时取拼音首字母）
     */
    public static String getSorkKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // While pinyin works, the key is the full cached pinyin. Otherwise each Chinese character
        // contributes only the first letter of its reading.
        if (isYinYinAvaliable) {
            return converterToPinYin(str);
        } else {
            //to pingying for sort
            StringBuilder builder = new StringBuilder();
            char[] ch = str.toCharArray();
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            for (int i = 0; i < ch.length; i++) {
                // The threshold here is 128, so every non-ASCII character is looked up, and one
                // with no pinyin is left out. For example, "刘a" yields "la".
                if (ch[i] > 128) {
                    try {
                        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch[i], format);
                        if (pinyinArray != null) {
                            builder.append(pinyinArray[0].charAt(0));
                        }
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.append(ch[i]);
                }
            }
            return builder.toString();
        }
    }
}
