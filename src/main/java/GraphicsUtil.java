/*
 * Static helpers for a MIDP canvas that draw text with either the platform font or one of up to
 * four bitmap fonts, and that also load images, read JAR resources and keep one blob per record
 * store. loadFontSet fills one slot of the parallel per-font arrays from an image and a matching
 * .dat text file. setFontIndex selects a slot, and updateFontMode turns bitmap drawing on only
 * when that slot's image and map are present. Centering and resource opening both go through the
 * stored canvas, so setCanvas must run before any centered draw or resource read. All of this
 * state is static and shared by every caller.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GraphicsUtil
{
    /**
     * Supplies the screen size for centering and the class used to look up resources; null until
     * setCanvas is called.
     */
    private static Canvas canvas = null;
    
    private final static int LEFT = Graphics.LEFT;
    private final static int HCENTER = Graphics.HCENTER;
    private final static int VCENTER = Graphics.VCENTER;
    /**
     * A flag bit that sits beside the anchor bits; on its own it does not trigger any
     * repositioning, and with the system font it adds a shadow.
     */
    private final static int OPTION_MASK = 0x80; //Shadow
    
	private final static byte MAX_FONT = 4;
	
    /**
     * Slot used by every per-font array below; starts at 0 and changes through setFontIndex or
     * loadFontSet.
     */
    private static byte fontIndex; 
    private static Image[] fontImages = new Image[MAX_FONT];
    /**
     * Each map sends a Character to an Integer that packs the glyph width in bits 24-31, the atlas
     * x in bits 12-23 and the atlas y in bits 0-11.
     */
    private static Hashtable[] charMaps = new Hashtable[MAX_FONT];
    /**
     * These per-slot pixel metrics come from the first six lines of the .dat file, in the order
     * they are declared here.
     */
    private static byte[] cellHeights = new byte[MAX_FONT];
    private static byte[] leftSpacing = new byte[MAX_FONT]; 
    private static byte[] rightSpacing = new byte[MAX_FONT];
    private static byte[] topOffset = new byte[MAX_FONT];
    private static byte[] bottomSpacing = new byte[MAX_FONT];
    private static byte[] missingWidth = new byte[MAX_FONT];
    /**
     * When set for a slot, drawGlyph fills the glyph cell with the current color before drawing
     * the glyph over it.
     */
    private static boolean[] shadowFlags= new boolean[MAX_FONT];

	private static boolean bitmapFontActive; //whether a bitmap font is in use 
	
    /**
     * Used only for system-font text; drawString draws the shadow one pixel up and left of the
     * text.
     */
    private static int shadowColor = 0x606060;

	//length of the resource to read, -1 if unknown
	private static int resourceLength;

	public static void setCanvas(Canvas canvas_)
	{
		canvas = canvas_;
	}

	public static void setDrawColor(Graphics g,int color)
	{
		g.setColor(color);
		g.getColor();
	}

	public static void setColorBlack(Graphics g, int color, int r, int gg)
	{
		g.setColor
							(
								0,  //黑色
								0,
								0
						   );
		g.getColor();
	}	

	public static Font createFont(int face, int style, int size){
		return Font.getFont(face, style, size);
	}

	public static void setFont(Graphics g, Font f){
		g.setFont(f);
	}

	public static Font getFont(Graphics g){
		return g.getFont();
	}

	/**
	 * For a bitmap font the height is the cell plus the top and bottom spacing, e.g. 12+1+2 = 15,
	 * and f is not consulted; drawString uses the same sum for vertical centering.
	 */
	public static int getFontHeight(Font f){
	    if (bitmapFontActive) {
	        return cellHeights[fontIndex]+topOffset[fontIndex]+bottomSpacing[fontIndex];
	    }
	    
	    return f.getHeight();
	}

	/**
	 * Unlike MIDP anchors, HCENTER alone centers on the screen, while HCENTER|LEFT treats x as the
	 * center point. The text is then always drawn top-left. Example: on a 240-wide canvas a
	 * 60-pixel string gets x = 120 - 30 = 90.
	 */
	public static void drawString(Graphics g, String str, int x, int y, int anchor){
		int width;
		
		// An anchor of 0, or of OPTION_MASK alone, means x and y are already the top-left corner.
		if ((anchor != 0) && (anchor != OPTION_MASK)) {//计算文本的绘制定位
			if ((anchor & HCENTER) != 0) {//指定了水平居中
			    // If LEFT is set too, the caller's x is kept as the center point instead of being
			    // replaced by the screen middle.
			    if ((anchor & (HCENTER|LEFT)) == HCENTER) {//水平中心对齐
	                x = canvas.getWidth()/2;
	            }
			    
	            if (bitmapFontActive) {
	                // Passing a null Graphics makes drawText only measure the string.
	                width = drawText(null, str, 0, 0);
	            } else {
	                width = g.getFont().stringWidth(str);
	            }

	            //水平中心对齐要减去字符串总长度的一半
	            x -= width/2;
			}

			if ((anchor & VCENTER) != 0) {//指定了垂直居中
                // Same rule vertically: with LEFT also set, the given y is kept as the center
                // line.
                if ((anchor & (VCENTER|LEFT)) == VCENTER) {//垂直中心对齐
                    y = canvas.getHeight()/2;
                }
            
                if (bitmapFontActive) {
                    // Here width holds the line height, using the same sum as getFontHeight.
                    width = cellHeights[fontIndex]+topOffset[fontIndex]+bottomSpacing[fontIndex];
                } else {
                    width = g.getFont().getHeight();                    
                }

                //垂直中心对齐减去字符串高度的一半
                y -= width/2;
			}
		}		
		
		//绘制文字阴影
		int oldColor;
		// Only the system font gets this shadow; bitmap fonts take their shadow from shadowFlags
		// inside drawGlyph.
		if ((!bitmapFontActive) && ((anchor&OPTION_MASK) !=0 )) {    
            oldColor = g.getColor();
            g.setColor(shadowColor);
            // The shadow is drawn first so the main text, drawn afterwards, covers it.
            g.drawString(str, x-1, y-1, 0);
            g.setColor(oldColor);
		}
		
		if (bitmapFontActive) {
		    drawText(g, str, x, y);
		    return;
		}
		
		g.drawString(str, x, y, 0);
	}

	/**
	 * The anchor is ignored; the bitmap path also requires a non-null g, otherwise the platform
	 * drawChar is called.
	 */
	public static void drawChar(Graphics g, char chr, int x, int y, int anchor){
	    if (bitmapFontActive && (g != null)) {
	        drawGlyph(g, chr, x, y);
	        return;
	    }
		g.drawChar(chr, x, y, 0);
	}

	/**
	 * A bitmap width includes the slot's left and right spacing, and a character missing from the
	 * map reports missingWidth.
	 */
	public static int charWidth(Font f, char chr){
	    if (bitmapFontActive) {
	        return drawGlyph(null, chr, 0, 0);
	    }
	    
		return f.charWidth(chr);
	}

	public static int stringWidth(Font f, String str){
	    if (bitmapFontActive) {
	        return drawText(null, str, 0, 0);
	    }

	    return f.stringWidth(str);
	}

	/**
	 * Applies the same centering rules as drawString, using the image size. Example: a 100-pixel
	 * image on a 240-wide canvas gets x = 70. Returns false without drawing if either argument is
	 * null.
	 */
	public static boolean drawImage(Graphics g, Image img, int x, int y, int anchor){
		if ((img == null) || (g == null)) {
			return false;
		}

		if (anchor != 0 && anchor != OPTION_MASK) {
			if ((anchor & HCENTER) != 0) {
			    if ((anchor & (HCENTER|LEFT)) == HCENTER) {
			        x = canvas.getWidth()/2;
			    }
			    
			    x -= img.getWidth()/2;
			}

			if ((anchor & VCENTER) != 0) {
			    if ((anchor & (VCENTER|LEFT)) == VCENTER) {
			        y = canvas.getHeight()/2;
			    }
			    
			    y -= img.getHeight()/2;
			}
		}

		g.drawImage(img, x, y, 0);

		return true;
	}

	// Notes  : x, y, w, h
	public static void drawRect(Graphics g, int x, int y, int w, int h){
		// MIDP drawRect covers width+1 by height+1 pixels, so subtracting 1 makes the outline
		// exactly w by h.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void fillRect(Graphics g, int x, int y, int width, int height){
		g.fillRect(x, y, width, height);
	}

	public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int arcWidth, int arcHeight){
		g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
	}

	/**
	 * Keeps a single blob as the store's first record, overwriting it on later saves; null data
	 * does nothing, and any failure is swallowed silently.
	 */
	public static void saveRecord(String name, byte[] data){
		if (data == null)
			return;
		RecordStore rs = null;
		/* replace the previous record in place, or create the first one */
		try {
			rs = RecordStore.openRecordStore(name, true);
			// Record IDs start at 1, so the first record added to a store is record 1.
			if (rs.getNumRecords() != 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
		} catch (Exception e) {
		}

		// Closing happens in its own try so the store is still closed after a failed write.
		try {
			if (null != rs) 
				rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the store is empty or on any error; opening with create set leaves an
	 * empty store behind if none existed.
	 */
	public static byte[] loadRecord(String name){
		byte[] data = null;	
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() != 0)
				data = rs.getRecord(1);
		} catch (Exception e){

		}

		try {
			if (null != rs) 
				rs.closeRecordStore();
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * Picks the inset and last argument from the screen size. Example: 176x208 has both sides
	 * above 120 but not both above 230, so it gets an 8-pixel inset and 0. Screens of 100 or less
	 * on either side start at 0,0.
	 */
	public static void drawFrame(FrameDrawer drawer, int width, int height){
		if (height > 100 && width > 100){
			if (height > 120 && width > 120){
				if (height > 230 && width > 230){
					drawer.fillFrame(8, 8, width-8, height-8, 16);
				}else {
					drawer.fillFrame(8, 8, width-8, height-8, 0);
				}
			}else{   
				drawer.fillFrame(8, 8, width-8, height-8, 8);
			}		
		} else {
	    drawer.fillFrame(0, 0, width-8, height-1, 8);
		}      
	}

	/**
	 * Returns the resource's bytes, or null if it cannot be opened or an error interrupts the
	 * unbounded read.
	 */
	public static byte[] readResource(String resname){
	    String sizeName = null;

	    InputStream openStream = openResource(resname);
		if(null == openStream){
			return null;
		}

		byte[] buffer = null;  
		try{
	        // A positive length reads exactly that many bytes and maps each value 0-255 into the
	        // signed range, so 200 becomes -56.
	        if(resourceLength > 0){
	            int read, i;
	            buffer = new byte[resourceLength];
	            //逐字节读取并转换为有符号byte
	            for (i=0; i<resourceLength; i++) {
	                read = openStream.read();
	                if (read < 128) {
	                    buffer[i] = (byte)read;
	                } else {
	                    buffer[i] = (byte)(-(256-read));
	                }
	            }
	        }else
	        {
				//以下处理不定长读取
	            ByteArrayOutputStream bos=null;
	            try
	              {
	                bos = new ByteArrayOutputStream();
	        		int b;
	        		// read returns -1 at end of stream, which stops the copy.
	        		while((b=openStream.read())>=0)
	        		    bos.write(b);

	        	buffer = bos.toByteArray();
	              }
	            catch (Exception e)
	              {
	            }finally
	              {
	                try
	                  {
	                    if (bos != null)
	                        bos.close();
	                }catch(Exception e){
	                      
	                  }
	              }
		}
	        
		}catch(Exception e){
		}finally{      
		    try {
				if (null != openStream)
					openStream.close();
		    }catch(Exception e) {
	    }
	    
		}
	    openStream = null;
	    // Requests a collection once the stream and its buffers are released.
	    System.gc();
	    return buffer;
	}

	//返回true表示对应资源可以使用，false表示不可用
	public static boolean hasResource(String resname) {
	    boolean hasResource;
        InputStream openStream = openResource(resname);
        hasResource = (null != openStream);
        
    	try {
    		if (null != openStream){
    			openStream.close();
    		}
    	} catch(Exception e) {
    }
    	
        return hasResource;
    }
	
    //返回资源的输入流，不可用时返回null
    public static InputStream openResource(String resName) {
        InputStream openStream = null;
        boolean hasResName = false;
        
        // A leading slash makes Class.getResourceAsStream resolve from the JAR root rather than
        // from the class's package; an empty name is left as is.
        hasResName = resName.length()>0 && resName.charAt(0) == '/';
    
        if (resName.length() > 0 && !hasResName){
		    resName = "/" + resName;
		}
		try{
			// If setCanvas has not run, canvas is null, and the resulting exception is caught and
			// turned into a null result.
			openStream = canvas.getClass().getResourceAsStream(resName); //打开文件，可能抛出异常
		    if(null == openStream)
		        return null;

			// This is reset only after a successful open, so readResource takes its unbounded-read
			// path.
			resourceLength = -1; //不知道资源的长度

		}catch(Exception e) {
		    return null;
		}
	    
	    return openStream;
	}

	/**
	 * Tries the name as given, then with .png and .jpg, then decodes the raw bytes of the same
	 * three names. Example: "bg" tries "bg", "bg.png", "bg.jpg", then the bytes of "bg.png" and
	 * "bg.jpg". Returns null if all attempts fail.
	 */
	public static Image loadImage(String resname){
		Image img = null;
		try
		{
			img = Image.createImage(resname);
		}catch(Exception e){
		}
		try
		{
			if(null == img)
				img = Image.createImage(resname + ".png");
		}catch(Exception e){
		}
		try
		{
			if(null == img)
				img = Image.createImage(resname + ".jpg");
		}catch(Exception e){
		}

		try{
			byte[] data = null;
			// Decoding raw bytes from the unmodified name is only tried when the name already ends
			// in .png or .jpg.
			if( (img == null) && ((resname.endsWith(".png") == true) || (resname.endsWith(".jpg") == true)))
			{ 
				data = readResource(resname);
				if (null != data)
				{
					img = Image.createImage(data, 0, data.length);
					data = null;
					System.gc();
				}
			}
		    if ((img == null) && ((data = readResource(resname+".png")) != null))
		    {	
		        img = Image.createImage(data, 0, data.length);
		        data = null;	
			    System.gc();
		    }		
			if ((img == null) && ((data = readResource(resname + ".jpg")) != null))
			{
				img = Image.createImage(data, 0, data.length);
				data = null;
			    System.gc();
			}
		} catch(Exception e) {
    	}

		return img;
	}

	/**
	 * Requests a collection and then pauses the calling thread for 50 ms.
	 */
	private static void collectAndSleep()
	{
		System.gc();
		try {
			Thread.sleep(50);
		} catch(Exception e) {
		}
	}

	/**
	 * Read a line from a String, skipping empty lines.
	 * @param destination the StringBuffer to receiver the resulting line.
	 * @param source the String that contains the lines.
	 * @param offset the offset in the String to start at.
	 * @return the offset after the line read (including the new line if necessary).
	 */
	static int readLine(StringBuffer destination, String source, int offset)
	{
		destination.setLength(0);
		while(true)
		{
			for(; offset < source.length() && (source.charAt(offset) != '\n'); offset++)
			{
				// Carriage returns are dropped, so CRLF files give the same lines as LF files.
				if(source.charAt(offset) == '\r')
					continue;
				destination.append(source.charAt(offset));
			}
			if(destination.length() != 0)
			{
				// Steps past the '\n' that ended the line. Example: "\n\nab\r\ncd" from offset 0
				// yields "ab" and returns 6.
				offset++;
				return offset;
			}
			// At the end of the source this returns with an empty buffer, which callers must
			// accept.
			if(offset >= source.length())
				return offset;
			offset++; //跳过空行
		}
	}

	/**
	 * Any character that is not a hex digit counts as 0.
	 */
	private static byte hexDigit(char x){
		x = Character.toLowerCase(x);
		if(x >= '0' && x <= '9')
			return (byte)(x - '0');
		else if(x >= 'a' && x <= 'f')
			return (byte)(x - 'a' + 10);
		return 0;
	}

	/**
	 * Decodes '+' as a space and %XY as one byte; other characters are written as their low byte.
	 * The result is then read as modified UTF-8, so "a%41+b" becomes "aA b".
	 */
	public static String urlDecode(String str){
		if( str == null )
			return null;
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		// Three placeholder bytes, the last two of which readUtf overwrites with the length prefix
		// that readUTF expects.
		ba.write(0);
		ba.write(0);
		ba.write(0);
		for(int i=0;i<str.length();i++){
			if(str.charAt(i) == '+')
				ba.write((byte)' ');
			else if(str.charAt(i) == '%')
				ba.write((byte)((hexDigit(str.charAt(++i)) << 4)+hexDigit(str.charAt(++i))));
			else
				ba.write((byte)str.charAt(i));
		}
		return readUtf(ba.toByteArray());
	}
    

	/**
	 * Skips byte 0 and overwrites bytes 1 and 2 of the caller's array with the big-endian count of
	 * the bytes after them, so everything from index 3 is decoded as modified UTF-8. Example: a
	 * 7-byte array gets 0 and 4. Returns null on malformed data.
	 */
	public static String readUtf(byte[] packet)
	{
	  if(packet == null)
		return null;

	  packet[1] = (byte)((packet.length - 3) >> 8);
	  packet[2] = (byte)(packet.length - 3);
	  ByteArrayInputStream bin = new ByteArrayInputStream(packet, 1, packet.length - 1);
	  DataInputStream in = new DataInputStream(bin);

	  String ret = null;
	  try
	  {
		ret = in.readUTF();
		in.close();
		bin.close();
	  }
	  catch(Exception e){}

	  return ret;
	}
	
    /**
     * An out-of-range index is ignored, and bitmapFontActive is not updated, so call
     * updateFontMode after switching slots.
     */
    public static void setFontIndex(int index)
    {
        if(index >= 0 && index < MAX_FONT)
            fontIndex = (byte)index;
    }

	//whether a bitmap font is in use
	public static boolean isBitmapFontActive() {
		return bitmapFontActive;
	}

    /**
     * Applies to the slot currently selected by fontIndex.
     */
    public static void setShadowEnabled(boolean enable) {
        shadowFlags[fontIndex] = enable;
    }

    /**
     * Use the bitmap font if the current font set is loaded, otherwise the system font.
     */
    public static void updateFontMode(boolean shadow) {
        // A slot counts as loaded only when both its image and its character map exist.
        if (fontImages[fontIndex] == null || charMaps[fontIndex] == null) {
            bitmapFontActive = false;
            return;
        }

        bitmapFontActive = true;
    }


    /**
     * Draw a single character.
     * @param buffer the graphics buffer
     * @param ch the character to draw
     * @param x the x location
     * @param baseline the y location
     * @return the width of the character in pixels
     */
    private static int drawGlyph(Graphics buffer, char ch, int x, int baseline)
    {
        // Requires the current slot to be loaded, since its map is read directly. Example: a
        // packed value of 10<<24 | 30<<12 | 24 gives a 10-pixel-wide glyph at atlas position (30,
        // 24).
        Integer i = (Integer)charMaps[fontIndex].get(new Character(ch));
        if(i != null)
        {
            int val = i.intValue();
            // An unsigned shift keeps widths of 128-255 positive; the other two fields are masked
            // to 12 bits.
            int width = val >>> 24;
            int srcx = val >> 12 & 0xfff;
            int srcy = val & 0xfff;
            if(buffer != null)
            {
                if (shadowFlags[fontIndex]) {
                    // The fill uses the Graphics object's current color and lies under the glyph,
                    // giving it a solid block behind it.
                    GraphicsUtil.fillRect(buffer, x+leftSpacing[fontIndex], baseline+topOffset[fontIndex], width, cellHeights[fontIndex]);
                }
                buffer.drawRegion(fontImages[fontIndex], srcx, srcy, width, cellHeights[fontIndex], Sprite.TRANS_NONE, x+leftSpacing[fontIndex], baseline+topOffset[fontIndex], 0);
            }
            // The advance adds the spacing on both sides, while a missing character advances by
            // missingWidth and draws nothing.
            return width + leftSpacing[fontIndex] + rightSpacing[fontIndex];
        }
        return missingWidth[fontIndex];
    }

    //设定绘制字符串的TOP-LEFT位置，即baseX,baseY
    /**
     * Draw a string.
     * @param buffer the graphics buffer
     * @param text the string to draw
     * @param baseX the x location of the text
     * @param baseY the y direction location of the text.
     * @return the width of the string in pixels
     */
	private static int drawText(Graphics buffer, String text, int baseX, int baseY) {
		// Sums each glyph's advance from baseX, so the return value is the total width. Example:
		// glyphs 6 and 7 wide with 1 pixel on each side give 8 + 9 = 17.
		int width = 0;
		int startX = baseX;
		for (int i = 0; i < text.length(); i++) {
			baseX += drawGlyph(buffer, text.charAt(i), baseX, baseY);
		}
		return baseX - startX;
	}

    /**
     * Loads into the first free slot an image plus a .dat with the same base name, e.g. "font.png"
     * with "font.dat". Returns the slot index and leaves it selected, or returns -1 and restores
     * the previous slot. Bitmap drawing still waits for updateFontMode.
     */
    public static int loadFontSet(String filename)
    {
		byte[] dat = null;
		String name = filename;

        int fnum;
        // A slot is taken once its map exists; the early failures below never create one, so a
        // failed load leaves the slot free.
        for(fnum=0;fnum<MAX_FONT && charMaps[fnum] != null;fnum++);
        if(fnum == MAX_FONT)
            return -1;
    	
        byte previous = fontIndex; // kept again when this set fails to load
        fontIndex = (byte)fnum;
        
        fontImages[fontIndex] = null;
        if((fontImages[fontIndex] = GraphicsUtil.loadImage(name)) == null)
        {
            fontIndex = previous;
            return -1;
        }
        if((dat = GraphicsUtil.readResource(name.substring(0, name.lastIndexOf('.')) + ".dat")) == null)
        {
            fontImages[fontIndex] = null;
            fontIndex = previous;
            return -1;
        }

        // readUtf consumes the first three bytes of the .dat as its length header, so the text
        // must start after them.
        String str = readUtf(dat);
        if(str == null)
        {
            fontImages[fontIndex] = null;
            fontIndex = previous;
            return -1;
        }

        if(charMaps[fontIndex] == null)
            charMaps[fontIndex] = new Hashtable();
        else
            charMaps[fontIndex].clear();

        int idx = 0;
        int xpos = 0;
        int ypos = 0;

        StringBuffer buf = new StringBuffer();
        idx = readLine(buf, str, idx);
        // The header lines must each parse as a byte (-128 to 127); otherwise parseByte throws out
        // of this method.
        cellHeights[fontIndex] = Byte.parseByte(buf.toString().trim());
        idx = readLine(buf, str, idx);
        leftSpacing[fontIndex] = Byte.parseByte(buf.toString().trim());
        idx = readLine(buf, str, idx);
        rightSpacing[fontIndex] = Byte.parseByte(buf.toString().trim());
        idx = readLine(buf, str, idx);
        topOffset[fontIndex] = Byte.parseByte(buf.toString().trim());
        idx = readLine(buf, str, idx);
        bottomSpacing[fontIndex] = Byte.parseByte(buf.toString().trim());
        idx = readLine(buf, str, idx);
        missingWidth[fontIndex] = Byte.parseByte(buf.toString().trim());

        // Each remaining line is "width:chars", and every character after the colon shares one
        // atlas cell. Cells run left to right and wrap to the next row of cellHeight pixels.
        // Example: with a 64-wide image and a cell of 12, a glyph 8 wide at x 60 moves to (0, 12).
        // Lines without a colon are skipped.
        while(idx < str.length())
        {
            idx = readLine(buf, str, idx);
            String temp = buf.toString().trim();
            int cidx = temp.indexOf(':');
            if(cidx >= 0)
            {
                int charWidth = Integer.parseInt(temp.substring(0, cidx));
                if(xpos + charWidth > fontImages[fontIndex].getWidth())
                {
                    xpos = 0;
                    ypos += cellHeights[fontIndex];
                }
                // Widths are limited to 255 and atlas x and y to 4095 by this packing.
                int charmap = (charWidth & 0xff) << 24;
                charmap |= (xpos & 0xfff) << 12;
                charmap |= ypos & 0xfff;
                for(int i = cidx + 1; i < temp.length(); i++)
                    charMaps[fontIndex].put(new Character(temp.charAt(i)), new Integer(charmap));
                xpos += charWidth;
                // This wraps only when the cursor passes the image edge; landing exactly on the
                // edge is caught by the check before the next glyph.
                if(xpos > fontImages[fontIndex].getWidth())
                {
                    xpos = 0;
                    ypos += cellHeights[fontIndex];
                }
            }
        }
        buf.setLength(0);
        collectAndSleep();
        return fontIndex;
    }
	
}
