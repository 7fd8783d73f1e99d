/*
 * Background job that fetches more songs for one radio id and hands them back to its owning
 * RadioMgrImpl. It tries accessor.fetchRadioBytes up to three times, parses the first non-empty
 * response with RadioXmlParser, and closes the service-level event it opened. It then always calls
 * owner.postMusicsResult, even with a null result. rqstId and radioName must be set before the
 * thread starts.
 */
package cn.zenrevik.mod.radio;

import cn.zenrevik.base.bean.BytesResult;
import cn.zenrevik.base.log.LogDef;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.log.ServiceLevelLogger;
import cn.zenrevik.base.log.ServiceLevelToLog;

import java.util.Collection;

public class RadioMgrImpl$RqstMoreMusicsThread extends Thread {
	public int rqstId = 0;
	public String radioName = null;
	/**
	 * Receives the result; fixed at construction.
	 */
	final RadioMgrImpl owner;
	
	protected RadioMgrImpl$RqstMoreMusicsThread(RadioMgrImpl radioMgrImpl) {
		owner = radioMgrImpl;
	}

	@Override
	public void run() {

		Collection musics = null;
		int MAX_REQUEST_TIMES = 3;
		boolean isOK = false;

		// The accessor takes an array of ids; here it holds only this request's id.
		int[] fids = new int[1];
		fids[0] = rqstId;

		IRadioAccessor accessor = new RadioAccessorImpl();

		LogMgr.info("RqstMoreMusicsThread", "[run] run in. mRqstId = " + rqstId);

		// The event is keyed by this thread's id, and each path below closes it with either
		// endEvent or removeEvent.
		ServiceLevelToLog.getInstance().startEvent(LogDef.LogType.RADIO.name(),
				null, ServiceLevelToLog.connectTimeout, Thread.currentThread()
						.getId());

		// Retries only when the result is null or of type none; any other result ends the loop,
		// even if parsing then yields null.
		for (int i = 0; i < MAX_REQUEST_TIMES; ++i) {
			BytesResult bytesResult = accessor.fetchRadioBytes(fids, 20);
			if (bytesResult != null
					&& bytesResult.type != BytesResult.ResultType.none) {
				musics = RadioXmlParser.parseMusics(bytesResult.data, rqstId);

				isOK = true;
				break;
			} else {
				LogMgr.e("RqstMoreMusicsThread",
						"[run] synRequestRadioMusics failed");
			}
		}// end of for

		// For example, after three failed fetches for id 7 named "Jazz", it sends
		// "RADIOID:7|RADIONA:Jazz" with level 1 and drops the open event instead of ending it.
		if (musics == null || !isOK) {
			StringBuilder sb = new StringBuilder();
			sb.append("RADIOID:").append(rqstId);
			sb.append("|RADIONA:")
					.append((radioName != null) ? radioName : "");
			ServiceLevelLogger.sendLog(LogDef.LogType.RADIO.name(), sb
					.toString(), 1);
			ServiceLevelToLog.getInstance().removeEvent(
					LogDef.LogType.RADIO.name(),
					Thread.currentThread().getId());
		} else {
			ServiceLevelToLog.getInstance().endEvent(
					LogDef.LogType.RADIO.name(),
					Thread.currentThread().getId());
		}
		
		// Called on success and failure alike, so the owner can clear its in-flight entry for this
		// id.
		owner.postMusicsResult(rqstId, musics);

		LogMgr.info("RqstMoreMusicsThread", "[run] run out. mRqstId = " + rqstId);
	}
}
