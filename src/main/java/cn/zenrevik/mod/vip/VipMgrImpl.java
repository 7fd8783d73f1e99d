/*
 * Keeps a local count of finished downloads against the VIP quota and reconciles it with a server
 * from time to time. Download events arrive through the observer registration made in the
 * constructor. Each finished task raises the local counters and lowers the allowance, and enough
 * downloads, an hour since the last sync or a zero allowance starts syncBalance on a network
 * thread. syncBalance builds an encrypted request URL, blocks on the HTTP call and passes the
 * reply to handleSyncResult, which rewrites the VipInfo counters and allowances and stores them
 * through the user-info manager. checkDownload reads the same VipInfo to allow or refuse a
 * download with a numeric code.
 */
package cn.zenrevik.mod.vip;

import android.text.TextUtils;

import cn.zenrevik.base.bean.DownloadTask;
import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.bean.VipInfo;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.crypt.SecurityCoder;
import cn.zenrevik.base.http.HttpResult;
import cn.zenrevik.base.http.HttpSession;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IDownloadMgrObserver;
import cn.zenrevik.core.observers.IVipMgrObserver;
import cn.zenrevik.mod.download.DownloadState;
import cn.zenrevik.mod.userinfo.IUserInfoMgr;
import cn.zenrevik.service.DownloadProxy.Quality;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: VipMgrImpl
 * @Description: VIP模块实现
 */
public class VipMgrImpl implements IDownloadMgrObserver, IVipMgr {
	// 正在同步，防止重入
	private boolean syncing = false;
	
