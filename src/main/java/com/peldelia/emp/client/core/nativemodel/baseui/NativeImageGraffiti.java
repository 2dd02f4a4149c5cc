/*
 * Shows a drawing board over a background image and lets the user paint on it with a textured pen.
 * render builds a LinearLayout holding a DrawingBoardView, applies the src, lineWidth and
 * lineColor properties, and starts a timer. Each of those setters calls compressed, which decodes
 * the background, sizes the board to the bitmap OperateUtils returns for drawLayout, and builds a
 * new ScrawlTools painter. The timer posts messages to myHandler every second until drawLayout has
 * a width, and then compressed runs once more with the real size. save writes the painter's bitmap
 * to a PNG and returns its path.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.mobile.client.drawpicture.js.photosdk.operate.OperateUtils;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.DrawAttribute;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.DrawingBoardView;
import com.peldelia.mobile.client.drawpicture.js.photosdk.scrawl.ScrawlTools;
import com.peldelia.mobile.client.drawpicture.js.photosdk.utils.FileUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NativeImageGraffiti extends BaseWidgetModel implements Serializable {
	
	private static final long	serialVersionUID	= 1L;
	private LinearLayout drawLayout;
	private DrawingBoardView drawView;
	private String path ;

	/**
	 * Replaced by every compressed call and read by save; it is null until compressed has run
	 * once.
	 */
	ScrawlTools casualWaterUtil = null;
	/**
	 * Kept as a string and parsed as an integer in compressed; only "1" to "5" pick distinct brush
	 * sizes.
	 */
	private String lineWidth = "1";
	private String lineColor = "#ff0000";
	
	public NativeImageGraffiti(){}
	
	public NativeImageGraffiti(BaseActivity context) {
		super(context);
	}

	public void render() {
		drawLayout = new LinearLayout(getContext());
		// Both views must exist before the setters below run, because each setter calls
		// compressed, which reads drawLayout and drawView.
		drawView = new DrawingBoardView(getContext(), null);
		drawLayout.addView(drawView);
		setSrc(getProperty("src"));
		setLineWidth(getProperty("lineWidth"));
		setLineColor(getProperty("lineColor"));
		setNativeWidget(drawLayout);
		
		//在某些手机上会出现宽高为0的情况，需要做的就是等待，直到宽高有值在进行图片的压缩
		timer.schedule(task, 10, 1000); 
		super.render();
	}
	
	public void setSrc(String path){
		this.path = ResourceManager.getResourcePathFormRes(path);
		compressed();
	}
	
	public String getSrc(){
		return path;
	}
	
	public void setLineColor(String lineColor){
		if(lineColor != null && !"".equals(lineColor)){
			this.lineColor = lineColor;
			compressed();
		}
	}
	
	public String getLineColor(){
		return lineColor;
	}
	
	public void setLineWidth(String lineWidth){
		if(lineWidth != null && !"".equals(lineWidth)){
			this.lineWidth = lineWidth;
			compressed();
		}
	}
	
	public String getLineWidth(){
		return lineWidth;
	}
	
	@SuppressWarnings("deprecation")
	private void compressed(){
		OperateUtils operateUtils = new OperateUtils(getContext());
		Bitmap bit = null;
		// A null or empty src falls back to the default_background drawable.
		if(getSrc()!=null && !"".equals(getSrc())){
			bit = BitmapFactory.decodeFile(path);
		}else{
			bit = BitmapFactory.decodeResource(getContext().getResources(), ResourceUtil.getDrawableId(getContext(),"default_background"));
		}
		Bitmap resizeBmp = operateUtils.compressionFiller(bit, drawLayout);
		// The board takes the exact pixel size of the bitmap returned for drawLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(resizeBmp.getWidth(),
				resizeBmp.getHeight());
		drawView.setLayoutParams(layoutParams);
		casualWaterUtil = new ScrawlTools(getContext(), drawView, resizeBmp);
		
		BitmapFactory.Options option = new BitmapFactory.Options();
		
		// Integer.valueOf throws NumberFormatException for a non-numeric lineWidth.
		int level = Integer.valueOf(getLineWidth()); 
		//对应关系如下 
		//1 ---> 5
		//2 ---> 4
		//3 ---> 3默认
		//4 ---> 2
		//5 ---> 1
		switch (level) {
		case 1:
			level = 5;
			break;
		case 2:
			level = 4;
			break;
		case 3:
			level = 3;
			break;
		case 4:
			level = 2;
			break;
		case 5:
			level = 1;
			break;
		default:
			level = 3;
			break;
		}
		// A larger inSampleSize decodes the marker brush smaller, so the mapping above makes level
		// 1 the smallest brush and 5 the largest. For example, lineWidth "2" gives inSampleSize 4,
		// and values outside 1 to 5 use 3.
		option.inSampleSize =level;
		Bitmap paintBitmap = BitmapFactory.decodeResource(getContext().getResources(),ResourceUtil.getDrawableId(getContext(), "marker"), option);
		// Color.parseColor throws IllegalArgumentException if lineColor is not a colour it can
		// parse.
		casualWaterUtil.creatDrawPainter(DrawAttribute.DrawStatus.PEN_WATER,
				paintBitmap, Color.parseColor(getLineColor()));
	}
	
	public String save(){
		Bitmap bit = casualWaterUtil.getBitmap();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yy-MM-dd-HH-mm-ss");
		Date d = new Date();
		// The name joins the formatted timestamp with the epoch milliseconds, so two saves in the
		// same second still get different files.
		String path = Environment.getExternalStorageDirectory()
				+ "/DCIM/EMP/draw-" + dateFormat.format(d) + "-"
				+ String.valueOf(d.getTime()) + ".png";
		FileUtils.writeImage(bit, path, 100);
		return path;
	}
	/**
	 * 在某些手机上会出现宽高为0的情况，需要做的就是等待，直到宽高有值在进行图片的压缩 开启计时器
	 */
    @SuppressWarnings("deprecation")
	final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
             // This runs on the handler's thread, not the timer thread, so the layout can be
             // touched here. Retries stop once the layout has a width, or once the page is gone.
             if (msg.what == 1 && getContext().isDestroyed()) {
                 timer.cancel();
             }
             // The width becomes non-zero only after layout, so this is the first point where
             // compressed can size the board from real dimensions.
             if (msg.what == 1 && drawLayout.getWidth() != 0) {
                 timer.cancel();
                 compressed();
             }
             
        }
   };
   /**
    * render schedules this timer with a 10 ms delay and a 1000 ms period; myHandler cancels it.
    */
   Timer timer = new Timer();
   /**
    * Runs on the timer's own thread, so it only posts a message with what 1 and leaves the view
    * work to the handler.
    */
   TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        }
   };
}
