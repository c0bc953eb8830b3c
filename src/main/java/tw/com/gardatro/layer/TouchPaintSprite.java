/*
 * A sprite that records finger strokes and draws each recorded point as a filled circle in its
 * stroke's colour and width, under the sprite's own texture. A touch-down starts a new stroke
 * holding a copy of the current pen colour and width. Moves add points about one unit apart, and a
 * touch-up drops a stroke that never moved. The touch handlers and clear lock on this instance
 * while they change the stroke list. Strokes are stored as XML per page in a "maglines" folder
 * under the book directory. setTouchEnabled registers the sprite with the touch dispatcher, and
 * onExit unregisters it.
 */
package tw.com.gardatro.layer;

import android.util.Xml;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

import q1.XmlNodes;
import r6.StoryFileStore;
import v7.Page;
import y5.XmlFactories;

public class TouchPaintSprite extends CCSprite implements CCTouchDelegateProtocol{
	/**
	 * Pen colour in the 0..1 range, since setColor divides by 255; only strokes begun after a
	 * change pick it up.
	 */
	float fColorR = 1.0f;
	float fColorG = 1.0f;
	float fColorB = 1.0f;
	float fColorA = 1.0f;
	/**
	 * Pen width, drawn as the radius of each point's circle.
	 */
	float fWidth = 10f;
	
	/**
	 * Kept in step by setTouchEnabled so onExit removes the delegate only when it was added.
	 */
	boolean bTouchEnabled = false;
	/**
	 * Strokes in drawing order; the last one is the stroke the current touch extends.
	 */
	List<StrokeLine> lines = new ArrayList<StrokeLine>();
	
	/**
	 * mBeganPoint is the last point added, in node space; it is null before any touch and after
	 * clear.
	 */
	private CGPoint mBeganPoint, mEndPoint;

	private final class StrokeLine {
		public float lineWidth;
		public float colorR, colorG, colorB, colorA;
		/**
		 * Raw list of CGPoint; readers cast each element.
		 */
		public ArrayList points = new ArrayList();
		
		StrokeLine()
		{
			lineWidth = 10;
			colorR = 1.0f;
			colorG = 1.0f;
			colorB = 1.0f;
			colorA = 1.0f;
		}
	}
	
	private StrokeLine newLine()
	{
		StrokeLine line = new StrokeLine();
		line.colorR = this.fColorR;
		line.colorG = this.fColorG;
		line.colorB = this.fColorB;
		line.colorA = this.fColorA;
		
		line.lineWidth = this.fWidth;
		
		lines.add(line);
		return line;
	}
	
    public TouchPaintSprite(String spriteFrameName) {
        super(spriteFrameName);
    }
    
    /**
     * Fills a circle as a triangle fan. Rim points run from angle a for i = 0..segments, so the
     * last point closes the circle, and the centre follows. For segments = 20, 21 rim points and
     * the centre use 42 of the 44 buffered floats. With drawLineToCenter false, only the 21 rim
     * points are drawn, which still fills the disc. The colour comes from the caller's glColor4f.
     */
    public void ccDrawCircle(GL10 gl, CGPoint center, float radius, float a, int segments, boolean drawLineToCenter)
    {
        int additionalSegment = 1;
        if (drawLineToCenter)
            additionalSegment++;

        float coef = (float) (2.0f * (float) Math.PI / segments);

    	FloatBuffer mVerticesBuffer = getVertices((segments + 2) * 2);
        
        for (int i = 0; i <= segments; i++)
        {
            double rads = i * coef + a;
            float j = (float) (radius * Math.cos(rads) + center.x);
            float k = (float) (radius * Math.sin(rads) + center.y);

            mVerticesBuffer.put(j);
            mVerticesBuffer.put(k);
            
        }

        mVerticesBuffer.put(center.x);
        mVerticesBuffer.put(center.y);

        mVerticesBuffer.position(0);

        // Texturing and per-vertex colour are off so the fan takes the flat current colour; they
        // are turned back on afterwards for the sprite drawing that follows.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

        gl.glEnable(GL10.GL_POINT_SMOOTH);
        
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVerticesBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, segments+additionalSegment);
        