	/**
	 * @Method: parseResultMap 
	 * @Description: 获得返回的map
	 */
    private Map parseResultMap(String szResult)
    {
		// Empty or null input returns an immutable empty map, so callers must not put entries into
		// it.
		if(TextUtils.isEmpty(szResult)) 
		{
			return Collections.emptyMap();
		}

		// The reply is a list of key=value lines separated by CRLF, and each line is split at its
		// first equals sign: a=b=c gives key a and value b=c. Lines without an equals sign are
		// dropped, and a repeated key keeps its last value.
		String[] strs = szResult.split("\r\n");
		Map result = new HashMap();
		if(strs != null) 
		{
			for (String str : strs) 
			{
				int i = str.indexOf("=");
				if (i > -1) 
				{
					result.put(str.substring(0, i), str.substring(i + 1, str.length()));
				}
			}
		}
		
		return result;
    }
    
    
	/**
	 * @Method: handleSyncResult 
	 * @Description: 处理同步结果
	 */
    private boolean handleSyncResult(final HttpResult httpRst, 
    		final int beforeSync_Total, final int beforeSync_Day, 
    		final int beforeSync_StandAlone, final IUserInfoMgr userInfoMgr)
    {    
    	boolean bRet = false;
    	
    	if(userInfoMgr == null)
    	{
    		LogMgr.d("VipMgrImpl", "userInfoMgr is null|handleSyncResult");
    		return bRet;
    	}
    	
    	// The do-while(false) lets each failure break out to the shared reset of syncing below
    	// instead of returning early.
    	do
    	{
    		// 请求发生错误
    		if(httpRst == null || !httpRst.isOk() || httpRst.dataToString() == null)
    		{
    			LogMgr.d("VipMgrImpl", "同步发生错误");
    			break;
    		}
    		
    		// 解析返回结果
    		Map resultMap = parseResultMap(httpRst.dataToString());
    		if(resultMap == null || resultMap.get("result") == null)
    		{
    			LogMgr.d("VipMgrImpl", "同步发生错误，gen resultMap fail");
    			break;
    		}
    		
    		// 成功获得result
    		String sResult = (String) resultMap.get("result");
    		// Only this result value counts as success, and any other value is logged and leaves
    		// VipInfo unchanged.
    		if (sResult.equals(""))
    		{
				String encodeSrc_Vip_info = (String) resultMap.get("vip_info");
				String encodeSrc_Vip_type = (String) resultMap.get("vip_type");
				String encodeSrc_Vip_expire = (String) resultMap.get("vip_expire");
				String encodeSrc_Next_avail_date = (String) resultMap.get("next_avail_date");
				String encodeSrc_Dcinfo = (String) resultMap.get("dcinfo");
				
				// 获得原Vip数据，开始更新
				VipInfo vipInfo = userInfoMgr.getVipInfo();
				// The counters read now include downloads that finished while the request was in
				// flight, and subtracting the values captured before it leaves only those. For
				// example, 7 before sending and 9 now gives a delta of 2, and the counter restarts
				// from 2.
				int nTotal = vipInfo.getDownloadedTotal();
				int nDay = vipInfo.getDownloadedDay();
				int nStandAlone = vipInfo.getDownloadedStandAlone();
				
				// 使用服务器返回值修正此时的数据
				// 算出下载流量结算点的修正值
				int delta_Total = nTotal - beforeSync_Total;
				int delta_Day = nDay - beforeSync_Day;
				int delta_StandAlone = nStandAlone - beforeSync_StandAlone;
				// 更新结算点
				vipInfo.setDownloadedTotal(delta_Total);
				vipInfo.setDownloadedDay(delta_Day);
				vipInfo.setDownloadedStandAlone(delta_StandAlone);
				
				// Each field is applied only when it is present; values are decrypted with
				// SecurityCoder, and numeric fields that fail to parse become 0.
				if (!TextUtils.isEmpty(encodeSrc_Vip_info))
				{
					String Vip_info = SecurityCoder.decrypt(encodeSrc_Vip_info, "");
					// The level is the text before the first space of the decrypted value, so that
					// value must contain a space.
					String levelStr = Vip_info.substring(0, Vip_info.indexOf(" "));
					vipInfo.setVipLevel(parseIntOrZero(levelStr));
				}
				    			
				if (!TextUtils.isEmpty(encodeSrc_Vip_type))
				{
					vipInfo.setVipType(parseIntOrZero(SecurityCoder.decrypt(encodeSrc_Vip_type, "")));
				}
				
				if (!TextUtils.isEmpty(encodeSrc_Vip_expire))
				{
					vipInfo.setVipExpire(parseIntOrZero(SecurityCoder.decrypt(encodeSrc_Vip_expire, "")));
				}
				
				if (!TextUtils.isEmpty(encodeSrc_Next_avail_date))
				{
					vipInfo.setNextAvailDate(SecurityCoder.decrypt(encodeSrc_Next_avail_date, ""));
				}
				
				// The decrypted value is a semicolon-separated list whose first three segments
				// each carry four characters before the number; fewer than three segments leaves
				// the allowances unchanged.
				if (!TextUtils.isEmpty(encodeSrc_Dcinfo))
				{
					String Dcinfo = SecurityCoder.decrypt(encodeSrc_Dcinfo, "");
					String[] infoArr = Dcinfo.split(";");
					
					// 同步返回3个结算点
					if (infoArr.length >= 3)
					{
						// 返回给定流量
						int daccess = parseIntOrZero(infoArr[0].substring(4, infoArr[0].length()));
						int daytotal = parseIntOrZero(infoArr[1].substring(4, infoArr[1].length()));
						int mkvtotal = parseIntOrZero(infoArr[2].substring(4, infoArr[2].length()));
						
						// Server allowances are reduced by the downloads made during the request,
						// so an access count of 50 with a delta of 2 stores 48.
						vipInfo.setAccessLeft(daccess - delta_Total);
						vipInfo.setDayTotalLeft(daytotal - delta_Day);
						vipInfo.setMkvTotalLeft(mkvtotal - delta_StandAlone);
					}
				}
		
				// 所有数据更新完毕，设置数据
				vipInfo.setLastSyncTime( System.currentTimeMillis() / 1000 );
				// The record, with its sync time in seconds, is written back in one call after
				// every field is set.
				userInfoMgr.setVipInfo( vipInfo );
				bRet = true;
			}
    		else
    		{
    			LogMgr.d("VipMgrImpl", "同步发生错误，result fail");
    		}    		
    	} 
    	while(false);
    	
    	// 解锁，允许下次同步
    	syncing = false;
    	
    	return bRet;
    }
    
