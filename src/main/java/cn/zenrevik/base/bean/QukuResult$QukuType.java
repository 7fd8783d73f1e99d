/*
 * toString does not return the constant name: library gives "musiclib", librarynew "xh_newquku",
 * sublist "sub_list", recommend "recommend" and unknow an empty string, so only recommend
 * round-trips through valueOf.
 */
package cn.zenrevik.base.bean;

public enum QukuResult$QukuType {
    unknow,
    recommend,
    library,
    librarynew,
    sublist;

    public String toString() {
        String text = "";
        switch (this) {
            case unknow:
                return text;
            case recommend:
                return "recommend";
            case library:
                return "musiclib";
            case librarynew:
                return "xh_newquku";
            case sublist:
                return "sub_list";
            default:
                return text;
        }
    }
}
