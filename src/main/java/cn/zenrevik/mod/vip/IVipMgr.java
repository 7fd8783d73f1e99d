package cn.zenrevik.mod.vip;

import cn.zenrevik.core.modulemgr.IModuleBase;
import cn.zenrevik.service.DownloadProxy.Quality;

/**
 * @ClassName: IVipMgr
 * @Description: VIP模块接口
 */
public interface IVipMgr extends IModuleBase {
	/**
	 * @Method: checkDownload 
	 * @Description: 检查下载权限
	 * 
	 * @param quality 质量
	 * @return 错误码的定义
	 */
	public int checkDownload(final Quality quality);
}