    /**
	 * @Method: parseIntOrZero 
	 * @Description: 解析整数，失败时返回0
	 */
	private int parseIntOrZero(String str)
	{
		// Any exception, including one from a null or non-numeric string, is logged and yields 0,
		// so a malformed field reads as zero and the sync goes on.
		int result = 0;
		try
		{
			result = Integer.parseInt(str);
		}
		catch(Exception e)
		{
			LogMgr.logException("VipMgrImpl", e);
		}
		return result;
	}
	
	/**
	 * @Method: buildSyncUrl 
	 * @Description: 创建同步的url
	 */
	private String buildSyncUrl(final IUserInfoMgr userInfoMgr)
	{
			String retUrl = null;
		
			if(userInfoMgr == null)
			{
				LogMgr.d("VipMgrImpl", "userInfoMgr is null|buildSyncUrl");
				return retUrl;
			}
			
			final UserInfo userInfo = userInfoMgr.getUserInfo();
			final VipInfo vipInfo = userInfoMgr.getVipInfo();
			// No URL is built without a logged-in user: a missing record, a uid of 0 or a null
			// session id returns null, which syncBalance rejects as a bad URL.
			if(userInfo == null || vipInfo == null || userInfo.getUid() == 0 || userInfo.getSessionId() == null)
			{
				return retUrl;
			}
			
			// 加密更新说明字段
			final String UPDATE_TOKEN = "";
			// The three download counters are joined and encrypted into one payload, and the
			// builder is then cleared and reused for the URL, which carries the uid, the session
			// id, the payload and fixed utf8 encoding parameters.
			StringBuilder sForData = new StringBuilder();
			sForData.append(UPDATE_TOKEN);
			sForData.append(vipInfo.getDownloadedTotal());
			sForData.append(UPDATE_TOKEN);
			sForData.append(vipInfo.getDownloadedDay());
			sForData.append(";mkv-");
			sForData.append(vipInfo.getDownloadedStandAlone());
			String szUpData = SecurityCoder.encrypt(sForData.toString(),"");
			
			// 构建完成
			sForData.delete(0, sForData.length());
			sForData.append("http://checkdcserver.example/u.dc?type=updatedc");
			sForData.append("&");
			sForData.append("uid=");
			sForData.append(userInfo.getUid());
			sForData.append(UPDATE_TOKEN);
			sForData.append(userInfo.getSessionId());
			sForData.append(UPDATE_TOKEN);
			sForData.append(szUpData);
				
			sForData.append("&req_enc=utf8&res_enc=utf8");
			retUrl = sForData.toString();
					
		
		return retUrl;
	}
	
	/**
	 * @Method: ctor 
	 * @Description: 构造函数
	 */
	public VipMgrImpl()
	{
		// DownloadMgr的观察者，用于检测已下载的歌曲数目
		MessageManager.getInstance().registerObserver(
				MessageID.OBSERVER_DOWNLOAD, this);
	}
	
	@Override
	public void init2()
	{
	}
	
	@Override
	public void destroy() 
	{
		// Removes the download-observer registration made in the constructor so this instance
		// stops receiving download events.
		MessageManager.getInstance().unregisterObserver(
				MessageID.OBSERVER_DOWNLOAD, this);
	}
	
