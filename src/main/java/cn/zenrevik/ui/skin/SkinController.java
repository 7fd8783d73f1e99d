/*
 * Shows a popup list of skins under the main activity's skin button and relays taps to the skin
 * manager from ModMgr, which owns the pack list and current index. The constructor inflates the
 * list once and caches builtin thumbnails; showSkinList toggles the popup, building it on demand
 * with a size chosen by orientation. The trailing add tile opens a camera-or-gallery dialog whose
 * picks return to MainActivity under request code CROP, and the refreshView overloads turn chosen
 * images into new skins. Showing and dismissing the popup are broadcast to main-layout observers,
 * and popWin is nulled on close so the next show rebuilds it.
 */
package cn.zenrevik.ui.skin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.GraphicsUtils;
import cn.zenrevik.base.util.KwFileUtils;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageID;
import cn.zenrevik.core.messagemgr.MessageManager;
import cn.zenrevik.core.modulemgr.ModMgr;
import cn.zenrevik.core.observers.IMainLayoutObserver;
import cn.zenrevik.kwmusichd.App;
import cn.zenrevik.kwmusichd.MainActivity;
import cn.zenrevik.mod.skinmgr.SkinPack;
import cn.zenrevik.ui.fragment.dialog.BaseDialogFragment;

import cn.zenrevik.kwmusichd.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class SkinController {
    private static final String TAG = "SkinController";

    /**
     * Request code used by both the camera and the gallery launches below, so both sources come
     * back to MainActivity under the same code.
     */
    public static final int CROP = 2;

    public static final int CROP_PICTURE = 3;

    /**
     * The add tile refuses only when the pack count is greater than this, so the picker still
     * opens with exactly 30 packs.
     */
    public static final int MAX_SKINNUM = 30;

    /**
     * Public; the camera listener sets it to the name of the latest capture file inside the temp
     * directory, and it stays null until the camera option is chosen.
     */
    public String fileName = null;

    private LayoutInflater tempInflater;

    /**
     * Inflated once in the constructor and handed to each new PopupWindow, so the list and its
     * adapter outlive popup rebuilds.
     */
    private View skinView;

    /**
     * Null until the first showSkinList and null again after closeSkinList, which makes the next
     * show rebuild it with the current orientation's height.
     */
    private PopupWindow popWin;



    private ListView mListview;

    SkinListAdapter mAdapter;

    private ImageView mBtnSkin = null;

    MainActivity mContext;

    /**
     * Starts CropImageActivity for a result with the caller's request code; outputX and outputY
     * reuse the two ratio values, return-data is false, and isVertical is passed through as an
     * extra.
     */
    public static void cropImage(Activity activity, Uri srcUri, int ratioX,
                                 int ratioY, int selectRequest, boolean isVertical) {
        LogMgr.debug(TAG, "cropImage--");
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setDataAndType(srcUri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", ratioX);
        intent.putExtra("aspectY", ratioY);
        intent.putExtra("outputX", ratioX);
        intent.putExtra("outputY", ratioY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        intent.putExtra("isVertical", isVertical);// 是否是竖屏
        activity.startActivityForResult(intent, selectRequest);
    }

    /**
     * Looks up btnSkin in the activity's current layout, so the activity's content view must
     * already contain that button when this runs.
     */
    public SkinController(MainActivity context) {
        mContext = context;
        tempInflater = LayoutInflater.from(mContext);

        skinView = tempInflater.inflate(R.layout.skin_layout, null);
        mListview = (ListView) skinView.findViewById(R.id.skin_listview);
        mListview.setDivider(null);
        // A transparent cache color hint keeps the list from painting a solid color behind rows
        // while scrolling.
        mListview.setCacheColorHint(0x00000000);
        initAdapter();
        mBtnSkin = (ImageView) mContext.findViewById(R.id.btnSkin);
    }

    private void initAdapter() {
        // The adapter's init reads the pack list to build thumbnails, so the packs must be loaded
        // first.
        ModMgr.getSkinManager().ensureLoaded();
        mAdapter = new SkinListAdapter();
        mAdapter.init();
        mListview.setAdapter(mAdapter);
    }

    /**
     * Width comes from a dimension; height stays 480 unless the orientation is landscape or
     * portrait. Landscape uses the shorter screen side minus the top bar and play-control bar
     * heights, e.g. 1280x800 with bars of 60 and 80 gives 800-60-80=660; portrait uses half the
     * longer side, e.g. 1280/2=640.
     */
    private void preShow() {
        int width = mContext.getResources().getDimensionPixelSize(
                R.dimen.topbar_skinpopwindow_width);
        int height = 480;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = Math.min(DeviceUtils.WIDTH, DeviceUtils.HEIGHT)
                    - mContext.getResources().getDimensionPixelSize(
                    R.dimen.topbar_height)
                    - mContext.getResources().getDimensionPixelSize(
                    R.dimen.playctlbar_height);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            height = Math.max(DeviceUtils.WIDTH, DeviceUtils.HEIGHT) / 2;
        }

        popWin = new PopupWindow(skinView, width, height);
        popWin.setFocusable(true);
        popWin.update();
        // Outside touches dismiss the popup only when it has a non-null background drawable, hence
        // the empty BitmapDrawable.
        popWin.setOutsideTouchable(true);
        popWin.setBackgroundDrawable(new BitmapDrawable());

        // Every dismissal, whether by outside tap, back key or closeSkinList, reaches this
        // listener and reports the list as hidden.
        popWin.setOnDismissListener(new DismissListener());
    }

    /**
     * Sends to all OBSERVER_MAINLAYOUT observers through MessageManager; each one receives the
     * flag through IMainLayoutOb_PopNowplayFloatView, with ob supplied by the Caller.
     */
    final void sendSkinShowNotice(final boolean isShow) {
        MessageManager.getInstance().send(MessageID.OBSERVER_MAINLAYOUT,
                new MessageManager.Caller<IMainLayoutObserver>() {

                    @Override
                    public void call() {
                        ob.IMainLayoutOb_PopNowplayFloatView(isShow);
                    }
                });
    }

    /**
     * Shows the popup under mBtnSkin, shifted left by the offset dimension, and reports it as
     * shown only after it is on screen.
     */
    private void setShow() {
        int px = mContext.getResources().getDimensionPixelSize(
                R.dimen.topbar_setting_popwindow_offx);
        popWin.showAsDropDown(mBtnSkin, -px, 0);
        sendSkinShowNotice(true);
    }

    /**
     * dismiss fires DismissListener, so observers get the hidden notice before the field is
     * cleared.
     */
    public void closeSkinList() {
        if (popWin != null) {
            popWin.dismiss();
            popWin = null;
        }
    }

    /**
     * Acts as a toggle: a second call while the popup is showing closes it, which also drops
     * popWin.
     */
    public void showSkinList() {
        if (popWin == null) {
            preShow();
        }
        if (!popWin.isShowing()) {
            setShow();
        } else {
            closeSkinList();
        }
    }

    /**
     * Only rebinds rows; builtin thumbnails are not reloaded because the cache is built once in
     * init.
     */
    public void refreshView() {
        mAdapter.notifyDataSetChanged();
    }

    public void refreshView(String verticalImagePath,
                            String horizonalImagePath) {
        LogMgr.debug("ajh", "verticalImagePath: " + verticalImagePath
                + " horizonalImagePath: " + horizonalImagePath);
        // Only the file for the current orientation, as reported by App.isHorizonal, must exist;
        // the other path may be missing and is still passed to addSkin.
        if (App.getInstance().isHorizonal()
                && !KwFileUtils.isExist(horizonalImagePath)) {
            ToastUtil.show("请选择横屏图片作为皮肤");
        } else if (!App.getInstance().isHorizonal()
                && !KwFileUtils.isExist(verticalImagePath)) {
            ToastUtil.show("请选择竖屏图片作为皮肤");
        } else {
            // After adding, the pack now last in the list is applied, and the list is refreshed in
            // every branch, including the two toast-only ones.
            ModMgr.getSkinManager().addSkin(verticalImagePath,
                    horizonalImagePath);
            ModMgr.getSkinManager().applySkinAt(
                    ModMgr.getSkinManager().getSkinPacks().size() - 1);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Needs at least one of the two files to exist; addMusicSkin's result picks the success or
     * failure toast, and the list refresh is posted through runOnMain while the toast is shown
     * directly.
     */
    public void refreshView(String verticalImagePath,
                            String horizonalImagePath, Music music) {
        if (KwFileUtils.isExist(horizonalImagePath)
                || KwFileUtils.isExist(verticalImagePath)) {
            if (ModMgr.getSkinManager().addMusicSkin(verticalImagePath,
                    horizonalImagePath, music)) {
                MessageManager.getInstance().runOnMain(new RefreshRunner());
                ToastUtil.show("设置写真皮肤成功");
            } else {
                ToastUtil.show("设置写真皮肤失败");
            }
        } else {
            ToastUtil.show("没有写真图片");
        }
    }

    /**
     * Runner posted by the music overload to rebind the list on the main thread.
     */
    class RefreshRunner extends MessageManager.Runner {
        @Override
        public void call() {
            mAdapter.notifyDataSetChanged();
        }
    }

    class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            sendSkinShowNotice(false);
        }
    }

    ;

    /**
     * Launches an image-capture app that writes to a temp file named by the current millisecond,
     * e.g. 1700000000000.jpg; if resolveActivity finds no app, a toast is shown and the dialog
     * stays open.
     */
    class CameraClickListener implements BaseDialogFragment.OnClickListener {
        @Override
        public void onClick(BaseDialogFragment target, int which) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Set before the camera check, so fileName changes even when no camera app is found.
            fileName = System.currentTimeMillis() + ".jpg";
            Uri imageUri = Uri.fromFile(new File(DirUtils
                    .getDirectory(DirUtils.TEMP), fileName));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            ResolveInfo info = App.getInstance().getApplicationContext()
                    .getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                ToastUtil.show("请先安装相机");
            } else {
                mContext.startActivityForResult(intent, CROP);
                target.dismiss();
            }
        }
    }

    /**
     * Asks any GET_CONTENT handler for an image; like the camera path, it leaves the dialog open
     * with a toast when nothing can handle the intent.
     */
    class GalleryClickListener implements BaseDialogFragment.OnClickListener {
        @Override
        public void onClick(BaseDialogFragment target, int which) {
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setDataAndType(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            ResolveInfo info = App.getInstance().getApplicationContext()
                    .getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info == null) {
                ToastUtil.show("请先安装相册");
            } else {
                mContext.startActivityForResult(intent, CROP);
                target.dismiss();
            }
        }
    }

    ;

    /**
     * Builds a two-button source dialog, with -1 for the camera and -2 for the gallery, and sets
     * the app's forced-foreground flag before showing it under the tag TAG_SKIN.
     */
    final void showPicturePicker() {
        BaseDialogFragment picker = new BaseDialogFragment();
        picker.setTitle(mContext.getString(R.string.skin_settings));
        picker.setMessage("选择来源");
        picker.setButton(-1,
                mContext.getString(R.string.skin_photo),
                new CameraClickListener());
        picker.setButton(-2,
                mContext.getString(R.string.skin_albums),
                new GalleryClickListener());
        App.setForceForground(mContext, true);
        picker.show(mContext.getSupportFragmentManager(), "TAG_SKIN");
    }

    /**
     * Rows are the skin packs in manager order plus one trailing add tile at position
     * packs.size(). resultList holds decoded builtin thumbnails in pack order, while currentPos,
     * bm and isSystem are scratch values overwritten on each getView.
     */
    public class SkinListAdapter extends BaseAdapter {
        private ArrayList resultList;

        private int currentPos = 0;
        private Bitmap bm = null;
        /**
         * Updated only for pack rows, so during the add tile's bind it keeps the previous row's
         * value; the add tile branch never reads it.
         */
        private boolean isSystem = false;
        private OnClickListener mOnClickListener = new ItemClickListener();

        private class ViewHolder {
            RelativeLayout wholeView;
            ImageView delView;
            TextView tipText;
            RelativeLayout contentView;
            ImageView addView;
            ImageView contextIcon;
            ImageView bottomView;
        }

        /**
         * Shared by every row's body and delete icon; the position comes from the tag getView
         * sets, and the view id decides the action.
         */
        private class ItemClickListener implements OnClickListener {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.rl_skin_item: {
                        // With 5 packs the add tile sits at position 5, so this branch means the
                        // add tile was tapped.
                        if (pos == ModMgr.getSkinManager().getSkinPacks().size()) {
                            // 30 packs: 30 > 30 is false and the picker opens; 31 packs: the toast
                            // tells the user to delete some first.
                            if (ModMgr.getSkinManager().getSkinPacks().size() > MAX_SKINNUM) {
                                ToastUtil.show("皮肤添加的有点多了，到皮肤列表中删除一些吧！");
                            } else {
                                showPicturePicker();
                            }
                        } else {
                            ModMgr.getSkinManager().applySkinAt(pos);
                            refreshView();
                        }
                    }
                    break;
                    case R.id.tv_skin_tip: {
                        // Both branches call deleteSkin the same way; deleting the applied skin
                        // only adds a toast saying the default skin is restored.
                        if (pos == ModMgr.getSkinManager().getCurrentIndex()) {
                            ToastUtil.show("删除皮肤成功，还原为默认皮肤！");
                            ModMgr.getSkinManager().deleteSkin(pos);
                            refreshView();
                        } else {
                            ModMgr.getSkinManager().deleteSkin(pos);
                            refreshView();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        /**
         * Reads thumbnails from the app's assets, not from storage, and only for builtin packs.
         * Each builtin pack adds exactly one entry, null when the asset cannot be opened, decoded
         * or closed.
         */
        private void getSystemPhotoFromSDCard() {
            ArrayList packs = ModMgr.getSkinManager().getSkinPacks();
            resultList = new ArrayList();
            Iterator it = packs.iterator();

            while (it.hasNext()) {
                SkinPack skin = (SkinPack) it.next();
                if (skin.builtin) {
                    Bitmap b = null;
                    try {
                        InputStream input = App.getInstance().getApplicationContext()
                                .getAssets().open(skin.thumbnailPath);
                        // The inner try keeps close in finally; failures from open or close fall
                        // to the outer catch, leaving b null.
                        try {
                            b = BitmapFactory.decodeStream(input);
                        } catch (Throwable t) {
                            // a thumbnail that cannot be decoded keeps an empty slot
                            LogMgr.debug(TAG, "thumbnail decode failed: " + t);
                        } finally {
                            input.close();
                        }
                    } catch (Exception e) {
                        LogMgr.error(e);
                    }
                    // Added even when null, so the entry count always matches the builtin pack
                    // count.
                    resultList.add(b);
                }
            }
        }

        @Override
        public int getCount() {
            // One extra row for the add tile after the last pack.
            return ModMgr.getSkinManager().getSkinPacks().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Callers must pass a pack position below the pack count; the add tile's position has
            // no pack behind it.
            return ModMgr.getSkinManager().getSkinPacks().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated, sized and wired once: the listeners and holder are attached
            // here and reused whenever the view is recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mContext.getLayoutInflater().inflate(
                        R.layout.skin_listview_item, null);

                holder.wholeView = (RelativeLayout) convertView
                        .findViewById(R.id.rl_skin_item);
                ViewGroup.LayoutParams P = holder.wholeView.getLayoutParams();
                P.width = mContext.getResources().getDimensionPixelSize(
                        R.dimen.topbar_skinpopwindow_width);
                // Row height is two thirds of the width, e.g. a width of 300 px gives 200 px.
                P.height = P.width * 2 / 3;
                holder.wholeView.setLayoutParams(P);
                holder.delView = (ImageView) convertView
                        .findViewById(R.id.tv_skin_tip);
                holder.delView.setOnClickListener(mOnClickListener);
                holder.tipText = (TextView) convertView
                        .findViewById(R.id.tv_addmore_skin);
                holder.contextIcon = (ImageView) convertView
                        .findViewById(R.id.iv_skin_item);
                holder.bottomView = (ImageView) convertView
                        .findViewById(R.id.iv_skin_choice);
                holder.wholeView.setOnClickListener(mOnClickListener);
                holder.contentView = (RelativeLayout) convertView
                        .findViewById(R.id.rl_skin_content);
                holder.addView = (ImageView) convertView
                        .findViewById(R.id.iv_skin_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // An OutOfMemoryError while loading the background is swallowed, so the row still
                // binds without it.
                holder.wholeView.setBackgroundResource(R.drawable.skin_background);
            } catch (OutOfMemoryError e) {

            }
            // Read on every bind so the selection marker follows applySkinAt and deleteSkin after
            // a refresh.
            currentPos = ModMgr.getSkinManager().getCurrentIndex();
            if (position != ModMgr.getSkinManager().getSkinPacks().size()) {
                isSystem = ((SkinPack) ModMgr.getSkinManager().getSkinPacks().get(position)).builtin;
            }

            // A pack row may be bound into the add tile's recycled view: its icon, text and
            // background are shown again only by the add tile's branch.
            holder.addView.setVisibility(View.INVISIBLE);
            holder.tipText.setVisibility(View.INVISIBLE);
            holder.contentView.setBackgroundDrawable(null);
            // Five cases: the add tile; the current builtin pack; the current user pack; another
            // builtin pack; another user pack. Builtin rows never show the delete icon, and only
            // the current row shows the choice marker.
            if (position == ModMgr.getSkinManager().getSkinPacks().size()) {

                bm = GraphicsUtils.getBitmap(mContext, R.drawable.add_skin);
                holder.addView.setImageBitmap(bm);
                // Translucent white (alpha 0x9a) behind the add icon; the next bind clears it
                // again.
                holder.contentView.setBackgroundColor(0x9affffff);
                holder.addView.setVisibility(View.VISIBLE);
                holder.contextIcon.setVisibility(View.INVISIBLE);
                holder.tipText.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.INVISIBLE);

            } else if (position == currentPos && isSystem) {
                // Builtin thumbnails come from the init cache by position, and the cache is read
                // only when it is non-empty.
                if (resultList.size() > 0) {
                    holder.contextIcon.setImageBitmap((Bitmap) resultList
                            .get(position));
                }
                holder.contextIcon.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.VISIBLE);
            } else if (position == currentPos) {
                // User skin thumbnails are decoded from their file path on every bind.
                holder.contextIcon
                        .setImageBitmap(GraphicsUtils
                                .getBitmap(((SkinPack) ModMgr.getSkinManager().getSkinPacks()
                                        .get(position)).thumbnailPath));
                holder.contextIcon.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.VISIBLE);
                holder.bottomView.setVisibility(View.VISIBLE);
            } else if (isSystem) {
                if (resultList.size() > 0) {
                    holder.contextIcon.setImageBitmap((Bitmap) resultList
                            .get(position));
                }
                holder.contextIcon.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.INVISIBLE);
                holder.bottomView.setVisibility(View.INVISIBLE);
            } else {
                holder.contextIcon
                        .setImageBitmap(GraphicsUtils
                                .getBitmap(((SkinPack) ModMgr.getSkinManager().getSkinPacks()
                                        .get(position)).thumbnailPath));
                holder.contextIcon.setVisibility(View.VISIBLE);
                holder.delView.setVisibility(View.VISIBLE);
                holder.bottomView.setVisibility(View.INVISIBLE);
            }

            // Tags are rewritten on each bind so clicks on a recycled view report the row it now
            // shows.
            holder.delView.setTag(position);
            holder.wholeView.setTag(position);

            return convertView;
        }

        /**
         * Builds the builtin thumbnail cache; it runs only once, from initAdapter, after the packs
         * are loaded.
         */
        public void init() {
            getSystemPhotoFromSDCard();
        }

    }
}
