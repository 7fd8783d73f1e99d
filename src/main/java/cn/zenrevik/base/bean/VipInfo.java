/*
 * Mutable VIP record that UserInfo carries through getVip and setVip. Every field is a plain int,
 * long or string, and the setters store values as given with no checks. Several accessor pairs are
 * second names for one field, so writing through one name changes what the other reads; status
 * alone is read under three names. The device download counters and lastSyncTime are separate
 * fields with their own accessors.
 */
package cn.zenrevik.base.bean;

public class VipInfo {
    private String code;
    private int duration;
    /**
     * A separate long, not the growth field that getVipExpire reads, so setExpireTime never
     * changes getVipExpire.
     */
    private long expireTime;
    private int flag;
    private int growth;
    /**
     * limit has no setter; getLimit and getLastHistoryLeft both read it.
     */
    private int limit;
    private int remaining;
    private int score;
    /**
     * Read by getStatus, getVipState and getVipStatus alike.
     */
    private int status;
    private int trial;
    private int vipLevel;
    private int bonus;
    private int downloadedTotal;
    private int downloadedDay;
    private int downloadedStandAlone;
    private long lastSyncTime;

    public int getVipLevel() {
        return this.vipLevel;
    }

    public void setScore(int score2) {
        this.score = score2;
    }

    public void setExpireTime(long time) {
        this.expireTime = time;
    }

    public void setCode(String str) {
        this.code = str;
    }

    public int getScore() {
        return this.score;
    }

    public void setGrowth(int growth2) {
        this.growth = growth2;
    }

    public int getGrowth() {
        return this.growth;
    }

    public void setDuration(int duration2) {
        this.duration = duration2;
    }

    public String getCode() {
        return this.code;
    }

    public void setRemaining(int time) {
        this.remaining = time;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setBonus(int bonus2) {
    	this.bonus = bonus2;
    }

    public int getRemaining() {
        return this.remaining;
    }

    public void setTrial(int duration2) {
        this.trial = duration2;
    }

    public int getBonus() {
        return this.bonus;
    }

    public void setFlag(int flag2) {
        this.flag = flag2;
    }

    public int getTrial() {
        return this.trial;
    }

    public void setStatus(int status2) {
        this.status = status2;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getStatus() {
        return this.status;
    }

    public int getLimit() {
        return this.limit;
    }

    public long getExpireTime() {
        return this.expireTime;
    }

    public void setVipLevel(int vipLevel2) {
        // vipLevel is its own field, not shared with score, which getVipType reads.
        this.vipLevel = vipLevel2;
    }

    /*
     * The server's VIP fields under the names the VIP module uses: vip_type is kept in score,
     * vip_expire in growth, next_avail_date in code, and the download allowances mp3, ape and mkv
     * in duration, remaining and bonus.
     */

    public int getVipType() {
        // Reads score, so it always equals getScore.
        return this.score;
    }

    public void setVipType(int vipType) {
        this.score = vipType;
    }

    public int getVipExpire() {
        // growth is an int, unlike expireTime, so an expiry value past Integer.MAX_VALUE cannot be
        // held here.
        return this.growth;
    }

    public void setVipExpire(int vipExpire) {
        this.growth = vipExpire;
    }

    public String getNextAvailDate() {
        return this.code;
    }

    public void setNextAvailDate(String date) {
        this.code = date;
    }

    public int getAccessLeft() {
        // Same value as getDuration; likewise getDayTotalLeft matches getRemaining and
        // getMkvTotalLeft matches getBonus.
        return this.duration;
    }

    public void setAccessLeft(int left) {
        this.duration = left;
    }

    public int getDayTotalLeft() {
        return this.remaining;
    }

    public void setDayTotalLeft(int left) {
        this.remaining = left;
    }

    public int getMkvTotalLeft() {
        return this.bonus;
    }

    public void setMkvTotalLeft(int left) {
        this.bonus = left;
    }

    public int getLastHistoryLeft() {
        return this.limit;
    }

    public int getVipState() {
        return this.status;
    }

    public int getVipStatus() {
        return this.status;
    }

    /**
     * Downloads counted on this device since the last sync: in total, today and stand-alone (MV).
     */
    public int getDownloadedTotal() {
        // Stored as given; nothing in this class increments or resets these counters.
        return this.downloadedTotal;
    }

    public void setDownloadedTotal(int n) {
        this.downloadedTotal = n;
    }

    public int getDownloadedDay() {
        return this.downloadedDay;
    }

    public void setDownloadedDay(int n) {
        this.downloadedDay = n;
    }

    public int getDownloadedStandAlone() {
        return this.downloadedStandAlone;
    }

    public void setDownloadedStandAlone(int n) {
        this.downloadedStandAlone = n;
    }

    /** Seconds since the epoch. */
    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public void setLastSyncTime(long seconds) {
        // Stored exactly as passed; no unit conversion happens here.
        this.lastSyncTime = seconds;
    }
}
