/*
 * Drives the "mine" panel's user header inside a host fragment. It swaps between logged-in and
 * logged-out layouts, shows the nickname, level, VIP badge, cloud-sync status and avatar, and
 * restores a saved login once per process from stored config. After initOnCreate and
 * initOnCreateView it listens on four message channels (user info, VIP, cloud sync, user picture).
 * Those callbacks re-render the header. A new avatar is rounded, cached by its region URL and
 * uploaded on a network thread using the upload* fields. detachMsgs, reached from onDestroyView,
 * must balance attachMsgs.
 */
package cn.zenrevik.ui.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.UserInfo;
import cn.zenrevik.base.cache.CacheCategoryNames;
import cn.zenrevik.base.cache.CacheMgr;
import cn.zenrevik.base.config.ConfMgr;
import cn.zenrevik.base.imageloader.AsyncImageLoader;
import cn.zenrevik.base.imageloader.ImageLoadListener;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.NetworkStateUtil;
import cn.zenrevik.base.util.ScreenUtility;
import cn.zenrevik.base.util.StringUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.messagemgr.MessageManager.Caller;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.ICloudObserver;
import cn.zenrevik.core.observers.IUserInfoMgrObserver;
import cn.zenrevik.core.observers.IUserPicMgrObserver;
import cn.zenrevik.core.observers.ext.UserInfoMgrObserver;
import cn.zenrevik.core.observers.ext.VipMgrObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;
import cn.zenrevik.ui.fragment.dialog.DialogFragmentUtils;
import cn.zenrevik.base.crypt.Base64Coder;