	/**
	 * @Method: syncBalance 
	 * @Description: 同步余额
	 */
	public boolean syncBalance(final IUserInfoMgr userInfoMgr)
	{
		// Blocks the calling thread for the HTTP request, with a 30-second timeout, and returns
		// true only when the reply was applied.
		boolean bRet = false;
		do
		{
			// 异常处理
			if(userInfoMgr == null)
			{
				LogMgr.i("VipMgrImpl", "userInfoMgr is null|syncBalance");
				break;
			}
			
			// 防重入
			if (syncing)
			{
				LogMgr.i("VipMgrImpl", "sync fail cuz last sync not finish");
				break;
			}
			// The flag is set before the request and cleared either on a bad URL below or at the
			// end of handleSyncResult; a call made while it is set returns false without syncing.
			syncing = true;
			
			// 获得同步前的状态集
			final VipInfo vipInfo = userInfoMgr.getVipInfo();
			
			// 开始同步
			String url = buildSyncUrl(userInfoMgr);
			if(url == null || !url.startsWith("http"))
			{
				LogMgr.d("VipMgrImpl", "SyncUrl is not correct,url:" + url);
				syncing = false;
				break;
			}
			
			// 记录同步的结算点
			int nTotal = vipInfo.getDownloadedTotal();
			int nDay = vipInfo.getDownloadedDay();
			int nStandAlone = vipInfo.getDownloadedStandAlone();
			
			// The counters captured just above are the baseline that handleSyncResult subtracts,
			// so downloads that finish during the request still count.
			HttpSession hs = new HttpSession();
			hs.setTimeout(30000);
			
			// 处理同步结果
			final boolean bOK = handleSyncResult(hs.get(url), nTotal, nDay, nStandAlone, userInfoMgr); 
			LogMgr.i("VipMgrImpl", "after sync:" + vipInfo.getVipStatus() 
					+ "," + vipInfo.getVipType() 
					+ "," + vipInfo.getAccessLeft() 
					+ "," + vipInfo.getDayTotalLeft() 
					+ "," + vipInfo.getMkvTotalLeft() 
					+ "," + vipInfo.getNextAvailDate() 
					+ "," + vipInfo.getLastSyncTime());
			// VIP observers are notified only after a successful sync.
			if (bOK)
			{
				// 更新成功， 发通知
				MessageManager.getInstance().send(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipMgrObserver>() {
					@Override
					public void call() {
						this.ob
								.IVipMgrObserver_OnLoaded();
					}
				});
				bRet = true;
			}
		}
		while(false);
		
		return bRet;
	}

	/**
	 * @Method: checkDownload 
	 * @Description: 检查下载权限
	 * 
	 * @param quality 质量
	 * @return 错误码的定义
	 */
	@Override
	public int checkDownload(final Quality quality)
	{
		// Codes are 1 to allow and, for refusals, -1 for no VIP, -5 for lossless quality without
		// VIP type 2, and -2, -3 and -4 from the checks below; with the vip_on switch off or no
		// user manager, every download is allowed.
		int nRet = 1;
		final IUserInfoMgr userInfoMgr = ModMgr.getUserInfoMgr();
		
		do
		{
			// 判断是不是vip相关的功能开启
			if(!ConfMgr.getBoolean("vip", "vip_on", false))
			{
				nRet = 1;
				break;
			}
			
			if(userInfoMgr == null)
			{
				nRet = 1;
				break;
			}
			
			VipInfo vipInfo = userInfoMgr.getVipInfo();
			if(vipInfo == null || userInfoMgr.getVipType() == UserInfo.VIP_TYPE_NONE/*not vip*/)
			{
				nRet = -1;
				break;
			}
			
			// 开始检测
			// 检查到底有没有权限
			if(quality == Quality.Q_LOSSLESS && vipInfo.getVipType() != 2)
			{
				nRet = -5;
				break;
			}
			
			// Checks run in order and the first match wins: type 0 with expire 20000 gives -2, and
			// type 1 with expire 5 gives -3. Only types below -1, or types of 0 and up with an
			// expire of 0 or less, reach the allowance check.
			if(vipInfo.getVipType() == -1 
					|| (vipInfo.getVipType() == 0 && vipInfo.getVipExpire() > 15000))
			{
				nRet = -2;
				break;
			}
			
			if(vipInfo.getVipType() >= 0 && vipInfo.getVipExpire() > 0)
			{
				nRet = -3;
				break;
			}
			
			if(vipInfo.getAccessLeft() <= 0)
			{
				nRet = -4;
				break;
			}
			
			// 完成所有检测，可以下载
			nRet = 1;
		} 
		while(false);
		
		return nRet;
	}

	/**
	 * List and progress events need no handling; only state changes affect the quota.
	 */
	@Override
	public void IDownloadObserver_OnListChanged(int retCode) 
	{
		// 列表改变不做任何操作
	}

