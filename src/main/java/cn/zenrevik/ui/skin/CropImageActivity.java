/*
 * Crops a picked image for a skin background or a head image. onCreate builds the UI, then
 * initByIntent reads the output size and mode flags from the launching intent, and showSrcImage
 * decodes the source, down-sampled, into the CropImageView. Pressing OK runs
 * saveCropImageAndResult, which writes the view's cropped bytes to a PNG in the temp directory on
 * a pool thread and reports back on the main thread. Head-image and vertical crops finish with a
 * result at once. A horizontal crop records its path and calls SkinController.cropImage, and
 * onActivityResult later merges the returned vertical path with the horizontal one.
 */
package cn.zenrevik.ui.skin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenrevik.base.log.LogMgr;
import cn.zenrevik.base.util.DeviceUtils;
import cn.zenrevik.base.util.DirUtils;
import cn.zenrevik.base.util.KwThreadPool;
import cn.zenrevik.base.util.KwThreadPool.JobType;
import cn.zenrevik.base.util.ToastUtil;
import cn.zenrevik.core.messagemgr.MessageManager;

import cn.zenrevik.kwmusichd.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Screen activity that is also the click listener for its six buttons; onClick dispatches them by
 * view id.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CropImageActivity";
	/**
	 * Intent extra names: outputX and outputY give the requested crop size, rotateEnable shows the
	 * rotate buttons, and the two URI keys carry the saved crops in the result intent.
	 */
	public static final String KEY_OUTX = "outputX";
	public static final String KEY_OUTY = "outputY";
	public static final String KEY_ROTATE = "rotateEnable";
	public static final String kEY_VERTICAL_IMG_URI = "key_vertical_img_uri";
	public static final String KEY_HORIZONAL_IMG_URI = "key_horizontal_img_uri";
	
	 
	CropImageView cImgView;
	RelativeLayout croppingLayout;
	LinearLayout rotateLayout;
	Button btnOk;
	Button btnCancel;
	ImageButton btnZoomOut;
	ImageButton btnZoomIn;
	ImageButton btnRotateLeft;
	ImageButton btnRotateRight;
	
	/**
	 * outImgUri is written on a pool thread in saveCropImageAndResult and read inside main-thread
	 * runners posted after that write.
	 */
	Uri inSrcImgUri;
	Uri outImgUri;
	/**
	 * Crop output size as oriented by initByIntent; showSrcImage also uses it as the fallback
	 * decode target.
	 */
	int outWidth;
	int outHeight;
	/**
	 * Display size from onCreate, used as the first decode target in showSrcImage.
	 */
	int screenWidth;
	int screenHeight;
	boolean enableRotate;
	/**
	 * isCorpHeahImage is checked before isVertical when initByIntent chooses the output
	 * orientation.
	 */
	boolean isVertical = false;
	/**
	 * Paths of the saved crops; horizonalImageUri is kept while the second step runs and is
	 * returned by onActivityResult.
	 */
	String verticalImageUri = null;
	String horizonalImageUri = null;
	boolean isCorpHeahImage = false;
	
	private TextView  title = null;
	
	/**
	 * Returns a power-free divisor: when the image exceeds the request in either dimension, a
	 * landscape image compares height to reqHeight and any other image compares width to reqWidth,
	 * rounded. A 4000x3000 image with request 1080x1920 gives round(3000/1920) = 2. A 2000x500
	 * image gives round(500/1920) = 0, which BitmapFactory treats like 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    if (height > reqHeight || width > reqWidth) {
	        if(width > height){
	        	inSampleSize = Math.round((float) height / (float) reqHeight);
	        }else{
	        	inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	    }
	    LogMgr.d(TAG,
					width + "," + height + "--->" + reqWidth + "," + reqHeight
							+ " calculateInSampleSize-->" + inSampleSize);
	    return inSampleSize;
	}
	
	/**
	 * Full decode of a file with the caller's options forced to inJustDecodeBounds=false and
	 * purgeable. An empty path returns null, and an OutOfMemoryError or any exception returns null
	 * after a System.gc() hint. Null options fall back to a plain decodeFile.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName, BitmapFactory.Options options){
	    Bitmap bmp = null;
	    if(TextUtils.isEmpty(pathName)){
	          return null;
	    }
	    
	    if(options != null){
	           options.inJustDecodeBounds = false;
	           options.inPurgeable = true;
	           options.inInputShareable = true;
	           try{
	                bmp = BitmapFactory.decodeFile(pathName, options);
	           }catch(OutOfMemoryError oe){
	                System.gc();
	           }catch(Exception e){
	                System.gc();
	           }
	           return bmp;
	    }
	    
	    try{
	    	bmp = BitmapFactory.decodeFile(pathName);
	    }catch(OutOfMemoryError oe){
	    	 System.gc();
	    }catch(Exception e){
	         System.gc();
	    }
	    
	    return bmp;
	}
	
	/**
	 * Two-pass decode: the first decodeFile with inJustDecodeBounds only fills
	 * options.outWidth/outHeight, which calculateInSampleSize turns into the sample factor for the
	 * second, real decode.
	 */
	public Bitmap decodeSampledBitmapFromResource(String pathName, int reqWidth, int reqHeight) {
	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    Bitmap bmp = null;
	    if(TextUtils.isEmpty(pathName)){
	          return bmp;
	    }
	    
	    try{
	           BitmapFactory.decodeFile(pathName, options);
	           
	           // Calculate inSampleSize
	           options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	           
	           // Decode bitmap with inSampleSize set
	           options.inJustDecodeBounds = false;
	           options.inPurgeable = true;
	           options.inInputShareable = true;
	           
	           bmp = BitmapFactory.decodeFile(pathName, options);
	           
	           return bmp;
	    }catch(OutOfMemoryError oe){
		    // On OutOfMemoryError it retries once with fresh options and a fixed factor of 2,
		    // ignoring the computed factor. A second failure leaves bmp null.
		    try {
		    	BitmapFactory.Options options1 = new BitmapFactory.Options();
		    	options1.inSampleSize = 2;
		    	bmp = BitmapFactory.decodeFile(pathName, options1);
			} catch (OutOfMemoryError e) {
				 System.gc();
			}
	    
	    }catch(Exception e){
	    	// Any other exception also yields null.
	    	System.gc();
	    }
	   
	    return bmp;
	}
	
	/**
	 * Stream counterpart of the options-based file decode, with the same null-on-error behaviour.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, BitmapFactory.Options options){
	    Bitmap bmp = null;
	    if(is == null){
	          return null;
	    }
	    
	    if(options != null){
	           options.inJustDecodeBounds = false;
	           options.inPurgeable = true;
	           options.inInputShareable = true;
	           try{
	                bmp = BitmapFactory.decodeStream(is, null, options);
	           }catch(OutOfMemoryError oe){
	                System.gc();
	           }catch(Exception e){
	                System.gc();
	           }
	           return bmp;
	    }
	    
	    try{
	          bmp = BitmapFactory.decodeStream(is);
	    }catch(OutOfMemoryError oe){
	          System.gc();
	    }catch(Exception e){
	          System.gc();
	    }
	    return bmp;
	}
	
	/**
	 * Stream version of the two-pass decode. The stream must be resettable between passes; if
	 * reset() throws, the catch returns null. Unlike the file version, there is no retry after an
	 * OutOfMemoryError.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream is, int reqWidth, int reqHeight){
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    
	    Bitmap bmp = null;
	    if(is == null){
	          return bmp;
	    }
	    
	    try{
		    BitmapFactory.decodeStream(is, null, options);
		    // the bounds pass read the stream's head: the pixels are read from its start
		    is.reset();
		    // Calculate inSampleSize
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    
		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    
		    bmp = BitmapFactory.decodeStream(is, null, options);
		    
		    return bmp;
	    }catch(Exception e){
	    	System.gc();
	    }catch(OutOfMemoryError oe){
	    	System.gc();
	    }
	    return bmp;
	}
	
	/**
	 * Missing outputX/outputY default to 80% of DeviceUtils.WIDTH/HEIGHT. A null intent changes
	 * nothing and shows no image, so the output size stays 0.
	 */
	private void initByIntent(Intent data)
	{
		if(data != null)
		{
			inSrcImgUri = data.getData();
			int wCrop = data.getIntExtra(KEY_OUTX, (int)(DeviceUtils.WIDTH*0.8f));
			int hCrop = data.getIntExtra(KEY_OUTY, (int)(DeviceUtils.HEIGHT*0.8f));
			this.enableRotate = data.getBooleanExtra(KEY_ROTATE, false);
			this.isVertical =data.getBooleanExtra("isVertical", false);
			this.isCorpHeahImage = data.getBooleanExtra("isCorpHeahImage", false);
			// Head and horizontal crops get the longer side as width, vertical crops as height.
			// With outputX 800 and outputY 1200, a vertical crop is 800x1200 and the other modes
			// are 1200x800.
			if(this.isCorpHeahImage)
			{
				outHeight = Math.min(wCrop, hCrop);
				outWidth = Math.max(wCrop, hCrop);
				title.setText("设置头像");
			}
			else if(this.isVertical)
			{
				outWidth = Math.min(wCrop, hCrop);
				outHeight = Math.max(wCrop, hCrop);
				title.setText("设置竖屏皮肤");
			}
			else
			{
				outHeight = Math.min(wCrop, hCrop);
				outWidth = Math.max(wCrop, hCrop);
				title.setText("设置横屏皮肤");
				// Only this mode relabels OK, because it continues into a second crop instead of
				// finishing.
				btnOk.setText("下一步");
			}
			LogMgr.d(TAG, "outWidth=" + outWidth + " , outHeight=" + outHeight);
			
			// Must follow the orientation step, since showSrcImage passes outWidth/outHeight to
			// the view and uses them as its fallback target.
			showSrcImage(inSrcImgUri);
    }
	}

	/**
	 * Must run before initByIntent, which writes to title and btnOk and needs cImgView for
	 * showSrcImage.
	 */
	private void initUI()
	{
		cImgView = (CropImageView)findViewById(R.id.cropimg_imageview);
		croppingLayout = (RelativeLayout)findViewById(R.id.cropimg_progresslayout);
		rotateLayout = (LinearLayout)findViewById(R.id.croping_rotatelayout);
		btnOk = (Button)findViewById(R.id.cropimg_okbtn);
		btnCancel = (Button)findViewById(R.id.cropimg_cancelbtn);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnZoomOut = (ImageButton)findViewById(R.id.cropimg_zoomout);
		btnZoomIn = (ImageButton)findViewById(R.id.cropimg_zoomin);
		btnRotateLeft = (ImageButton)findViewById(R.id.cropimg_rotateleft);
		btnRotateRight = (ImageButton)findViewById(R.id.cropimg_rotateright);
		btnZoomOut.setOnClickListener(this);
		btnZoomIn.setOnClickListener(this);
		btnRotateLeft.setOnClickListener(this);
		btnRotateRight.setOnClickListener(this);
		title = (TextView)findViewById(R.id.dialog_header_title);
		
		// A failure loading the button drawables is only printed, and setup continues.
		try{
		btnOk.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
		btnCancel.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
		btnZoomOut.setImageResource(R.drawable.btn_crop_zoomout);
		btnZoomIn.setImageResource(R.drawable.btn_crop_zoomin);
		btnRotateLeft.setImageResource(R.drawable.btn_crop_rotate_left);
		btnRotateRight.setImageResource(R.drawable.btn_crop_rotate_right);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the pool thread. Returns the file URI of the timestamped PNG, or null when the view
	 * gives no bytes or no file exists after writing.
	 */
	final Uri saveCropBitmap(){
		byte[] imgdata = cImgView.getCropImage();
		if(imgdata != null){
			String imgName = DirUtils.getDirectory(DirUtils.TEMP) + "skin_"
			+ String.valueOf(System.currentTimeMillis()) + ".png";
			// A vertical crop gets a trailing underscore, so its name differs from a horizontal
			// crop's with the same timestamp.
			if(isVertical)
			{
				imgName = DirUtils.getDirectory(DirUtils.TEMP) + "skin_"
				+ String.valueOf(System.currentTimeMillis()) + "_.png";
			}
			File file = getFileFromBytes(imgdata, imgName);
			// getFileFromBytes returns a File even when the write failed, so existence is what
			// signals success here.
			if (file == null) {
				return null;
			}else if(!file.exists()){
				return null;
			}else{
				LogMgr.d(TAG, "saveCropBitmap-->"+imgName);
				return Uri.fromFile(file);
			}
		}
			
		return null;
	}
	
	private void saveCropImageAndResult(){
		// The progress layout stays visible until onResume hides it, including while a horizontal
		// crop's second step runs.
		croppingLayout.setVisibility(View.VISIBLE);
		
		KwThreadPool.runThread( JobType.IMMEDIATELY, new Runnable(){
			public void run(){
				outImgUri = saveCropBitmap();
				// A failed save toasts and finishes without setting a result.
				if(outImgUri == null){
					MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
						@Override
						public void call() {
							ToastUtil.show("图片加载异常！");
						    CropImageActivity.this.finish();
						}
					});
				}else{
					// Stores the path, not the URI string. A head image that is not vertical lands
					// in horizonalImageUri.
					if(isVertical)
					{
						verticalImageUri = outImgUri.getPath();
					}
					else
					{
						horizonalImageUri = outImgUri.getPath();
					}
					MessageManager.getInstance().runOnMain(new MessageManager.Runner() {
						@Override
						public void call() {
							if(isCorpHeahImage||isVertical)
							{
								if(outImgUri != null){
									Intent it = new Intent();
									// verticalImageUri is null when this run saved no vertical
									// crop, as for a head image, and then the crop goes under the
									// vertical key. For a vertical crop, the vertical key gets the
									// file path and the horizontal key gets the file URI string.
									if(verticalImageUri == null)
										it.putExtra(kEY_VERTICAL_IMG_URI,outImgUri.toString());
									else
									{
										it.putExtra(kEY_VERTICAL_IMG_URI, verticalImageUri.toString());
										it.putExtra(KEY_HORIZONAL_IMG_URI, outImgUri.toString());
									}
									it.setData(outImgUri);
									CropImageActivity.this.setResult(RESULT_OK, it);
								}else{
									
									if(isCorpHeahImage)
									{
										Toast.makeText(CropImageActivity.this, "背景头像保存时出错！", Toast.LENGTH_SHORT).show();
									}
									else
									{
										Toast.makeText(CropImageActivity.this, "背景图片保存时出错！", Toast.LENGTH_SHORT).show();
									}
									
									CropImageActivity.this.setResult(RESULT_CANCELED);
								}
								if(isVertical||isCorpHeahImage){
									CropImageActivity.this.finish();
								}
							}
							else
							{
								// A horizontal crop does not finish here. It passes the same
								// source to SkinController.cropImage with HEIGHT*3/4 and
								// WIDTH*3/4, for example 1440 and 810 when HEIGHT is 1920 and
								// WIDTH is 1080. onActivityResult finishes this activity later.
								SkinController.cropImage(CropImageActivity.this, inSrcImgUri, DeviceUtils.HEIGHT*3/4, DeviceUtils.WIDTH*3/4, 3, true);
							}
						}
					});
				}
			}
		});
	}
	
	private void setImageViewRotate(boolean isLeft){
		cImgView.setImageRotate(isLeft);
	}
	
	/**
	 * onClick passes true for the zoom-out button and false for zoom-in; the view decides the
	 * step.
	 */
	private void setImageViewZoom(boolean isZoonOut){
		cImgView.setImageZoom(isZoonOut);
	}
	
	private void showSrcImage(Uri uri) {
		if(uri == null){
			return;
		}

		Bitmap bmp = null;
		int w = screenWidth;
		int h = screenHeight;
		// A content URI is resolved to a file path through the MediaStore DATA column. A failed
		// query or missing row leaves path null, and the decoder then returns null.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			ContentResolver res = getContentResolver();
			if(res != null){
				Cursor cursor = res.query(uri,
		    				   new String[] { MediaStore.MediaColumns.DATA }, 
		    				   null, 
		    				   null, 
		    				   null);
				String path = null;
				if(cursor != null)
				{
					try{
						int dataIdx = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
						cursor.moveToFirst();  
						path = cursor.getString(dataIdx);
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(cursor != null)  
							cursor.close();
					}
				}
				
				// Decodes toward the screen size first; if that yields nothing, it tries again
				// toward the crop output size.
				bmp = decodeSampledBitmapFromResource(path, w, h);
				if(bmp==null){
					bmp = decodeSampledBitmapFromResource(path, outWidth, outHeight);
				}
			}
	    } 
	    else {
			bmp = decodeSampledBitmapFromResource(uri.getPath(), w, h);
			if(bmp==null){
				bmp = decodeSampledBitmapFromResource(uri.getPath(), outWidth, outHeight);
			}
	    }
		if(bmp != null){
			// Logs the decoded memory size: a 1080x1920 ARGB_8888 bitmap has 4320 row bytes, and
			// 4320*1920/1024/1024 is about 7.91 MB.
			LogMgr.e(TAG,
					bmp.getWidth() + " * " + bmp.getHeight()
							+ " size==="
							+ bmp.getRowBytes() * bmp.getHeight() / 1024f / 1024f
							+ "MB");
		    // The view gets both the crop size and the decoded size, which sampling can make
		    // smaller than the source.
		    cImgView.setCropAndBmpSize(outWidth, outHeight, bmp.getWidth(), bmp.getHeight());
			cImgView.setImageBitmap(bmp);
		}else{
		    btnOk.setEnabled(false);
		    cImgView.setErrorHint(this.getResources().getString(R.string.skin_error_hint));
		}
		
	}
	
    /**
     * Writes all bytes to outputFile and closes the stream in finally. Any exception is printed
     * and the File is still returned, so callers must check that it exists.
     */
    public File getFileFromBytes(byte[] b, String outputFile) {  
        File ret = null;  
        BufferedOutputStream bufferedOutputStream = null;  
        try {  
            ret = new File(outputFile);
              
            FileOutputStream fstream = new FileOutputStream(ret);  
            bufferedOutputStream = new BufferedOutputStream(fstream);  
            bufferedOutputStream.write(b); 
        }  
        catch (Exception e) {  
            // log Error  
            e.printStackTrace();  
        }  
        finally {  
            if (bufferedOutputStream != null) {  
                try {  
                    bufferedOutputStream.close();  
                }  
                catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
        }  
        return ret;  
    }
	

    /**
     * Whatever the request code, an OK result merges the vertical URI from the returned intent
     * with the horizontal path saved earlier by saveCropImageAndResult. Any other code cancels,
     * and this activity finishes either way.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (resultCode == RESULT_OK) {
            verticalImageUri = data.getStringExtra(kEY_VERTICAL_IMG_URI);  
            Intent it =  new Intent();
            it.putExtra(kEY_VERTICAL_IMG_URI, verticalImageUri);
            it.putExtra(KEY_HORIZONAL_IMG_URI, horizonalImageUri);
			this.setResult(RESULT_OK, it);
			LogMgr.d("ajh.skin", "result ok");
       }else{
    	   this.setResult(RESULT_CANCELED);
       }
       finish();
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cropimg_okbtn:
			// Disabled before the save so a second tap cannot start another write; onResume
			// enables it again.
			btnOk.setEnabled(false);
			saveCropImageAndResult();
		    break;
		case R.id.cropimg_cancelbtn:
			this.setResult(RESULT_CANCELED);
			finish();
		    break;
		case R.id.cropimg_zoomout:
			setImageViewZoom(true);
			break;
		case R.id.cropimg_zoomin:
			setImageViewZoom(false);
			break;
		case R.id.cropimg_rotateleft:
			setImageViewRotate(true);
			break;
		case R.id.cropimg_rotateright:
			setImageViewRotate(false);
			break;
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogMgr.d(TAG, "onCreate");
    	// Window features must be requested before setContentView, so these calls come first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropimage);
        // The display size is read before initByIntent, because showSrcImage uses it as the first
        // decode target.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        initUI();
        initByIntent(getIntent());
        // The rotate buttons stay hidden unless the intent set rotateEnable.
        if(this.enableRotate){
            rotateLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onDestroy(){
    	// Drops the view's reference to the decoded bitmap before teardown.
    	cImgView.setImageBitmap(null);
    	super.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent intent){
    	// Re-reads mode, size and source from the new intent and decodes again. getIntent() still
    	// returns the old intent because setIntent is not called.
    	initByIntent(intent);
    	super.onNewIntent(intent);
    }
    
    @Override
    protected void onResume()
    {
    	// Runs on first show and when the second crop step returns: re-enables OK and hides the
    	// progress layout that saveCropImageAndResult showed.
    	btnOk.setEnabled(true);
    	croppingLayout.setVisibility(View.GONE);
    	super.onResume();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    }
}
