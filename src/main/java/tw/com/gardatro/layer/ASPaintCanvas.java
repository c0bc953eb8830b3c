/*
 * A cocos2d layer that keeps its drawing as a texture attached to an offscreen framebuffer (fbo_)
 * and shows that texture as a quad in draw(). Touch handlers convert event points into the
 * 1024x768 painting space, flipping y, and stamp filled circles into the framebuffer between
 * begin() and end(), which must be called as a pair because end() restores the binding, matrix and
 * viewport that begin() changed. mBitmap is only the seed image: the texture's loader copies it
 * in. After any new texture or loader, loadOpenglFrameBuffer() must run so the framebuffer targets
 * it. The readback methods pull pixels with glReadPixels and turn them into RGB_565 bitmaps or a
 * PNG file.
 */
package tw.com.gardatro.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import b8.Logger;

import j7.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.cocos2d.config.ccMacros;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.opengl.GLResourceHelper;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;
import org.cocos2d.utils.BufferProvider;

public class ASPaintCanvas extends CCColorLayer {
	
	//---定義塗鴉運算時的大小---
	final static float BASICE_WIDTH=1024;
	/**
	 * Fixed painting space: the touch handlers flip y against BASICE_HEIGHT, and the readback
	 * methods always read a BASICE_WIDTH x BASICE_HEIGHT block, whatever mRect is.
	 */
	final static float BASICE_HEIGHT=768;
	
	//需要畫的面積
	protected CGRect mRect;
	/**
	 * When true the constructor makes the quad as tall as mRect is wide and maps the full texture
	 * height onto it; when false the quad matches mRect.
	 */
	boolean mScrollMode;
	
	/**
	 * Framebuffer name the strokes are rendered into; 0 until loadOpenglFrameBuffer() generates
	 * one, then reused.
	 */
	int[] fbo_ = new int[1];
	/**
	 * Binding saved by begin() and loadOpenglFrameBuffer() and restored by end() and
	 * loadOpenglFrameBuffer(); begin() must not be called again before end(), since a second call
	 * would overwrite the saved value.
	 */
	int[] oldFBO_ = new int[1];
	private final FloatBuffer vertexes;//物體的座標
	private final FloatBuffer texCoords;//貼圖的座標
	
	/**
	 * Starts as (NaN, NaN); a move before any touch begins gets a NaN distance, fails the > 1 test
	 * and draws nothing. Holds points already flipped into texture space.
	 */
	CGPoint mLastTouchPoint;//最後一次touch的位置
	
	//固定Bitmap變數
	CCTexture2D mTexture;
	
	//Bitmap的作畫區
	Bitmap mBitmap;
	Canvas mCanvas;

	
	/**
	 * Counts reload() calls for its log line only.
	 */
	int reloadCount = 0;
	
	/**
	 * Radius, not diameter, of each circle the touch handlers stamp.
	 */
	float strokeWidth = 8f;
	/**
	 * RGBA on 0..1 for glColor4f; defaults to opaque blue.
	 */
	float[] paintColor = new float[]{ 0f ,0f  ,1f ,1f };
	
