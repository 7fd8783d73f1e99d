/*
 * Background job that turns a stat event into a log type of the form PUSH_<type>_<pushId> and
 * passes it to PushHandler.sendLogToServer. For example, type "show" with id 42 gives
 * "PUSH_show_42". A missing description is sent as the text "null".
 */
package cn.zenrevik.mod.push;

final class StatReportTask implements Runnable {
    final String type;
    final long pushId;
    final String desc;

    StatReportTask(String type, long pushId, String desc) {
        this.type = type;
        this.pushId = pushId;
        this.desc = desc;
    }

    public void run() {
        try {
            String logType = "PUSH_" + type + "_" + pushId;
            PushHandler.sendLogToServer(logType, desc == null ? "null" : desc, type);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