	@Override
	public void IDownloadObserver_OnProgressChanged(
			DownloadTask downloadTask) {
		// 进度改变不做任何操作
	}

	@Override
	public void IDownloadObserver_OnStateChanged(
			DownloadTask downloadTask) 
	{
		// Only finished tasks count, and nothing happens with VIP off, without a user manager or
		// for a non-VIP user.
		do
		{
			if(downloadTask == null)
			{
				break;
			}
			
			if(downloadTask.state != DownloadState.Finished)
			{
				break;
			}
			
			// 单首歌曲下载完成，维护当前的流量值
			final IUserInfoMgr userInfoMgr = ModMgr.getUserInfoMgr(); 
			if (userInfoMgr == null
					|| !ConfMgr.getBoolean("vip", "vip_on", false)) 
			{
				break;
			}
			
			VipInfo vipInfo = null;
			int nTotal = 0; 
			int nDay = 0;
			int nStandAlone = 0;
			int nLastHistoryLeft = 0;
			boolean bForceSync = false;
			// The lock serialises the read-modify-write of VipInfo across finish events on this
			// instance, and a break inside it leaves the loop and releases the lock.
			synchronized (this) {
				vipInfo = userInfoMgr.getVipInfo();
				if(vipInfo == null || userInfoMgr.getVipType() == UserInfo.VIP_TYPE_NONE /*not vip*/)
				{
					break;
				}
				
				nTotal = vipInfo.getDownloadedTotal();
				nDay = vipInfo.getDownloadedDay();
				nStandAlone = vipInfo.getDownloadedStandAlone();
				nLastHistoryLeft = vipInfo.getLastHistoryLeft();
				
				// 维护流量
				nTotal++;
				// 维护独租余额
				int nHistoryLeft = vipInfo.getAccessLeft();
				// The allowance goes down only while positive; reaching 0 here, or already being
				// 0, forces a sync, while a negative value stays as it is and does not force one.
				if (nHistoryLeft > 0)
				{
					nHistoryLeft = nHistoryLeft - 1;
				}
				
				// 维护bDcSync变量
				if (nHistoryLeft == 0)
				{
					bForceSync = true;
				}
				// 设置新值
				vipInfo.setDownloadedTotal(nTotal);
				vipInfo.setAccessLeft(nHistoryLeft);
				
				// 持久化存储
				userInfoMgr.setVipInfo(vipInfo);
				
				// 需否需要立即同步
				boolean bNeedSyncImmdedially = false;
				// 此处应该判断需否需要进行同步的操作
				final int nSyncTriggerCount = 10;
				// 本地累计10个歌曲下载，立即开启同步
				if( (nTotal + nDay) + nStandAlone + nLastHistoryLeft >= nSyncTriggerCount )
				{
					// The sum uses the raised total plus the day, stand-alone and last-history
					// values, so 6 + 2 + 1 + 1 = 10 reaches the threshold.
					bNeedSyncImmdedially = true;
				}
				
				// 距上次同步是否超过1小时（单位：秒）
				long currentCount = System.currentTimeMillis()/1000;
				long lastDcTime = vipInfo.getLastSyncTime(); 
				// Sync times are in seconds, so 3600 is one hour, and this check alone is enough
				// to start a sync.
				if( (currentCount - lastDcTime) >= 3600 )
				{
					bNeedSyncImmdedially = true;
				}
				
				// 独租余额用完，强制同步
				if(bForceSync)
				{
					bNeedSyncImmdedially = true;
				}
				
				// The sync is posted to the NET pool, which keeps the blocking HTTP call off the
				// thread that delivers download events, and the syncing flag drops a request that
				// overlaps a running one.
				if(bNeedSyncImmdedially)
				{
					// 立即启动同步，修正vipInfo中的数据
					// 同步操作在单独的异步线程中进行
					KwThreadPool.runThread(JobType.NET, new Runnable(){
						public void run()
						{
							syncBalance(userInfoMgr);
						}
					});
				}
			}
		}
		while(false);
	}
}