	int touchesMoveCount = 0;
	public ASPaintCanvas(CGRect paintRect, boolean scrollMode){		
		super(ccColor4B.ccc4(0, 0, 0, 255));
		
		//开启触摸支持
		this.setIsTouchEnabled(true);
		//初始化Width,height
		changeWidthAndHeight(paintRect.size.width, paintRect.size.height);
		
		mRect = paintRect;
		mScrollMode = scrollMode;		
		texCoords = BufferProvider.createFloatBuffer(8);
	   vertexes = BufferProvider.createFloatBuffer(12);
	
	    float left=mRect.origin.x;
	    float right=mRect.origin.x+mRect.size.width;
	    float bottom=mRect.origin.y+mRect.size.height;
	    float up=mRect.origin.y;
	    if(mScrollMode){
	    	// In scroll mode bottom works out to origin.y + height and up moves down by width -
	    	// height, so the quad is width tall. Example: a 1024x768 rect gives bottom 768 and up
	    	// -256, a 1024x1024 square.
	    	bottom=mRect.origin.y+mRect.size.width-(mRect.size.width-mRect.size.height);
	    	up=mRect.origin.y-(mRect.size.width-mRect.size.height);
	    }
		
		//set vertexes by rect
		vertexes.position(0);
		// Vertex order left/bottom, left/up, right/bottom, right/up forms a 4-vertex triangle
		// strip and pairs one-to-one with the texCoords below.
		vertexes.put(left);//0
		vertexes.put(bottom);
		vertexes.put(0);
	
		vertexes.put(left);//1
		vertexes.put(up);
		vertexes.put(0);
	
		vertexes.put(right);//2
		vertexes.put(bottom);
		vertexes.put(0);
	
		vertexes.put(right);//3
		vertexes.put(up);
		vertexes.put(0);
		// Rewinds so glVertexPointer in draw() starts at the first vertex.
		vertexes.position(0);
		

		//set texture
		//TexCoords将图片切分成两个三角形
		float heightTemp=1f;
		// Without scroll mode only the height/width fraction of the texture's v range is sampled;
		// a 1024x768 rect gives 0.75.
		if(mScrollMode==false)
			heightTemp=mRect.size.height/mRect.size.width;
		texCoords.position(0);
		texCoords.put(0f);
		texCoords.put(0f);//底層

	    texCoords.put(0f);
	    texCoords.put(heightTemp);//頂層
	
	    texCoords.put(1f);
	    texCoords.put(0f);//底層
	
	    texCoords.put(1f);
	    texCoords.put(heightTemp);//頂層
	    texCoords.position(0);       
	    
	   //完始化觸碰點      
	   mLastTouchPoint =CGPoint.make(Float.NaN, Float.NaN);
	   
	    // The texture has no pixels until its loader runs; the loader hands initWithImage a
	    // mutable copy of mBitmap taken at that moment.
	    mTexture = new CCTexture2D();
		mBitmap = Bitmap.createBitmap(
				(int)mRect.size.width, (int)mRect.size.height, Bitmap.Config.RGB_565);//RGB_565
		
		// Starts the canvas white; RGB_565 has no alpha.
		mBitmap.eraseColor(0xffffffff);
		mCanvas=new Canvas(mBitmap);
		
		mTexture.setLoader((GLResourceHelper.Resource res) -> {
			Bitmap tempBitmap = mBitmap.copy(mBitmap.getConfig(), true);
			((CCTexture2D) res).initWithImage(tempBitmap);
		});
	
	}
	//將觸碰的座標轉成DrawLine OpenGL的座標系
	private CGPoint convertToPaintGL(CGPoint convertTouch)
	{
		// Scales x by 1.25 and leaves y: (100, 50) becomes (125, 50).
		float ret_x=convertTouch.x;
		float ret_y=convertTouch.y;
		
		final float ratioX=1.25f;
		
		ret_x=ret_x*ratioX;
		ret_y=ret_y*1;
		
		Logger.info("ratioX:"+ratioX+",x:"+ret_x);
		
		return CGPoint.make(ret_x, ret_y);
	}
	//將觸碰的座標轉成Texture的座標系
	private CGPoint getTexturePaintPoint(CGPoint p)
	{
		// Flips y against BASICE_HEIGHT: y 100 becomes 668.
		return CGPoint.make(p.x, BASICE_HEIGHT-p.y);
	}
	
	public static CCScene scene()
	{
		// One non-scrolling canvas covering the full 1024x768 painting space.
		CCScene ccScene=CCScene.node();
		ASPaintCanvas asPaintCanvas=new ASPaintCanvas(CGRect.make(0, 0, BASICE_WIDTH, BASICE_HEIGHT), false);
		ccScene.addChild(asPaintCanvas);
		return ccScene;
	}
	