        gl.glDisable(GL10.GL_POINT_SMOOTH);
        
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
		mVerticesBuffer.clear();
    }

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		synchronized(this)
		{
		    // Node-space coordinates keep strokes relative to this sprite, and they are what gets
		    // saved.
		    this.mBeganPoint = convertTouchToNodeSpace(event);

		    StrokeLine line = newLine();
		    line.points.add(CGPoint.ccp( this.mBeganPoint.x, this.mBeganPoint.y));
		    
		    return true;
		}
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event)
	{
		synchronized(this)
		{
		    this.mEndPoint = convertTouchToNodeSpace(event);
		    
		    if (this.mBeganPoint != null)
		    {
		    	try
		    	{
				    StrokeLine line = (StrokeLine)lines.get(lines.size() - 1);
				    
				    // fill the gap between the two touch points with intermediate points
				    float path_len = CGPoint.ccpDistance(this.mBeganPoint, this.mEndPoint);
				    // A gap of one unit or less adds only the end point.
				    if (path_len > 1)
				    {
				    	CGPoint start = this.mBeganPoint;
				    	for (int i=0 ; i<(int)path_len ; i++)
				    	{
				        	this.mBeganPoint = CGPoint.ccp(
				    	        start.x + ((mEndPoint.x - start.x) * (i / path_len)),
				    	        start.y + ((mEndPoint.y - start.y) * (i / path_len))
				    	    );
				        	
				        	line.points.add(this.mBeganPoint);
				    	}
				    }
				    
				    line.points.add(CGPoint.ccp(this.mEndPoint.x, this.mEndPoint.y));
		    	}
		    	catch(ArrayIndexOutOfBoundsException ex)
		    	{
		    		ex.printStackTrace();
		    	}
		    }
		    
		    // The end point becomes the start of the next segment, even when no stroke was
		    // extended.
		    this.mBeganPoint = this.mEndPoint;
		    return true;
		}
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		synchronized(this)
		{
			if (this.lines.size() > 0)
			{
				StrokeLine last_line = this.lines.get(this.lines.size() - 1); 
				// A single point means the touch never moved, so a plain tap leaves no dot.
				if (last_line.points.size() == 1)
				{
					this.lines.remove(this.lines.size() - 1); 
				}
			}
		}
	    return true;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		// Drops the stroke the cancelled touch began and reports the event as unhandled.
		this.lines.remove(this.lines.size() - 1);
	    return false;
	}

	public void clear()
	{
		synchronized(this)
		{
			this.lines.clear();
			// With no start point, a later move without a touch-down does not join onto the old
			// position.
			this.mBeganPoint = null;
			this.mEndPoint = null;
		}
	}
	
	@Override
	public void draw(GL10 gl)
	{
		// Each point is a 20-segment circle of radius lineWidth, drawn before super.draw so the
		// strokes sit under the sprite texture.
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		
		for (StrokeLine line : lines)
		{			
			for (int i=0 ; i<line.points.size() ; i++)
			{
				gl.glColor4f(line.colorR, line.colorG, line.colorB, line.colorA);
				CGPoint point = (CGPoint)line.points.get(i);
		    	ccDrawCircle(CCDirector.gl, point, line.lineWidth, 0, 20, false);
			}
	    }
		super.draw(gl);
	}
	
	public FloatBuffer getVertices(int size)
	{
	    // OpenGL needs a direct, native-order buffer; each float takes 4 bytes.
	    ByteBuffer vbb = ByteBuffer.allocateDirect(size*4);
	    vbb.order(ByteOrder.nativeOrder());
	    FloatBuffer mVerticesBuffer = vbb.asFloatBuffer();
		mVerticesBuffer.rewind();
		return mVerticesBuffer;
	}
	
	public void loadLines(Page page)
	{
        // Reads the file named after the page in the book's "maglines" folder.
        File line_path = new File(page.getBook().getDirectory(), "maglines");
        File fil_line = new File(line_path, page.getFileName());
        loadLinesFromPath(fil_line.getAbsolutePath());
	}

	/**
	 * Clears first, so a missing file gives an empty canvas. A parse or number error stops loading
	 * but keeps the strokes already read. A stroke is added only after all its points parse.
	 */
	public void loadLinesFromPath(String path)
	{
		// clear the lines
		this.lines.clear();
		
		File f = new File(path);
		if (!f.exists())
			return;
		
		String xml = "";
		try {
			xml = StoryFileStore.readFile(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Parse XML
		DocumentBuilderFactory dbf = XmlFactories.newDocumentBuilderFactory();
		DocumentBuilder docBuilder;
		try {
			
			docBuilder = dbf.newDocumentBuilder();
    		InputStream is = new ByteArrayInputStream(xml.getBytes());
			Document doc = docBuilder.parse(is);
			
			// Expects a root <lines> holding <line> elements with colour (0..1) and lineWidth
			// attributes, each holding <point x y> children, as saveLinesToPath writes.
			Node nodes = XmlNodes.findChild(doc, "lines");
			List<Node> lineNodes = XmlNodes.getChildren(nodes, "line");
			
			for(Node lineNode : lineNodes)
			{
				StrokeLine line = new StrokeLine();
				line.colorR = Float.parseFloat(XmlNodes.getAttribute(lineNode, "colorR"));
				line.colorG = Float.parseFloat(XmlNodes.getAttribute(lineNode, "colorG"));
				line.colorB = Float.parseFloat(XmlNodes.getAttribute(lineNode, "colorB"));
				line.colorA = Float.parseFloat(XmlNodes.getAttribute(lineNode, "colorA"));
				line.lineWidth = Float.parseFloat(XmlNodes.getAttribute(lineNode, "lineWidth"));
				
				List<Node> pointNodes = XmlNodes.getChildren(lineNode, "point");
				for(Node pointNode : pointNodes)
				{
					CGPoint cgp = CGPoint.ccp(
							Float.parseFloat(XmlNodes.getAttribute(pointNode, "x")),
							Float.parseFloat(XmlNodes.getAttribute(pointNode, "y"))
					);

					line.points.add(cgp);
				}
				
				this.lines.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onExit() {
        if(bTouchEnabled)
        {
			CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        super.onExit();
	}
	
	public void saveLines(Page page)
	{
        File line_path = new File(page.getBook().getDirectory(), "maglines");
        // mkdir makes only the last folder, so the book directory must already exist.
        line_path.mkdir();
        
        File fil_line = new File(line_path, page.getFileName());
        saveLinesToPath(fil_line.getAbsolutePath());
	}
	
	/**
	 * Floats are written with string concatenation and read back with Float.parseFloat.
	 */
	public void saveLinesToPath(String path)
	{
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "lines");
			
			for(StrokeLine line : this.lines)
			{
				serializer.startTag("", "line");
					
					serializer.attribute("", "colorR", line.colorR + "");
					serializer.attribute("", "colorG", line.colorG + "");
					serializer.attribute("", "colorB", line.colorB + "");
					serializer.attribute("", "colorA", line.colorA + "");
					serializer.attribute("", "lineWidth", line.lineWidth + "");
				
					for(Object pointObj : line.points)
					{
						CGPoint point = (CGPoint)pointObj;
						serializer.startTag("", "point");
							
							serializer.attribute("", "x", point.x + "");
							serializer.attribute("", "y", point.y + "");
							
						serializer.endTag("", "point");
					}
				
				serializer.endTag("", "line");
			}

			serializer.endTag("", "lines");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String xml = writer.toString();
		File f = new File(path);
		try {
			StoryFileStore.writeFile(f, xml);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes 0..255 components; 255, 128, 0, 255 becomes 1.0, about 0.502, 0 and 1.0.
	 */
	public void setColor(float R, float G, float B, float A)
	{
		this.fColorR = R/255;
		this.fColorG = G/255;
		this.fColorB = B/255;
		this.fColorA = A/255;
	}
	
	public void setLineWidth(float w)
	{
		this.fWidth = w;
	}	
	
    public void setTouchEnabled(boolean enabled)
    {
        // Returning on an unchanged value keeps the delegate from being added or removed twice.
        if( enabled == bTouchEnabled )
            return;
        if (enabled)
            CCTouchDispatcher.sharedDispatcher().addDelegate(this, 0);
        else
            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        bTouchEnabled = enabled;
    }
}