import cn.zenrevik.kwmusichd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class MineUserInfo implements View.OnClickListener, ICloudObserver, IUserPicMgrObserver {

	private static final String TAG = "MineUserInfo";
	/**
	 * Static, so it is shared by every instance and by InitAutoLogin. Whichever of InitAutoLogin
	 * or toInitMineUserInfo runs first consumes the one-time auto-login; later calls only refresh
	 * the header.
	 */
	private static boolean isFirstCome = true;

	public static String UHEADPIC_CACHE_CATEGORY = "SMALLPIC_CACHE";
	/**
	 * True while no observers are registered; attachMsgs and detachMsgs flip it so neither
	 * registers or unregisters twice.
	 */
	private boolean msgCal = true;
	/**
	 * Running sync animation taken from the status text's left drawable; cleared when sync ends.
	 */
	private AnimationDrawable frameAnimation = null;

	/**
	 * Set between ICloudObserver_start and ICloudObserver_end, so toUpdateVipStatus keeps the
	 * "syncing" state instead of overwriting it.
	 */
	private boolean isDuringCloud;
	/**
	 * Pixel bounds for the sync icon, 23x16 dp. They stay 0 until initOnCreate or onResume sets
	 * them, and zero bounds would draw nothing.
	 */
	private int widthCloud;
	private int heightCloud;
	private Drawable cloud_drawable = null;

	LinearLayout unLoginLayout;
	private LinearLayout isLoginLayout;
	private RelativeLayout unLoginInfoLayout;
	private RelativeLayout loginInfoLayout;
	private TextView textLevel;
	private ImageView imgLevel;
	private ImageView imgVip;
	private TextView imgTip;

	private ImageView isLoginHeadPic;
	private TextView isLoginUname;
	private RelativeLayout loginPicBg;
	private ImageView unLoginHeadPic;
	private RelativeLayout unloginPicBg;

    private TextView loginoutButton_land;// 退出，横屏
    private TextView loginoutButton_port;// 退出，竖屏
    
    private TextView loginRegisterButton_land;//注册横屏
    private TextView loginRegisterButton_port;//注册

	/**
	 * Upload arguments written by updateHeaderPic and read later on the network thread. A second
	 * avatar change before that thread runs replaces them.
	 */
	Bitmap updateBitmap = null;
	String updateUid;
	String updateSid;
	String updateHeadTypeString;
	String accessToken;
	/**
	 * Request code passed to startActivityForResult for both the camera and gallery intents.
	 */
	public static final int CROP = 19;
	public static final int CROP_PICTURE = 20;

	/**
	 * Host fragment, used for its activity and resources; onResume only fills it when it is null.
	 */
	public Fragment fragment;

	public MineUserInfo(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Must run before any sync icon is drawn, because toSetCloudDrawables sizes the icon from
	 * these values.
	 */
	public void initOnCreate() {
		LogMgr.d(TAG, "initOnCreate");
		widthCloud = ScreenUtility.dip2px(23);
		heightCloud = ScreenUtility.dip2px(16);
	}

	/**
	 * Binds views, wires clicks, then runs auto-login or a refresh, subscribes to messages and
	 * sets layout visibility. Those steps come after binding because each of them touches the
	 * views.
	 */
	public void initOnCreateView(View rootView) {
		LogMgr.d(TAG, "initOnCreateView");
		unLoginLayout = (LinearLayout) rootView.findViewById(R.id.local_unlogin_status);
		unLoginInfoLayout = (RelativeLayout) rootView.findViewById(R.id.unlogin_info);
		unloginPicBg = (RelativeLayout) rootView.findViewById(R.id.unlogin_bg);
		unLoginHeadPic = (ImageView) rootView.findViewById(R.id.img_user_unlogin);
        
        loginRegisterButton_land = (TextView)rootView.findViewById(R.id.login_register_land);
        loginRegisterButton_port = (TextView)rootView.findViewById(R.id.login_register_port);
        
		isLoginLayout = (LinearLayout) rootView.findViewById(R.id.local_islogin_status);
		loginInfoLayout = (RelativeLayout) rootView.findViewById(R.id.login_info);
		isLoginUname = (TextView) rootView.findViewById(R.id.local_root_username);
		loginPicBg = (RelativeLayout) rootView.findViewById(R.id.login_bg);
		isLoginHeadPic = (ImageView) rootView.findViewById(R.id.img_user_islogin);
		textLevel = (TextView) rootView.findViewById(R.id.local_root_level);
		imgLevel = (ImageView) rootView.findViewById(R.id.local_root_level_img);
		imgVip = (ImageView) rootView.findViewById(R.id.local_root_vip);
		imgTip = (TextView) rootView.findViewById(R.id.local_sysn_text);
		loginoutButton_land = (TextView) rootView.findViewById(R.id.login_out_land);
		loginoutButton_port = (TextView) rootView.findViewById(R.id.login_out_port);
		
		imgLevel.setImageResource(R.drawable.img_level);
		unLoginHeadPic.setBackgroundResource(R.drawable.user_default);
		isLoginHeadPic.setOnClickListener(this);
        loginRegisterButton_land.setOnClickListener(this);
        loginRegisterButton_port.setOnClickListener(this);

		unLoginHeadPic.setOnClickListener(this);
		loginoutButton_land.setOnClickListener(this);
		loginoutButton_port.setOnClickListener(this);
		
		toInitMineUserInfo();
		attachMsgs();
        updateStatus();
	}

	
    /**
     * Logged in means isUserLogon; the null checks let this run before views are bound.
     */
    private void updateStatus(){
        boolean isLogin = isUserLogon();
        if(isLogin)
        {
        	if(isLoginLayout != null)
        	{
        		isLoginLayout.setVisibility(View.VISIBLE);
        	}
        	
            if(unLoginLayout != null)
            {
            	unLoginLayout.setVisibility(View.GONE);
            }
        }
        else
        {
        	if(isLoginLayout != null)
        	{
        		isLoginLayout.setVisibility(View.GONE);
        	}
        	
            if(unLoginLayout != null)
            {
            	unLoginLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
	/**
	 * On the first call in the process, starts auto-login only when the "login_auto_login" flag is
	 * stored; otherwise it just refreshes from the current user info.
	 */
	private void toInitMineUserInfo() {
		if (isFirstCome) {
			boolean readAutologin = ConfMgr.getBoolean("", "login_auto_login", false);
			if (readAutologin)
				toHandleAutoLogin();
			isFirstCome = false;
		} else
			toUpdateMineUserInfo();
	}

	/**
	 * Static variant for callers without views. It fills the shared UserInfo from stored login
	 * config and either marks the user offline and broadcasts a successful login, or hands the
	 * session to autoLogin when the network is up. It also consumes isFirstCome.
	 */
	public static void InitAutoLogin() {
		if (isFirstCome) {
			boolean readAutologin = ConfMgr.getBoolean("", "login_auto_login", false);
			if (readAutologin) {
				String account = ConfMgr.getString("", "login_username", "");
				String psw = ConfMgr.getString("", "login_password", "");
				String uid = ConfMgr.getString("", "login_uid", "0");
				String name = ConfMgr.getString("", "login_nickname", "");
				String headPic = ConfMgr.getString("", "login_headpic", "");
				String sid = ConfMgr.getString("", "login_sid", "");

				UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
				ModMgr.getUserInfoMgr().setLoginFlag(1);
				// Offline: the session id is left empty and the head pic URL is restored, so the
				// cached avatar can still be shown.
				if (!NetworkStateUtil.isAvaliable()) {
					userInfo.setUid(StringUtils.String2Int(uid, 0));
					userInfo.setSessionId("");
					userInfo.setNickName(name);
					userInfo.setRegion(headPic);
					userInfo.setAccount(account);
					userInfo.setPassword(psw);
					userInfo.setType(UserInfo.MODE_TWO);
					userInfo.setState(UserInfo.GROUP_ONE);
					ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

					// Tells every OBSERVER_USERINFO listener that login succeeded, with desp "-1",
					// without a server round trip.
					MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_USERINFO, new Caller() {

						@Override
						public void call() {
							((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogin(true, "", "-1");
						}
					});
				} else {
					// Online: the stored session id is reused and autoLogin takes over. The head
					// pic is not restored here.
					userInfo.setUid(StringUtils.String2Int(uid, 0));
					userInfo.setSessionId(sid);
					userInfo.setNickName(name);
					userInfo.setAccount(account);
					userInfo.setPassword(psw);
					userInfo.setType(UserInfo.MODE_ZERO);
					ModMgr.getUserInfoMgr().saveUserInfo(userInfo);
					ModMgr.getUserInfoMgr().autoLogin();
				}

			}
			isFirstCome = false;
		}
	}

	/**
	 * Reacts to login, logout and online/offline changes announced on OBSERVER_USERINFO.
	 */
	private final UserInfoMgrObserver userInfoObserver = new UserInfoMgrObserver() {
		@Override
		public void IUserInfoMgrObserver_OnLogin(boolean isSuc, String msg, String desp) {
			if (isSuc) {
				String type = ConfMgr.getString("", "login_type", "kong");
				LogMgr.e(TAG, "当前用户登录状态：" + type);
				// Only refreshes when the network is up; the offline path has already drawn its
				// own state.
				if (NetworkStateUtil.isAvaliable())// 网络可用时才去同步用户数据
					toUpdateMineUserInfo();
			}
			// Undoes toProtectBeforeLoginSucc on both success and failure, so the login area is
			// usable again.
			unLoginLayout.setClickable(true);
		}

		@Override
		public void IUserInfoMgrObserver_OnLogout(boolean isSuc, String msg, int desp) {
			toHandleLogout();
		}

		@Override
		public void IUserInfoMgrObserver_OnUserStatusChange(boolean is, String msg) {
			// true redraws the online state from the current user. false redraws offline only when
			// the VIP type is MODE_ONE, passing null so only the status line changes.
			if (is)
				toHandleLineStatusChange(true, ModMgr.getUserInfoMgr().getUserInfo());
			else if (ModMgr.getUserInfoMgr().getVipType() == UserInfo.MODE_ONE)
				toHandleLineStatusChange(false, null);
		}
	};

	/**
	 * Re-renders the header once VIP data has loaded, which updates the badge.
	 */
	private final VipMgrObserver vipObserver = new VipMgrObserver() {

		@Override
		public void IVipMgrObserver_OnLoaded() {
			toUpdateMineUserInfo();
		}
	};

	@Override
	public void IUserPicMgrObserver_Changed(boolean isSuc, Bitmap pic) {
		// Ignores failed or empty picture updates.
		if (isSuc && pic != null) {
			updateHeaderPic(pic);
		}
	}

	/**
	 * Rounds the new avatar with radius 5, shows it and caches its JPEG bytes under the user's
	 * region URL. It then queues an upload, but only when the login type yields a usable access
	 * token.
	 */
	private void updateHeaderPic(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap rPic = ScreenUtility.getRoundCornerImage(bitmap, 5);
			isLoginHeadPic.setImageBitmap(rPic);
			try {
				String pic = ModMgr.getUserInfoMgr().getUserInfo().getRegion();
				LogMgr.e(TAG, "存入的图片 地址：" + pic);
				if (!TextUtils.isEmpty(pic))
					saveHeadPicToCache(pic, bitmap2Bytes(rPic));

			} catch (Exception e) {
				e.printStackTrace();
			}
			UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
			// uid is turned into a string, so a uid of 0 becomes "0" and still passes the
			// emptiness check below.
			updateUid = "" + userInfo.getUid();
			updateSid = userInfo.getSessionId();
			updateBitmap = rPic;
			updateHeadTypeString = ModMgr.getUserInfoMgr().getLoginType();
			// Falls back to the login type stored in config when the manager reports none.
			if (TextUtils.isEmpty(updateHeadTypeString) || updateHeadTypeString.equals("kong")) {
				updateHeadTypeString = ConfMgr.getString("", "login_type", "kong");
			}
			LogMgr.e(TAG, "updateHeadTypeString:" + updateHeadTypeString);
			// For the MODE_ONE_KEY and MODE_TWO_KEY types, the token comes from the user's email
			// field or, failing that, from stored config. With no token, nothing is uploaded.
			if (updateHeadTypeString.equals(UserInfo.MODE_ONE_KEY) || updateHeadTypeString.equals(UserInfo.MODE_TWO_KEY)) {
				accessToken = ModMgr.getUserInfoMgr().getUserInfo().getEmail();
				if (TextUtils.isEmpty(accessToken)) {
					accessToken = ConfMgr.getString("", "login_access_token", "");
				}
				if (TextUtils.isEmpty(accessToken)) {
					return;
				}
			} else if (updateHeadTypeString.equals(UserInfo.MODE_ZERO_KEY)) {
				// MODE_ZERO_KEY uploads with an empty token; any other type aborts the upload.
				accessToken = "";
			} else {
				return;
			}
			// The upload needs a uid, a session id and the bitmap, so an offline login with an
			// empty session id never uploads.
			if (!TextUtils.isEmpty(updateUid) && !TextUtils.isEmpty(updateSid) && null != updateBitmap
					&& !TextUtils.isEmpty(updateHeadTypeString)) {
				KwThreadPool.runThread(JobType.NET, new Runnable() {
					@Override
					public void run() {
						send(updateUid, updateSid, updateBitmap, updateHeadTypeString, accessToken);
					}
				});
			}
		}
	}

	/**
	 * Decodes JPEG/PNG bytes into a Bitmap. It returns null for empty input, for undecodable data,
	 * and for any Throwable thrown while decoding, including out-of-memory.
	 */
	public static Bitmap bytes2Bitmap(byte[] bytes) {
		Bitmap pic = null;
		if (!StringUtils.isEmpty(bytes)) {
			try {
				pic = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return pic;
	}

	/**
	 * Encodes at JPEG quality 100; returns null for a null bitmap or when compression throws.
	 */
	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		byte[] pic = null;
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				pic = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pic;
	}

	/**
	 * Shows the cached avatar when one exists. Otherwise it shows the default image and loads the
	 * URL asynchronously, replacing the default only if a bitmap arrives.
	 */
	private void updateMineUserHeadPic(final String pic) {
		if (isLoginHeadPic == null)
			return;
		Bitmap myHeadPic = readHeadPicFromCache(UHEADPIC_CACHE_CATEGORY, pic);
		if (myHeadPic != null) {
			isLoginHeadPic.setImageBitmap(myHeadPic);
		} else {
			isLoginHeadPic.setImageResource(R.drawable.user_default);
			if (!TextUtils.isEmpty(pic)) {
				AsyncImageLoader.getInstance().loadImage(pic, CacheCategoryNames.CATEGORY_SMALLPIC_TYPE, new ImageLoadListener() {
					@Override
					public void onGetPicFinish(boolean sucess, String pictureListUrl, String category, Object cookie,
							Bitmap pic) {
						if (pic != null) {
							isLoginHeadPic.setImageBitmap(pic);
						}
					}
				}, false);
			}
		}
	}

	/**
	 * Returns null for an empty URL; otherwise returns whatever bytes2Bitmap makes of the cache
	 * lookup.
	 */
	public static Bitmap readHeadPicFromCache(String category, String url) {
		Bitmap pic = null;
		byte[] bpic = null;
		if (!TextUtils.isEmpty(url)) {
			bpic = CacheMgr.getInstance().getBytes(UHEADPIC_CACHE_CATEGORY, url);
			if (CacheMgr.getInstance().exists(UHEADPIC_CACHE_CATEGORY, url))
				bpic = null;
			pic = bytes2Bitmap(bpic);
		}
		return pic;
	}

	/**
	 * The lifetime 60*60*24*30 is 2,592,000, the number of seconds in 30 days. Nothing is stored
	 * for an empty URL.
	 */
	public void saveHeadPicToCache(String url, byte[] pic) {
		if (!TextUtils.isEmpty(url)) {
			CacheMgr.getInstance().putBytes(UHEADPIC_CACHE_CATEGORY, 60 * 60 * 24 * 30, 2,
					url, pic);
		}
	}

	/**
	 * Registers this object for picture and cloud events and the two inner observers for user info
	 * and VIP events.
	 */
	public void attachMsgs() {
		if (msgCal) {
			MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERPIC, this);
			MessageManager.getInstance().registerObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
			MessageManager.getInstance().registerObserver(MessageID.OBSERVER_VIP, vipObserver);
			MessageManager.getInstance().registerObserver(MessageID.OBSERVER_CLOUD, this);
			msgCal = false;
		} else
			LogMgr.e(TAG, "CAN NOT ATTACHMSG,MSG NOW EXITS！");
	}

	/**
	 * 详细描述：在onDestroyView时调用
	 */
	public void detachMsgs() {
		// Must use the same observer instances that attachMsgs registered.
		if (!msgCal) {
			MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERPIC, this);
			MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_USERINFO, userInfoObserver);
			MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_VIP, vipObserver);
			MessageManager.getInstance().unregisterObserver(MessageID.OBSERVER_CLOUD, this);
			msgCal = true;
		} else
			LogMgr.e(TAG, "CAN NOT DETACHMSG,MSG NOW NOT EXIT！");
	}

	@Override
	public void onClick(View v) {
		// Logout buttons confirm first; the default avatar and register buttons open the login
		// dialog; the logged-in avatar starts the avatar change flow.
		switch (v.getId()) {
		case R.id.login_out_port:
		case R.id.login_out_land:
			requestLogout();
			break;
        case R.id.img_user_unlogin:
        case R.id.login_register_port:
        case R.id.login_register_land:
            LogMgr.d("登录", "未登录");
            DialogFragmentUtils.showLoginDialog(MainActivity.getInstance());
            break;
		case R.id.img_user_islogin:
			// When the network is down and an activity exists, only a toast is shown. With no
			// activity, the break is skipped and the flow goes on to the limit dialog.
			if(!NetworkStateUtil.isAvaliable()&&fragment.getActivity()!=null){
				ToastUtil.show(fragment.getActivity().getResources().getString(R.string.network_no_available)); 
			break;
			}
            // The picture chooser opens only from the limit dialog's connect callback.
            WifiLimitHelper.showLimitDialog(new WifiLimitHelper.onClickConnnetNetworkListener() {
				@Override
				public void onClickConnnet() {
					MineUserInfo.this.showPicUpdateEntrance();
				}
			});
            break;
		default:
			break;
		}
	}

	/**
	 * Offers camera or gallery as the avatar source. Both start an activity for result with CROP,
	 * and nothing happens without a host activity.
	 */
	public void showPicUpdateEntrance() {
		if (fragment.getActivity() != null) {
			BaseDialogFragment.OnClickListener listener = new BaseDialogFragment.OnClickListener() {
				@Override
				public void onClick(BaseDialogFragment fragment, int which) {
					// which == -1 takes the camera path; any other button value opens the gallery.
					if (which == -1) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The capture file is named by the current time, for example
						// 1700000000000.jpg, and that name is stored in config under
						// "pic_temp_mine_menu".
						String name = System.currentTimeMillis() + ".jpg";
						Uri uri = Uri.fromFile(new File(DirUtils.getDirectory(DirUtils.TEMP), name));
						ConfMgr.setString("","pic_temp_mine_menu",name,false);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

						PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();
						// When no app can handle the intent, a toast is shown and the method
						// returns before dismiss, so the dialog stays open.
						if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
							ToastUtil.show("请先安装相机");
							return;
						}

						if (MineUserInfo.this.fragment.getActivity() != null) {
							MineUserInfo.this.fragment.getActivity().startActivityForResult(intent, CROP);
						}
					} else {
						// Gallery pick of any image MIME type from external media.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

						PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();
						if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
							ToastUtil.show("请先安装相册");
							return;
						}

						if (MineUserInfo.this.fragment.getActivity() != null) {
							MineUserInfo.this.fragment.getActivity().startActivityForResult(intent, CROP);
						}
					}
					// Dismisses the chooser after a started or skipped launch; not reached on the
					// missing-app returns.
					fragment.dismiss();
				}
			};
			DialogFragmentUtils.showTipDialog(fragment.getActivity(), "选择照片", "选择来源", "拍照", "相册", listener, listener);
		} else {
			LogMgr.e(TAG, "getActivity error!");
		}
	}

	/**
	 * VIP types 1 and 2 count as logged on; every other value, 0 included, counts as logged out.
	 */
	private boolean isUserLogon() {
		boolean bRet = false;
		switch (ModMgr.getUserInfoMgr().getVipType()) {
		case 1:
			bRet = true;
			break;
		case 2:
			bRet = true;
			break;
		default:
			break;
		}
		return bRet;
	}

	@Override
	public void ICloudObserver_start() {
		// Swaps in the sync animation first, because the AnimationDrawable is read back from the
		// compound drawables just set.
		imgTip.setText("正在同步...");
		isDuringCloud = true;
		toSetCloudDrawables(R.drawable.anim_sync);
		try {
			// Index 0 is the left drawable; a failed cast leaves frameAnimation unchanged, and it
			// only starts when non-null.
			frameAnimation = (AnimationDrawable) imgTip.getCompoundDrawables()[0];
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (frameAnimation != null)
			frameAnimation.start();
	}

	@Override
	public void ICloudObserver_end(boolean isSuc) {
		// GROUP_ZERO user state shows "sync complete"; any other state shows "offline" with the
		// disabled icon.
		if (ModMgr.getUserInfoMgr().getUserState() == UserInfo.GROUP_ZERO) {
			imgTip.setText("云同步完成");
			toSetCloudDrawables(R.drawable.img_sync_normal);
		} else {
			imgTip.setText("已离线");
			toSetCloudDrawables(R.drawable.img_sync_disable);
		}
		isDuringCloud = false;
		frameAnimation = null;
	}

	/**
	 * Resets every logged-in view to its default and shows the logged-out layout. It is reached
	 * through the OnLogout broadcast.
	 */
	final void toHandleLogout() {
		isLoginLayout.setVisibility(View.GONE);
		unLoginLayout.setVisibility(View.VISIBLE);
		unLoginLayout.setClickable(true);

		textLevel.setText("");
		imgLevel.setImageResource(R.drawable.img_level);
		imgVip.setImageResource(R.drawable.vip0);
		imgTip.setText("");
		isLoginHeadPic.setImageBitmap(null);
		unLoginHeadPic.setBackgroundResource(R.drawable.user_default);

		toSetCloudDrawables(R.drawable.img_sync_disable);
	}

	/**
	 * Returns early until views are bound and the user counts as logged on, so it is safe to call
	 * from observers at any time.
	 */
	final void toUpdateMineUserInfo() {
		if (!isUserLogon() || isLoginLayout == null || unLoginLayout == null || isLoginUname == null || textLevel == null
				|| isLoginHeadPic == null)
			return;
		isLoginLayout.setVisibility(android.view.View.VISIBLE);
		unLoginLayout.setVisibility(android.view.View.GONE);

		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		if (userInfo != null) {
			String pic = "";
			String name = "";
			int level = 0;
			String uname = userInfo.getNickName();
			name = userInfo.getAccount();
			// Prefers the nickname and falls back to the account. For example, nickname "" with
			// account "abc" shows "abc", and nickname "N" shows "N".
			if (TextUtils.isEmpty(uname)) {
				if (TextUtils.isEmpty(name))
					name = "";
			} else
				name = uname;
			isLoginUname.setText("" + name);

			// If reading level or region throws, level stays 0 and pic stays "", so the default
			// avatar is shown.
			try {
				level = userInfo.getLevel();
				pic = userInfo.getRegion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			textLevel.setText("" + level);
			toUpdateVipStatus();
			updateMineUserHeadPic(pic);
		}
	}

	/**
	 * Both branches keep the logged-in layout visible. The offline branch fills name, avatar and
	 * reset badges only when a user is given and the VIP type is MODE_TWO.
	 */
	final void toHandleLineStatusChange(boolean isOnline, UserInfo pic) {
		if (isOnline) {
			isLoginLayout.setVisibility(android.view.View.VISIBLE);
			unLoginLayout.setVisibility(android.view.View.GONE);
			imgLevel.setImageResource(R.drawable.img_level);
			textLevel.setText(""+ModMgr.getUserInfoMgr().getUserInfo().getLevel());
			imgTip.setText("云同步完成");
			toSetCloudDrawables(R.drawable.img_sync_normal);

			if (pic != null)
				updateMineUserHeadPic(pic.getRegion());
		} else {
			isLoginLayout.setVisibility(android.view.View.VISIBLE);
			unLoginLayout.setVisibility(android.view.View.GONE);
			imgTip.setText("已离线");
			toSetCloudDrawables(R.drawable.img_sync_disable);
			if (pic != null && ModMgr.getUserInfoMgr().getVipType() == UserInfo.MODE_TWO) {
				textLevel.setText("");
				imgLevel.setImageResource(R.drawable.img_level);
				imgVip.setImageResource(R.drawable.vip0);

				String name = pic.getAccount();
				String obName = pic.getNickName();
				if (TextUtils.isEmpty(obName)) {
					if (TextUtils.isEmpty(name))
						name = "";
				} else
					name = obName;

				String obPic = pic.getRegion();
				isLoginUname.setText("" + name);
				updateMineUserHeadPic(obPic);
			}
		}
	}

	/**
	 * Picks the VIP badge and then the sync status. If getVip throws, the defaults -1 and 1 stay
	 * and the badge is vip0.
	 */
	private void toUpdateVipStatus() {
		UserInfo userinfo = ModMgr.getUserInfoMgr().getUserInfo();
		int vipType = -1;
		int vipIsOn = 1;
		try {
			vipType = userinfo.getVip().getVipType();
			vipIsOn = userinfo.getVip().getVipState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imgVip != null) {
			// A badge is chosen only for a non-negative type with a state of 0 or less. For
			// example, type 1 with state 0 shows vip2, while type 1 with state 1 shows vip0.
			if (vipType >= 0 && vipIsOn <= 0) {
				switch (vipType) {
				case -1:
					imgVip.setImageResource(R.drawable.vip0);
					break;
				case 0:
					imgVip.setImageResource(R.drawable.vip1);
					break;
				case 1:
					imgVip.setImageResource(R.drawable.vip2);
					break;
				case 2:
					imgVip.setImageResource(R.drawable.vip3);
					break;
				default:
					imgVip.setImageResource(R.drawable.vip0);
					break;
				}
			} else {
				imgVip.setImageResource(R.drawable.vip0);
			}
		}

		// Outside a sync, the user state decides the status text. The offline case also forces the
		// vip0 badge, overriding the choice above.
		if (!isDuringCloud) {
			if (ModMgr.getUserInfoMgr().getUserState() == UserInfo.GROUP_ZERO) {
				imgTip.setText("云同步完成");
				toSetCloudDrawables(R.drawable.img_sync_normal);
			} else {
				imgVip.setImageResource(R.drawable.vip0);
				imgTip.setText("已离线");
				toSetCloudDrawables(R.drawable.img_sync_disable);
			}
		} else {
			imgTip.setText("正在同步...");
			toSetCloudDrawables(R.drawable.anim_sync);
			try {
				frameAnimation = (AnimationDrawable) imgTip.getCompoundDrawables()[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (frameAnimation != null)
				frameAnimation.start();
		}
	}

	/**
	 * Loads the drawable from the host activity and sizes it to widthCloud x heightCloud before
	 * putting it on the status text's left side. With no activity, the exception is caught and
	 * nothing changes.
	 */
	private void toSetCloudDrawables(int res) {
		try {
			cloud_drawable = fragment.getActivity().getResources().getDrawable(res);
		} catch (Exception e) {
			cloud_drawable = null;
			e.printStackTrace();
		}
		if (cloud_drawable != null) {
			cloud_drawable.setBounds(0, 0, widthCloud, heightCloud);
			try {
				imgTip.setCompoundDrawables(cloud_drawable, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The field only holds the drawable for the duration of this call.
			cloud_drawable = null;
		}
	}

	/**
	 * Instance version of InitAutoLogin that also updates the views. It disables the login area
	 * until the OnLogin callback re-enables it.
	 */
	private void toHandleAutoLogin() {
		toProtectBeforeLoginSucc();
		String account = ConfMgr.getString("", "login_username", "");
		String psw = ConfMgr.getString("", "login_password", "");
		String uid = ConfMgr.getString("", "login_uid", "0");
		String name = ConfMgr.getString("", "login_nickname", "");
		String headPic = ConfMgr.getString("", "login_headpic", "");
		String sid = ConfMgr.getString("", "login_sid", "");

		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		ModMgr.getUserInfoMgr().setLoginFlag(1);
		// Offline: the user is saved as MODE_TWO/GROUP_ONE with an empty session, then drawn
		// through toHandleLineStatusChange from a separate UserInfo built from the same stored
		// values.
		if (!NetworkStateUtil.isAvaliable()) {
			userInfo.setUid(StringUtils.String2Int(uid, 0));
			userInfo.setSessionId("");
			userInfo.setNickName(name);
			userInfo.setRegion(headPic);
			userInfo.setAccount(account);
			userInfo.setPassword(psw);
			userInfo.setType(UserInfo.MODE_TWO);
			userInfo.setState(UserInfo.GROUP_ONE);
			ModMgr.getUserInfoMgr().saveUserInfo(userInfo);

			UserInfo ui = new UserInfo();
			ui.setAccount(account);
			ui.setNickName(name);
			ui.setRegion(headPic);
			ui.setUid(StringUtils.String2Int(uid, 0));
			toHandleLineStatusChange(false, ui);

			// The broadcast reaches userInfoObserver. Since the network is down, it does no
			// refresh and only re-enables the login area.
			MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_USERINFO, new Caller() {
				@Override
				public void call() {
					((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogin(true, "", "-1");
				}
			});
		} else {
			// Online: the saved session is handed to autoLogin, whose result arrives later through
			// OnLogin.
			userInfo.setUid(StringUtils.String2Int(uid, 0));
			userInfo.setSessionId(sid);
			userInfo.setNickName(name);
			userInfo.setAccount(account);
			userInfo.setPassword(psw);
			userInfo.setType(UserInfo.MODE_ZERO);
			ModMgr.getUserInfoMgr().saveUserInfo(userInfo);
			ModMgr.getUserInfoMgr().autoLogin();
		}
	}

	/**
	 * Blocks taps on the logged-out layout during an auto-login.
	 */
	private void toProtectBeforeLoginSucc() {
		unLoginLayout.setClickable(false);
	}

	/**
	 * Visibility is settled first. Landscape stacks vertically with a square master_layout_width
	 * avatar background and shows the _land buttons; portrait lays out horizontally with
	 * master_icon_width and shows the _port buttons. Any other orientation only updates
	 * visibility.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		updateStatus();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isLoginLayout != null) {
				isLoginLayout.setOrientation(LinearLayout.VERTICAL);
				loginPicBg.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				loginPicBg.getLayoutParams().height = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				loginInfoLayout.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				loginoutButton_port.setVisibility(View.GONE);
				loginoutButton_land.setVisibility(View.VISIBLE);
			}
			if (unLoginLayout != null) {
				unLoginLayout.setOrientation(LinearLayout.VERTICAL);
				unloginPicBg.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				unloginPicBg.getLayoutParams().height = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				unLoginInfoLayout.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_layout_width);
				loginRegisterButton_port.setVisibility(View.GONE);
		        loginRegisterButton_land.setVisibility(View.VISIBLE);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isLoginLayout != null) {
				isLoginLayout.setOrientation(LinearLayout.HORIZONTAL);

				loginPicBg.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_icon_width);
				loginPicBg.getLayoutParams().height = fragment.getResources().getDimensionPixelSize(R.dimen.master_icon_width);
				loginInfoLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

				loginoutButton_port.setVisibility(View.VISIBLE);
				loginoutButton_land.setVisibility(View.GONE);
			}
			if (unLoginLayout != null) {
				unLoginLayout.setOrientation(LinearLayout.HORIZONTAL);
				unloginPicBg.getLayoutParams().width = fragment.getResources().getDimensionPixelSize(R.dimen.master_icon_width);
				unloginPicBg.getLayoutParams().height = fragment.getResources().getDimensionPixelSize(R.dimen.master_icon_width);
				unLoginInfoLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				loginRegisterButton_port.setVisibility(View.VISIBLE);
		        loginRegisterButton_land.setVisibility(View.GONE);
			}
		}
	}

	public final void onDestroy() {
		LogMgr.e(TAG, "onDestroy");

	}

	/**
	 * Drops all message subscriptions so no callback touches views after they are gone.
	 */
	public final void onDestroyView() {
		LogMgr.e(TAG, "onDestroyView");
		detachMsgs();

	}

	/**
	 * Recomputes the sync icon size and keeps an existing fragment reference.
	 */
	public void onResume(Fragment fragment) {
		LogMgr.e(TAG, "onResume");
		if(this.fragment==null)
		this.fragment = fragment;
		widthCloud = ScreenUtility.dip2px(23);
		heightCloud = ScreenUtility.dip2px(16);
	}

	/**
	 * Shows a confirm dialog; only the positive button (-1) logs out, and the cancel button has no
	 * listener.
	 */
	private void requestLogout() {
		BaseDialogFragment.OnClickListener listener = new BaseDialogFragment.OnClickListener() {
			@Override
			public void onClick(BaseDialogFragment fragment, int which) {
				if (which == -1) {
					// When offline, or online with VIP type MODE_ZERO, the user is cleared locally
					// and an OnLogout broadcast triggers toHandleLogout. Otherwise the manager
					// performs logout(1).
					if (!NetworkStateUtil.isAvaliable() || (NetworkStateUtil.isAvaliable() && ModMgr.getUserInfoMgr().getVipType() == UserInfo.MODE_ZERO)) {
						UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
						userInfo.setUid(0);
						userInfo.setAccount("");
						userInfo.setType(UserInfo.MODE_ZERO);
						ModMgr.getUserInfoMgr().saveUserInfo(userInfo);
						MessageManager.getInstance().sendImmediate(MessageID.OBSERVER_USERINFO, new Caller() {
							@Override
							public void call() {
								((IUserInfoMgrObserver) ob).IUserInfoMgrObserver_OnLogout(true, "登出成功", 1);
							}
						});
					} else {
						ModMgr.getUserInfoMgr().logout(1);
					}
				}
			}
		};
		DialogFragmentUtils.showTipDialog(fragment.getActivity(), "提示", "退出账号后，云同步的歌曲列表将不显示，是否退出？", "确定", "取消", listener, null);
	}

	/**
	 * Blocking upload meant for a worker thread. It sends the avatar as Base64 JPEG text in the
	 * form field "file", with the ids, type and token in the query string, and uses 10-second
	 * connect and read timeouts.
	 */
	public void send(String uid, String sid, Bitmap thumbBmp, String headType, String accessToken) {
		int timeOutConnection = 10000;
		int timeOutSocket = 10000;
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeOutConnection);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, timeOutSocket);
		httpClient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] byteArray = baos.toByteArray();

		// encodeLines adds line breaks to the Base64 text; the form entity then URL-encodes it.
		String image = new String(Base64Coder.encodeLines(byteArray));
		List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
		param.add(new BasicNameValuePair("file", image));

		StringBuilder muilder = new StringBuilder();
		muilder.append("https://upload.example/mlog/mobile/android/updatehead").append("?id=").append(uid).append("&sid=").append(sid).append("&cat=userhead").append("&comp=1111111")
				.append("&suf=jpg").append("&pictype=").append(headType).append("&access_token=").append(accessToken);

		// 只记录不含会话和令牌参数的地址
		LogMgr.e(TAG, "CHANGE_URL = " + muilder.substring(0, muilder.indexOf("?")));

		// Only the path before '?' was logged above, because the query carries the session id and
		// token.
		HttpPost post = new HttpPost(muilder.toString());
		post.addHeader("Accept", "text/javascript, text/html, application/xml,application/json");
		post.addHeader("Accept-Charset", "UTF-8,GBK;q=0.7,*;q=0.3");
		post.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		post.addHeader("Connection", "Keep-Alive");
		post.addHeader("Cache-Control", "no-cache");
		post.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			post.setEntity(new UrlEncodedFormEntity(param, "utf-8"));
			HttpResponse response = httpClient.execute(post);
			// 200 only logs and 503 shows a toast; other codes are silent. updateBitmap is cleared
			// after any response but kept when an exception is thrown.
			if (response.getStatusLine().getStatusCode() == 200) {
				LogMgr.d(TAG, "头像上传成功");
			} else if (response.getStatusLine().getStatusCode() == 503) {
				// 服务器故障
				ToastUtil.show("服务器故障，更换头像失败，请稍后再试");
			}
			updateBitmap = null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			ToastUtil.show("更换头像失败，请稍后再试");
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.show("更换头像失败，请稍后再试");
		} finally {
			// Runs on success and failure alike, releasing the client's connections.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the whole stream in 1024-byte chunks, closes both streams, then decodes the bytes with
	 * the given charset.
	 */
	public static String readData(InputStream inSream, String charsetName) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inSream.close();
		return new String(data, charsetName);
	}

	/**
	 * Same as readData but gunzips first, in 4096-byte chunks. Input without a gzip header throws
	 * IOException from the GZIPInputStream constructor.
	 */
	public static String readDataForZgip(InputStream inSream, String charsetName) throws IOException {
		GZIPInputStream gInSream = new GZIPInputStream(inSream);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = -1;
		while ((len = gInSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		gInSream.close();
		inSream.close();
		return new String(data, charsetName);
	}
}