	/**
	 * Rebuilds the texture and its loader around the current mBitmap; callers must assign a new
	 * mBitmap first, as loadFromPath() does.
	 */
	private void reload() {		
		//如果已经回收了，就无法再用了
		mBitmap.prepareToDraw();
		
		mTexture = new CCTexture2D();
		mCanvas=new Canvas(mBitmap);
		
		mTexture.setLoader((GLResourceHelper.Resource res) -> {
			Bitmap tempBitmap = mBitmap.copy(mBitmap.getConfig(), true);
			((CCTexture2D) res).initWithImage(tempBitmap);
		});
		
		// Without this the framebuffer stays attached to the previous texture and new strokes miss
		// the new one.
		loadOpenglFrameBuffer();
		reloadCount++;
		Log.i("####### GameLayer ##### ", "reloadCount = %d"+reloadCount+" time = " + System.currentTimeMillis());
	}

	// 把繪圖區儲存成png圖片
	private void screenshot(String fileName) {
		// 初始化要抓取resource的大小
		ByteBuffer buf = ByteBuffer.allocateDirect((int) (BASICE_WIDTH * BASICE_HEIGHT * 4));
		// 4 bytes per pixel over 1024x768 is 3,145,728 bytes; native order lets each int of the
		// IntBuffer view hold one pixel's bytes as stored.
		buf.clear();// maks sure the position is set to 0.
		buf.order(ByteOrder.nativeOrder());

		// Alignment 1 keeps rows tightly packed, so row i starts at i * width pixels.
		CCDirector.gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		CCDirector.gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);

		// Reading between begin() and end() reads the stroke framebuffer rather than the screen.
		begin();
		CCDirector.gl.glReadPixels(0, 0, (int) BASICE_WIDTH, (int) BASICE_HEIGHT, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, buf);
		end();
		
		Logger.info("screenshot..process3 error_code:"
				+ CCDirector.gl.glGetError());
		
		// On a little-endian device each int reads as 0xAABBGGRR, while setPixels expects
		// 0xAARRGGBB, so red and blue arrive swapped; the loop below swaps them back.
		int[] source = new int[(int) BASICE_WIDTH * (int) BASICE_HEIGHT];
		IntBuffer buf2 = buf.asIntBuffer();
		buf2.get(source);
		buf.flip();
		Bitmap bmp = Bitmap.createBitmap((int) BASICE_WIDTH, (int) BASICE_HEIGHT, Bitmap.Config.RGB_565);
		// Offset (h - 1) * w with stride -w puts the last read row into bitmap row 0, reversing
		// glReadPixels' bottom-up order.
		bmp.setPixels(source, ((int) BASICE_WIDTH) * ((int) BASICE_HEIGHT)
				- ((int) BASICE_WIDTH), -((int) BASICE_WIDTH), 0, 0,
				(int) BASICE_WIDTH, (int) BASICE_HEIGHT);
		short[] shortBuffer = new short[((int) BASICE_WIDTH)
				* ((int) BASICE_HEIGHT)];
		ShortBuffer shortBuffer2 = ShortBuffer.wrap(shortBuffer);
		bmp.copyPixelsToBuffer(shortBuffer2);
		// 交換保存R與B的byte
		for (int i = 0; i < shortBuffer.length; ++i) {
			short v = shortBuffer[i];
			// Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps the 6-bit middle field:
			// 0xF800 becomes 0x001F.
			shortBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		}
		shortBuffer2.rewind();
		bmp.copyPixelsFromBuffer(shortBuffer2);
		
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			Matrix matrix = new Matrix();
			
			// This second flip cancels the setPixels one, so file rows follow glReadPixels order;
			// since strokes are drawn at BASICE_HEIGHT - y, a stroke near the top of the view
			// lands near the top of the image.
			matrix.postScale(1.f, -1.f);
			Bitmap fixedBmp = Bitmap.createBitmap(bmp, 0, 0,
					(int) BASICE_WIDTH, (int) BASICE_HEIGHT, matrix, false);

			// PNG is lossless, so quality 70 does not change the output.
			if (!fixedBmp.compress(Bitmap.CompressFormat.PNG, 70, out))
				throw new IOException("PNG encoding failed");
			out.flush();
			out.close();
			bmp.recycle();

		} catch (Exception e) {
			// Any failure, including the encoding check, leaves as a RuntimeException, which
			// saveToPath() catches.
			throw new RuntimeException(e);
		}
	}

	
	
	
	/**
	 * Sends drawing into the stroke framebuffer with a viewport the size of the texture content.
	 * Example: a 1280x752 display and 1024x768 content give ratioX 1.25 and ratioY about 0.979, so
	 * glOrthof gets x within ±0.8 and y within about ±1.021.
	 */
	public void begin(){
		GL10 gl = CCDirector.gl;
		//禁用默认GL状态
		 ccMacros.CC_DISABLE_DEFAULT_GL_STATES(gl);
		 //将当前矩阵推送到堆栈
		 gl.glPushMatrix();
		 
		 //取得Texture的Size
		 CGSize texSize=mTexture.getContentSize();
		 Logger.info("begin mTexture.getContentSize:"+texSize.width+",height:"+texSize.height);
		 //螢幕的Size
		CGSize dispSize=CCDirector.sharedDirector().displaySize();
		
		//是要從螢幕寬寬高對到OpenGL
		float ratioX=dispSize.width/texSize.width;
		float ratioY=dispSize.height/texSize.height;
		
		   //使用另一个viewport渲染
		   float left = -1.0f/ratioX;
		   float right = 1.0f/ratioX;
		   float down = -1.0f/ratioY;
		   float up= 1.0f/ratioY;
		   
		   float near = -1.0f;
		   float far=  1.0f;
		   
		   // glOrthof multiplies onto the current matrix, which the glPushMatrix above lets end()
		   // restore.
		   gl.glOrthof(left, right, down, up,near,far);
		
		   //设置viewport
		   gl.glViewport(0, 0, (int) texSize.width, (int) texSize.height);
		   
		   // The binding saved here is what end() restores.
		   gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFBO_, 0);
		   ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbo_[0]);
		   
	   //重新打开GL設定
	   ccMacros.CC_ENABLE_DEFAULT_GL_STATES(CCDirector.gl);
	
	}
	
	
	/**
	 * Fills a circle from segs + 1 rim points, the last repeating the first at a + 2π, as a
	 * triangle fan in the current glColor. Example with segs 20: 44 floats hold 21 rim points plus
	 * the center; without drawLineToCenter 21 vertices are drawn and the center is left out, with
	 * it all 22.
	 */
	public void ccDrawCircle(GL10 gl,CGPoint center, float radius, float a, int segs, boolean drawLineToCenter)
	 {
		 FloatBuffer vertexBuffer = getVertices((segs + 2) * 2);
		 int additionalSegment = 1;
		 final float anglestep = (float) (Math.PI * 2) / segs;
		 if (drawLineToCenter){
	    	additionalSegment++;
		}

	 for (int i = 0; i <= segs; i++){
	     final float angle = i * anglestep + a;
	     final float x = (float) ((radius * Math.cos(angle)) + center.x);
	     final float y = (float) ((radius * Math.sin(angle)) + center.y);
	     vertexBuffer.put(x);
	     vertexBuffer.put(y);
	 }
	
	 // Add center of circle
	 vertexBuffer.put(center.x);
	 vertexBuffer.put(center.y);
	 
	 vertexBuffer.position(0);
	
	 // Texturing and the color array are off so the flat glColor4f color is used, and switched
	 // back on below for later textured drawing.
	 gl.glDisable(GL10.GL_TEXTURE_2D);
	 
	 gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	 gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	
	 gl.glEnable(GL10.GL_POINT_SMOOTH);
	
	 gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
	 gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, segs + additionalSegment);
	
	 gl.glDisable(GL10.GL_POINT_SMOOTH);
	 
	 gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
	 gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	 gl.glEnable(GL10.GL_TEXTURE_2D);
	 ((Buffer) vertexBuffer).clear();
	}
	 
	//begin -> ccDrawCircle -> end
	public void end()
	{
			// Undoes begin() in reverse: restores the saved framebuffer, pops the matrix, resets
			// the viewport to the display size and re-enables all four color channels, which also
			// drops the alpha mask clear() sets.
			GL10 gl=CCDirector.gl;
			//重设帧缓冲为之前的值
			((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO_[0]);
			//从堆栈取矩阵
			gl.glPopMatrix();
			
			//设定回原本尺寸
			CGSize dispSize=CCDirector.sharedDirector().displaySize();
			gl.glViewport(0, 0, (int)dispSize.width, (int)dispSize.height);
			
			// recovery the color mask
			gl.glColorMask(true, true, true, true);
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		mLastTouchPoint= convertToPaintGL(getTexturePaintPoint(convertTouchToNodeSpace(event)));		
		// Event point goes through director GL coordinates and the parent's node space, then y is
		// flipped against BASICE_HEIGHT; parent point (100, 200) stamps at (100, 568).
		mLastTouchPoint=CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		mLastTouchPoint=this.getParent().convertToNodeSpace(mLastTouchPoint);        
		mLastTouchPoint= CGPoint.make(mLastTouchPoint.x, BASICE_HEIGHT-mLastTouchPoint.y);
				
		//***center画点不会补点
		
		begin();
		GL10 gl = CCDirector.gl;
		gl.glColor4f(paintColor[0], paintColor[1], paintColor[2], paintColor[3]);
	    ccDrawCircle(CCDirector.gl, mLastTouchPoint, strokeWidth, 0, 20, false);
	    
	    end(); 
	    
		return true;
		}
		@Override
		public boolean ccTouchesMoved(MotionEvent event) {
			touchesMoveCount++;
			CGPoint startPoint=mLastTouchPoint;//起點
			
			// Same conversion as ccTouchesBegan, so start and end share one space.
			CGPoint endPoint=CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
			endPoint=this.getParent().convertToNodeSpace(endPoint);
			endPoint=CGPoint.make(endPoint.x, BASICE_HEIGHT-endPoint.y);
			begin();
			
			GL10 gl = CCDirector.gl;
			
			gl.glColor4f(paintColor[0], paintColor[1], paintColor[2], paintColor[3]);
			//*********circle*********
			//計算點靠緊密
			float mayDistance=CGPoint.ccpDistance(startPoint, endPoint);
			// Stamps int(distance) circles one unit apart from start toward, but not onto, the
			// end, moving mLastTouchPoint with them. Example: start (0,0), end (3.5,0) stamps at x
			// 0, 1 and 2 and leaves (2,0) as the next start. A move of 1 or less draws nothing and
			// keeps the old start, so short moves add up.
			if(mayDistance>1){
				int step=(int)mayDistance;
				for(int i=0;i<step;++i){
					// 每一步都從起點往終點內插
					float cx=(endPoint.x-startPoint.x)*((float)i/mayDistance)+startPoint.x;
					float cy=(endPoint.y-startPoint.y)*((float)i/mayDistance)+startPoint.y;
					mLastTouchPoint=CGPoint.ccp(cx, cy);
					ccDrawCircle(CCDirector.gl,mLastTouchPoint, strokeWidth, 0, 20, false);
				}
			}
			   	    		    
			//*********************
		    end();
		    return true;
		}

	//清空內容
	public void clear() {
		// Wipes the framebuffer texture with the current clear color, then swaps the loader for a
		// blank white rect-sized bitmap and reattaches; mBitmap keeps its pixels.
		if (mBitmap != null) {
						
			begin();
			CCDirector.gl.glClear(GL10.GL_COLOR_BUFFER_BIT	| GL10.GL_DEPTH_BUFFER_BIT);
			CCDirector.gl.glColorMask(true, true, true, false);
			end();
			
			mTexture.setLoader((GLResourceHelper.Resource res) -> {
				Bitmap tempBitmap = Bitmap.createBitmap((int)mRect.size.width, (int)mRect.size.height,Bitmap.Config.RGB_565);
				tempBitmap.eraseColor(0xffffffff);
				((CCTexture2D) res).initWithImage((tempBitmap));
			});
			loadOpenglFrameBuffer();		
		}
	}
		
	/**
	 * Draws the stroke texture as the strip set up in the constructor; it does not enable the
	 * vertex or texture-coordinate arrays itself and relies on them already being on.
	 */
	@Override
	public void draw(GL10 gl) {		

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.name());
			
		// tell gl where our vertices are loaded
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexes);
		
		// and texcoords
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	/**
	 * Direct, native-order buffer of size floats at position 0, as glVertexPointer needs;
	 * ccDrawCircle allocates one per call.
	 */
	public FloatBuffer getVertices(int size)
	{
		    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * size);
		    byteBuffer.order(ByteOrder.nativeOrder());
		    FloatBuffer buffer = byteBuffer.asFloatBuffer();
		    buffer.rewind();
		    return buffer;
		}
	/**
	 * Reattaches the texture each time the layer enters.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		
		loadOpenglFrameBuffer();		
	}
	public void update(float dt) {
	}
	
	/**
	 * Reports the outcome by toast; a failed save is caught here and never reaches the caller.
	 */
	public void saveToPath(String path){
		try {
			Logger.debug("save path:"+path);
	        screenshot(path);
	        AppSession.getInstance().getLogin().showToast("儲存成功");
	    } catch (Exception e) {
	       e.printStackTrace();
	       AppSession.getInstance().getLogin().showToast("儲存失敗");	       
	    }
	}
	
	/**
	 * Returns silently when the file is missing or undecodable; otherwise frees the old bitmap,
	 * keeps a mutable copy of the decoded one, whose config may differ from RGB_565, and rebuilds
	 * the texture through reload().
	 */
	public void loadFromPath(String path){
		if(new File(path).exists()==false)
			return;
		Bitmap bitmap=BitmapFactory.decodeFile(path);
		if(bitmap==null)
			return;
		if(mBitmap!=null){//清空
			mBitmap.recycle();		
			mBitmap=null;	
		}
		
		mBitmap=bitmap.copy(bitmap.getConfig(), true);
		bitmap.recycle();
		reload();
		return;
	}
	//绑定FBO
	void loadOpenglFrameBuffer(){
		// Attaches mTexture as color attachment 0 of fbo_[0], then restores the prior binding. On
		// an incomplete status it logs, restores the prior binding and returns.
		GL11ExtensionPack gl = (GL11ExtensionPack) CCDirector.gl;
		//产生一个FBO
		gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, oldFBO_, 0);				
		// Generated only while 0, so repeated calls reuse one framebuffer and only swap its
		// attachment.
		if(fbo_[0]==0)
			gl.glGenFramebuffersOES(1, fbo_, 0);
		gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, fbo_[0]);
		
		gl.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES,
                GL10.GL_TEXTURE_2D, mTexture.name(), 0);
		
		final int status = gl.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
		
		if(status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES){
			ccMacros.CCLOG("Render Texture", "Could not attach texture to framebuffer");
			gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO_[0]);
			return;
		}
		 
		gl.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, oldFBO_[0]);
	}
	
	/**
	 * r, g and b are taken on 0..255 and scaled, while a passes through: setColor(255, 128, 0, 1)
	 * gives (1, about 0.502, 0, 1).
	 */
	public void setColor(float r, float g, float b, float a)
	{
		paintColor[0]=r/255f;
		paintColor[1]=g/255f;
		paintColor[2]=b/255f;
		paintColor[3]=a;//0~1
		Logger.debug("r:"+r+",g:"+g+",b:"+b);
	}
	
	/**
	 * Affects only circles drawn afterwards.
	 */
	public void setStrokeWidth(float width)
	{
		strokeWidth=width;
	}
	/**
	 * Reads from whatever framebuffer is bound, without begin(), a 220,95 840x620 box defined for
	 * 1280x752 and scaled to the display. Example: a 2560x1504 display reads 1680x1240 pixels from
	 * (440, 190).
	 */
	public Bitmap getScreenshot(){
		CGSize dispSize=CCDirector.sharedDirector().displaySize();//1280x752
		//where is the left corner(默认坐标0,0在左下方，往X,Y往右走则增加)
		float scalw=dispSize.width/1280f;
		float scalh=dispSize.height/752f;
		int x1=(int)(220*scalw);
		int y1=(int)(95*scalh);
		int w=(int)(840*scalw);
		int h=(int)(620*scalh);
		
		ByteBuffer buf = ByteBuffer.allocateDirect(w*h*4);
		buf.clear();// maks sure the position is set to 0.
		buf.order(ByteOrder.nativeOrder());

		CCDirector.gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		CCDirector.gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);
		
		CCDirector.gl.glReadPixels(x1, y1, w, h, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, buf);
		Logger.info("error="+CCDirector.gl.glGetError());
		int[] source = new int[w*h];
		IntBuffer buf2 = buf.asIntBuffer();
		buf2.get(source);
		buf.flip();
		Bitmap bmp = Bitmap.createBitmap(w, h,
				Bitmap.Config.RGB_565);
		// Only this flip is applied, so the result is upright in screen order, unlike
		// getPaintBitmap().
		bmp.setPixels(source, (w*h)-w, -w, 0, 0,
				w, h);
		short[] shortBuffer = new short[w*h];
		ShortBuffer shortBuffer2 = ShortBuffer.wrap(shortBuffer);
		bmp.copyPixelsToBuffer(shortBuffer2);
		// 交換保存R與B的byte
		for (int i = 0; i < shortBuffer.length; ++i) {
			short v = shortBuffer[i];
			shortBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		}
		shortBuffer2.rewind();
		bmp.copyPixelsFromBuffer(shortBuffer2);
		return bmp;
		
		
	}
	/**
	 * Same readback and conversions as screenshot(), returned instead of written; the caller owns
	 * the result and the intermediate bitmap is recycled.
	 */
	public Bitmap getPaintBitmap(){
				
		// 初始化要抓取resource的大小
		ByteBuffer buf = ByteBuffer.allocateDirect((int) (BASICE_WIDTH * BASICE_HEIGHT * 4));
		buf.clear();// maks sure the position is set to 0.
		buf.order(ByteOrder.nativeOrder());

		CCDirector.gl.glPixelStorei(GL10.GL_UNPACK_ALIGNMENT, 1);
		CCDirector.gl.glPixelStorei(GL10.GL_PACK_ALIGNMENT, 1);

		begin();
		CCDirector.gl.glReadPixels(0, 0, (int) BASICE_WIDTH, (int) BASICE_HEIGHT, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, buf);
		end();		
		
		int[] source = new int[(int) BASICE_WIDTH * (int) BASICE_HEIGHT];

		IntBuffer buf2 = buf.asIntBuffer();
		buf2.get(source);
		buf.flip();

		Bitmap bmp = Bitmap.createBitmap((int) BASICE_WIDTH, (int) BASICE_HEIGHT, Bitmap.Config.RGB_565);
		
		bmp.setPixels(source, ((int)BASICE_WIDTH) * ((int)BASICE_HEIGHT)
				- ((int)BASICE_WIDTH), -((int)BASICE_WIDTH), 0, 0,
				(int) BASICE_WIDTH, (int) BASICE_HEIGHT);
		
		short[] shortBuffer = new short[((int)BASICE_WIDTH)
				* ((int)BASICE_HEIGHT)];
		ShortBuffer shortBuffer2 = ShortBuffer.wrap(shortBuffer);
		bmp.copyPixelsToBuffer(shortBuffer2);
		// 交換保存R與B的byte
		for (int i = 0; i < shortBuffer.length; ++i) {
			short v = shortBuffer[i];
			shortBuffer[i] = (short) (((v & 0x1f) << 11) | (v & 0x7e0) | ((v & 0xf800) >> 11));
		}
		shortBuffer2.rewind();
		bmp.copyPixelsFromBuffer(shortBuffer2);
				
		Matrix matrix = new Matrix();
		matrix.postScale(1.f, -1.f);
		Bitmap resultBmp = Bitmap.createBitmap(bmp, 0, 0,
				(int) BASICE_WIDTH, (int) BASICE_HEIGHT, matrix, false);
		bmp.recycle();
		
		return resultBmp;		
	}
}
