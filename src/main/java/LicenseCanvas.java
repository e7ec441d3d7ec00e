/*
 * Shows a splash screen or a license status message on a full-screen MIDP canvas, and checks a
 * license over the network. The splash path uses the seven-argument constructor and startThread.
 * It decrypts an embedded blob with RC4, keyed by a SHA-1 digest, and turns it into twenty numeric
 * labels and a logo image. It paints the logo for a fixed number of frames and then hands the
 * display back to the game. The license path uses the six-argument constructor and checkLicense:
 * it loads three counters from a record store, asks the server only when those counters require
 * it, applies a grace allowance to failures and saves the counters again. The static startCount
 * decides whether paint draws the logo or the message.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LicenseCanvas extends Canvas implements Runnable
{
	/**
	 * Twenty entries, filled by loadAssets from the first 80 decrypted bytes, then passed through
	 * decodeString one entry per painted splash frame.
	 */
	private static String[] labels;
	/**
	 * Set by the license-check constructor and used there to read application properties and to
	 * reach the display.
	 */
	public static GameMidlet game;
	public String serverUrl;
	public int gameId;
	public byte channelId;
	public String userId;
	public String version;
	public int width;
	public int height;
	public String message;
	/**
	 * Number of runs between server checks; defaults to 10 and can be replaced by an application
	 * property in the license-check constructor.
	 */
	public int checkFrequency;
	/**
	 * Result of the last checkLicense call; 0 covers both a server reply of 0 and a failure that
	 * falls within the grace allowance.
	 */
	public int status;
	/**
	 * Runs since the last server check, saved by saveState; once it reaches checkFrequency the
	 * next checkLicense contacts the server.
	 */
	public static int runCount;
	/**
	 * Failed server checks counted against graceRunsAllowed; only a missing stored record resets
	 * it to zero.
	 */
	public static int failCount;
	/**
	 * True when loadState found no stored record, which forces a server check on that run.
	 */
	public static boolean noStoredState;
	/**
	 * How many failed checks still produce status 0; starts at 1 in the static initializer.
	 */
	public static int graceRunsAllowed;
	/**
	 * Holds the encrypted blob from the static initializer until loadAssets replaces it with the
	 * decrypted bytes and then clears it.
	 */
	private static byte[] payload;
	/**
	 * Next label for paint to decode; it advances by one per splash frame until it reaches
	 * labels.length.
	 */
	private int labelIndex = 0;
	/**
	 * Milliseconds per splash frame, and also the fixed amount added to elapsedTime for each shown
	 * frame.
	 */
	private int frameDelay;
	private long totalTime;
	/**
	 * Static, so it keeps its value across instances; run stops once it reaches totalTime.
	 */
	private static long elapsedTime;
	private static MIDlet midlet;
	private Image logo;
	/**
	 * Required value of the first encrypted byte; decryptPayload rejects any other value.
	 */
	private byte magic = 2;
	/**
	 * RC4 state permutation, set by initKey and advanced by rc4Crypt.
	 */
	private final byte[] sbox = new byte[256];
	/**
	 * RC4 stream indexes, kept between rc4Crypt calls so that consecutive calls continue one
	 * keystream.
	 */
	private int rc4I;
	private int rc4J;
	/**
	 * The five SHA-1 chaining words, set by shaReset and updated by shaProcessBlock.
	 */
	private int hash0;
	private int hash1;
	private int hash2;
	private int hash3;
	private int hash4;
	/**
	 * Despite its name, this counts bits already hashed: each processed 64-byte block adds 512.
	 */
	private long byteCount;
	/**
	 * Number of bytes waiting in buffer; always below 64 between shaUpdate calls.
	 */
	private int bufferLength;
	private byte[] buffer;
	/**
	 * The 80-word SHA-1 message schedule, reused for every block.
	 */
	private int[] words;
	/**
	 * Zero until run finishes the splash; while it is below 1, paint shows the logo, and
	 * afterwards the status message.
	 */
	private static int startCount;
	private static int seedIntA;
	private static long seedLongA;
	private static int seedIntB;
	private static long seedLongB;
	private static int seedIntC;
	private static long seedLongC;
	private static int seedIntD;
	private static long seedLongD;
	private static int seedIntE;
	private static long seedLongE;
	private static int seedIntF;
	private static long seedLongF;
	private static int seedIntG;
	private static long seedLongG;
	private static int seedIntH;
	private static long seedLongH;
	private static int seedIntI;
	private static long seedLongI;
	private static int seedIntJ;
	private static long seedLongJ;
	/**
	 * Saved flag set after a failed check; it makes the next checkLicense contact the server
	 * again.
	 */
	public static boolean licenseDenied;

	/**
	 * Reads the optional check-frequency and grace-run properties, stores the request fields and
	 * makes this canvas current so that setMessage can paint at once. A non-numeric property makes
	 * Integer.parseInt throw out of the constructor.
	 */
	public LicenseCanvas(String server, int gameId, byte channel, String userId, String version, GameMidlet gameInstance)
	{
		this.checkFrequency=10;
		this.status=0;

		// setup instance data
		this.serverUrl = server;
		this.gameId = gameId;
		this.channelId = channel;
		this.userId = userId;
		this.version = version;
		game = gameInstance;
	
		// Full-screen mode is set before the size is read, so width and height describe the whole
		// display.
		this.setFullScreenMode(true);
        this.width = getWidth();
        this.height = getHeight();
        
        this.message = "";

        String freq;
        if ((freq = GameMidlet.getTrimmedProperty(game,"Glu-Mrc-Check-Frequency")) != null)
        {
            this.checkFrequency = Integer.parseInt(freq);
        }

        // read grace-runs-allowed parameter
        String grace;
        if ((grace = GameMidlet.getTrimmedProperty(game,"Glu-Mrc-Grace-Runs-Allowed")) != null)
        {
            graceRunsAllowed = Integer.parseInt(grace);
        }

   		Display.getDisplay(game).setCurrent(this);
	}
	
	// check the licence status
	public final int checkLicense() 
	{    	
    	// Version "128" only changes the text shown while the check runs.
    	if (version.equals("128")) {
    		this.setMessage("Validating Demo...");
    	} else {
    		this.setMessage("Validating License...");
    	}
    	
        // Must run before the decision below, because it fills licenseDenied, runCount, failCount
        // and noStoredState from storage.
        loadState();     
        
        // we only check with the server when we are denied OR we are forced to
        this.status = 0;
        boolean runCheck = licenseDenied || noStoredState || runCount >= checkFrequency;
    
    	if (runCheck) 
		{
            this.status = fetchLicenseStatus();
            switch (this.status) 
			{
            // A failure within grace is reported as 0 but still marks the license denied, so the
            // next run checks again. With graceRunsAllowed 1, the first failure makes failCount 1
            // and returns 0; the second makes it 2 and returns -1.
            case -1:
                failCount++;
                if (failCount <= graceRunsAllowed)
                {
                    this.status = 0;
                }
                licenseDenied = true;
                break;
            // Setting runCount past checkFrequency forces a check on the next run and leaves
            // licenseDenied as it was.
            case 1:
                runCount = checkFrequency + 1;
                break;
            // Every other status, including 0, 2, 6001 and 6002, clears the denied flag and
            // restarts the count at 1.
            default:
            	licenseDenied = false;
            	runCount = 1;
                break;
            }
        }else{ 
            // No request on this run; the counter moves one step toward checkFrequency.
            runCount++;
        }
        
        // The counters are written on both paths so that the next launch sees the updated values.
        saveState();
        return this.status;
    }
	
	// get the status of the licence
	private int fetchLicenseStatus() 
	{
        // Makes at most three attempts. retryCount counts failed attempts of any kind, and the
        // method gives up once it passes 2. Returns -1 when the attempts end in a non-OK response
        // or an exception. Returns 0, 1 or 2 for those leading digits and 6001 or 6002 for those
        // error codes. For any other reply it returns the leading character minus '0' after the
        // last attempt.
        HttpConnection connection = null;
        InputStream stream = null;
	
        int retryCount = 0;
        
        while (true) 
		{
            try
            {

                // build the request               
                connection = (HttpConnection)Connector.open(new StringBuffer().append(serverUrl)
                		   .append("?uid=").append(userId)
                		   .append("&cid=").append(channelId)
                		   .append("&gid=").append(gameId)
                		   .append("&ver=").append(version).toString());
                // The URL built above is serverUrl followed by the uid, cid, gid and ver query
                // parameters, with channelId written as a decimal number.
                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setRequestProperty("Connection", "close");

                int responseCode = connection.getResponseCode();
                // Any status other than 200 counts as a failed attempt; the third such failure
                // returns -1.
                if (responseCode != HttpConnection.HTTP_OK)
                {
                	if (++retryCount > 2) return -1;
                	continue;
                } else {
                
	                // get the response to the request
	                stream = connection.openInputStream();
	                        
    	            // first byte is the status digit; a '3' is followed by a 4-digit error code
	                byte[] buf = new byte[6];               
    	            // A single read fills up to six bytes: a status character, one separating
    	            // byte, and four digits when the status is '3'.
    	            stream.read(buf);
                
        	        byte leadingCode = buf[0];
            	    switch (leadingCode) 
                	{
	                case '0': return 0;
    	            case '1': return 1;
        	        case '2': return 2;
	            	case '3': 
    	            	// Bytes 2 to 5 are parsed as the code, so a reply of "3 6001" yields 6001
    	            	// and the byte at index 1 is skipped. Non-digit bytes throw
    	            	// NumberFormatException, which the catch below counts as a failed attempt.
    	            	int errorCode = Integer.parseInt(new String(buf, 2, buf.length - 2));
	            		if (errorCode == 6001 || errorCode == 6002)
    	            	{
        	            	return errorCode;
            	        }
                    }
                	// A '3' with another code, or an unknown first character, retries; after the
                	// third such reply the digit value is returned, so '3' gives 3.
                	if (++retryCount <= 2) continue;
                	return leadingCode - '0';
                }
            } 
		   	catch (Exception exception) 
		   	{ 
			  	// Any exception, such as a failed connection or a parse error, counts as an
			  	// attempt; the third one returns -1.
			  	if (++retryCount <= 2) continue;
    			return -1;
            } 
            finally 
			{
            	// Runs after every attempt, including those that continue, so each iteration
            	// closes its connection. If closing throws, this return replaces whatever the try
            	// block returned and the result becomes 2.
            	try 
				{      
					if (connection != null)  
					{ 
						connection.close(); 
					}
               	    if (stream != null)      
					{
						stream.close();     
					}          	
            	}catch(Exception e1) { return 2; }
			}
        }        
    }
	
	// display the licence status message
    private void setMessage(String msg) 
    {
        // repaint followed by serviceRepaints draws the new text before the caller moves on to the
        // blocking network request.
        this.message = msg;        
        repaint();
        serviceRepaints();                
    }
    
	public final void showNotify()
	{

	}
	
	public final void paint(Graphics g)
	{
		// During the splash, while startCount is still 0, each frame decodes at most one label and
		// shows only the logo.
		if(startCount < 1)
		{
            // decode one label per frame while the logo is shown
            if(labelIndex < labels.length)
            {
                labels[labelIndex] = decodeString(labels[labelIndex]);
                labelIndex++;
            }
        	//bg
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            // logo
            g.setColor(0xffffff);
            if(logo != null)
            {
                // Anchor 3 is HCENTER | VCENTER, which centres the image on the screen.
                g.drawImage(logo, getWidth() / 2, getHeight() / 2, 3);
            }	
			return;
		}			
		// bg
	    g.setColor(0);
	    g.fillRect(0, 0, this.width, this.height);
	    // message
	    g.setColor(0xffffff);
	    // Anchor 65 is HCENTER | BASELINE, so the text's baseline sits on the vertical midpoint.
	    g.drawString(this.message, this.width >> 1, this.height >> 1, 65);
	}	
	
	/**
	 * Keeps the cached size used by the message branch of paint in step with the display.
	 */
	public final void sizeChanged(int width, int height)
	{
		this.width = width;
		this.height = height;
	}		
	
	/**
	 * Reads record 1 of saved slot 2 as three ints, in the order saveState writes them: denied
	 * flag, run count, fail count. With no record the counters reset and noStoredState is set. Any
	 * exception is swallowed, leaving the fields as far as they had been set.
	 */
	private static void loadState()
    {
        try
        {
        	// Cleared first so that a true value left from an earlier call cannot force a check.
        	noStoredState = false;
        	if (GameMidlet.hasSavedRecord(2)) 
			{
		        ByteArrayInputStream byteinput = new ByteArrayInputStream(GameMidlet.loadRecordBytes(2,1));
		        DataInputStream datainputstream = new DataInputStream(byteinput);
		        licenseDenied = datainputstream.readInt() != 0;
		        runCount = datainputstream.readInt();
		        failCount = datainputstream.readInt();
            
		        // cleanup
		        datainputstream.close();
		        byteinput.close();
	        }else{
	           	licenseDenied = false;
        	    runCount = 0;
        	    noStoredState = true;
            	failCount = 0;
        	}
        } catch(Exception e) {}
    }
	
	/**
	 * Writes the three counters in the order loadState reads them and stores them as record 1 of
	 * slot 2. A failure is swallowed, so this run's counters are simply not kept.
	 */
	private static void saveState()
    {
        try
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(baos); 
          dos.writeInt((licenseDenied) ? 1 : 0);
          dos.writeInt(runCount);
          dos.writeInt(failCount);
          
          byte[] bytes = baos.toByteArray();
                        
          // cleanup
          
          baos.close();
          GameMidlet.saveRecord(2,1,bytes);
        } catch(Exception e) {}
    }
	
	
	// RC4 key schedule
	private void initKey(byte[] key)
    {
        // RC4 key scheduling over the whole key, repeated cyclically. The signed sbox byte is
        // added as it is; because j is masked with 0xff, the sum is the same modulo 256 as with
        // unsigned values. Both stream indexes then restart at 0.
        for(int i = 0; i < 256; i++)
            sbox[i] = (byte)i;
        
        int j = 0;
        for(int i = 0; i < 256; i++)
        {
            j = (j + sbox[i] + key[i % key.length]) & 0xff;
            byte byte0 = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = byte0;
        }
        rc4I = 0;
        rc4J = 0;
    }
	
	
	/**
	 * Maps each character c at position i to (c - 1) XOR i, so position 0 only subtracts one. For
	 * example, a character with code 0x43 at position 2 becomes 0x42 XOR 2 = 0x40. The output has
	 * the same length as the input.
	 */
	private String decodeString (String s)
	{
		char[] chars = new char[s.length()];
		s.getChars (0, s.length(), chars, 0);
		char seed = 0;
		char last_seed = (char)0;
		for (int i = 0; i < chars.length; i++)
		{
			seed = last_seed;
			last_seed++;
			chars[i] = (char)((chars[i]-1) ^ seed);
		}
		return new String (chars);
	}
	
	
	/**
	 * XORs k bytes of ibuf, starting at i, with the RC4 keystream into obuf, starting at j. The
	 * indexes are loaded from and saved back to rc4I and rc4J, so initKey must run first and later
	 * calls continue the same keystream.
	 */
	private void rc4Crypt(byte[] ibuf, int i, byte[] obuf, int j, int k)
    {
        int l = rc4I;
        int i1 = rc4J;
        for(int j1 = 0; j1 < k; j1++)
        {
            l = l + 1 & 0xff;
            // sbox values are masked to 0..255 before they are used as indexes, since Java bytes
            // can be negative.
            i1 = i1 + (sbox[l] & 0xff) & 0xff;
            byte byte0 = sbox[l];
            sbox[l] = sbox[i1];
            sbox[i1] = byte0;
            obuf[j + j1] = (byte)(ibuf[i + j1] ^ sbox[sbox[l] + sbox[i1] & 0xff]);
        }

        rc4I = l;
        rc4J = i1;
    }
	
	// SHA-1 initial state
	private final void shaReset()
    {
        // Standard SHA-1 initial values; hash4 is zeroed and then given its initial value below,
        // which ends in the same state. This also allocates fresh working buffers, which
        // shaFinalize drops, so it must run before each new digest.
        hash0 = 0x67452301;
        hash1 = 0xefcdab89;
        hash2 = 0x98badcfe;
        hash3 = 0x10325476;
        hash4 = 0;
        byteCount = 0L;
        bufferLength = 0;
        hash4 = 0xc3d2e1f0;
        buffer = new byte[64];
        words = new int[80];
    }


    /**
     * Writes v as four big-endian bytes starting at offset.
     */
    private static void putIntBE(byte[] buf, int offset, int v)
    {
        buf[offset] = (byte)(v >>> 24);
        buf[offset + 1] = (byte)(v >>> 16);
        buf[offset + 2] = (byte)(v >>> 8);
        buf[offset + 3] = (byte)v;
    }


   	/**
   	 * One SHA-1 compression of the 64 bytes at offset: it builds the 80-word schedule, runs four
   	 * 20-round stages with their constants, adds the result into the chaining words and adds 512
   	 * to the bit count.
   	 */
   	private void shaProcessBlock(byte[] buf, int offset)
    {
        int[] eaw = words;
        for(int i = 0; i < 16; i++)
        {
            // The first byte needs no mask, because shifting it left by 24 pushes its
            // sign-extension bits out of the int.
            eaw[i] = buf[offset] << 24 | (buf[offset + 1] & 0xff) << 16 | (buf[offset + 2] & 0xff) << 8 | buf[offset + 3] & 0xff;
            offset += 4;
        }

        for(int i = 16; i < 80; i++)
        {
            int j = ((eaw[i - 3] ^ eaw[i - 8]) ^ eaw[i - 14]) ^ eaw[i - 16];
            // Rotates the XOR of the four earlier words left by one bit.
            eaw[i] = j << 1 | j >>> 31;
        }

        int eh0 = hash0;
        int eh1 = hash1;
        int eh2 = hash2;
        int eh3 = hash3;
        int eh4 = hash4;
        int i;
        for(i = 0; i < 20; i++)
        {
            int j = (eh0 << 5 | eh0 >>> 27) + (eh1 & eh2 | ~eh1 & eh3) + eh4 + eaw[i] + 1518500249;
            eh4 = eh3;
            eh3 = eh2;
            eh2 = eh1 << 30 | eh1 >>> 2;
            eh1 = eh0;
            eh0 = j;
        }

        for(; i < 40; i++)
        {
            int j = (eh0 << 5 | eh0 >>> 27) + (eh1 ^ eh2 ^ eh3) + eh4 + eaw[i] + 1859775393;
            eh4 = eh3;
            eh3 = eh2;
            eh2 = eh1 << 30 | eh1 >>> 2;
            eh1 = eh0;
            eh0 = j;
        }

        for(; i < 60; i++)
        {
            int j = (eh0 << 5 | eh0 >>> 27) + (eh1 & eh2 | eh1 & eh3 | eh2 & eh3) + eh4 + eaw[i] + -1894007588;
            eh4 = eh3;
            eh3 = eh2;
            eh2 = eh1 << 30 | eh1 >>> 2;
            eh1 = eh0;
            eh0 = j;
        }

        for(; i < 80; i++)
        {
            int j = (eh0 << 5 | eh0 >>> 27) + (eh1 ^ eh2 ^ eh3) + eh4 + eaw[i] + -899497514;
            eh4 = eh3;
            eh3 = eh2;
            eh2 = eh1 << 30 | eh1 >>> 2;
            eh1 = eh0;
            eh0 = j;
        }

        hash0 += eh0;
        hash1 += eh1;
        hash2 += eh2;
        hash3 += eh3;
        hash4 += eh4;
        byteCount += 512L;
    }


    
	/**
	 * Appends 0x80, zero padding and the 64-bit bit length to the pending bytes, processes the
	 * final block or two, then writes the five chaining words big-endian at outOffset. Example:
	 * with 60 bytes pending, the 0x80 makes 61, which is over 56, so that block is zero-filled and
	 * processed and a second block carries the length. Once buffer is null, a later call only
	 * writes out the same hash again.
	 */
	private final void shaFinalize(byte[] out, int outOffset)
    {
        byte[] eb = buffer;
        if(eb != null)
        {
            int byteLen = bufferLength;
            // Computed before padding, so the length counts message bits only.
            long bitLen = byteCount + (byteLen << 3);
            eb[byteLen++] = -128;
            if(byteLen > 56)
            {
                while(byteLen < 64)
                    eb[byteLen++] = 0;
                shaProcessBlock(eb, 0);
                byteLen = 0;
            }
            while(byteLen < 56)
                eb[byteLen++] = 0;
            putIntBE(eb, 56, (int)(bitLen >> 32));
            putIntBE(eb, 60, (int)bitLen);
            shaProcessBlock(eb, 0);
            buffer = null;
            words = null;
        }
        putIntBE(out, outOffset,    hash0);
        putIntBE(out, outOffset + 4, hash1);
        putIntBE(out, outOffset + 8, hash2);
        putIntBE(out, outOffset + 12, hash3);
        putIntBE(out, outOffset + 16, hash4);
    }

    /**
     * Returns a new 20-byte digest; shaReset must run before this object hashes anything else.
     */
    private final byte[] shaDigest()
    {
        byte[] outDigest = new byte[20];
        shaFinalize(outDigest, 0);
        return outDigest;
    }

    /**
     * Despite the parameter names, the second argument is the start offset in inBuf and the third
     * is the byte count. Pending bytes are first topped up to a full block when enough input
     * arrives; whole 64-byte blocks are then hashed straight from inBuf and the rest is buffered.
     * Example: with 7 bytes pending and 20 new bytes, the 57 needed are not there, so all 20 are
     * appended and 27 wait.
     */
    private final void shaUpdate(byte[] inBuf, int inputLen, int inputOffset)
    {
        int bytesProcessed = 0;
        if(bufferLength > 0)
        {
            bytesProcessed = 64 - bufferLength;
            if(inputOffset >= bytesProcessed)
            {
                System.arraycopy(inBuf, inputLen, buffer, bufferLength, bytesProcessed);
                shaProcessBlock(buffer, 0);
                bufferLength = 0;
                inputLen += bytesProcessed;
                inputOffset -= bytesProcessed;
            }
        }
        while(inputOffset >= 64)
        {
            shaProcessBlock(inBuf, inputLen);
            inputLen += 64;
            inputOffset -= 64;
        }
        System.arraycopy(inBuf, inputLen, buffer, bufferLength, inputOffset);
        bufferLength += inputOffset;
    }
	
    /**
     * Ends the splash phase: once startCount reaches 1, paint draws the status message instead of
     * the logo.
     */
    private void embed_a()
    {
            startCount++;
    }

    /**
     * Reads four bytes as a big-endian signed int; masking each byte keeps its sign from spreading
     * into the others.
     */
    private static int readInt2(byte[] buf, int offset)
    {
        return (buf[offset] & 0xff) << 24 |
        (buf[offset + 1] & 0xff) << 16 |
        (buf[offset + 2] & 0xff) << 8 |
        buf[offset + 3] & 0xff;
    }
  
    // input: magic byte, 7 salt bytes, then an RC4 body whose last 20 bytes are a SHA-1 check;
    // the body starts with the plain length and a -1 marker
    private byte[] decryptPayload(byte[] key, byte[] encData)
    {
        // The body key is the SHA-1 of the 7 salt bytes followed by key. The check hash covers the
        // 8 header bytes plus the decrypted body without its last 20 bytes. For the 519-byte blob
        // here, decData is 511 bytes, 491 of them are hashed, the check sits at 491 to 510, and
        // 483 bytes are copied out. Any mismatch throws IllegalArgumentException.
        byte[] decData = null;
        int encLen = encData.length;
        // 36 bytes are the least that can hold the 8-byte header, the length and marker ints, and
        // the 20-byte check.
        if(encLen < 36 || encData[0] != magic)
            throw new IllegalArgumentException();
        shaReset();
        shaUpdate(encData, 1, 7);
        shaUpdate(key, 0, key.length);
        initKey(shaDigest());
        // Everything after the 8-byte header is decrypted, the trailing check included.
        decData = new byte[encLen - 8];
        rc4Crypt(encData, 8, decData, 0, encLen - 8);
        shaReset();
        shaUpdate(encData, 0, 8);
        shaUpdate(decData, 0, encLen - 28);
        byte[] shaResult = shaDigest();
        for(int i = 0; i < 20; i++)
            if(shaResult[i] != decData[(encLen - 28) + i])
                throw new IllegalArgumentException();

        int len = readInt2(decData, 0);
        int check = readInt2(decData, 4);
        // The number of bytes copied comes from the blob size, not from len: a len below encLen -
        // 36 makes the copy throw, and a larger len leaves the tail as zeros.
        byte[] result = new byte[len];
        if(check == -1)
        {
            System.arraycopy(decData, 8, result, 0, encLen - 36);
            return result;
        } else {
            throw new IllegalArgumentException();
        }
    }
    
	/**
	 * Builds a 16-byte key from two decoded 8-character strings and returns the decrypted payload
	 * rather than the key. Any exception, including a decoded string shorter than 8 bytes, gives
	 * null.
	 */
	private byte[] buildKey() 
	{
        try
        {
            byte[] key = new byte[16];
            byte[] k1 = decodeString("e6b7a=@7").getBytes();
            System.arraycopy(k1, 0, key, 0, 8);
            byte[] k2 = decodeString("f4812hfd").getBytes();
            System.arraycopy(k2, 0, key, 8, 8);
            return decryptPayload(key, payload);
        }
        catch(Exception e)
        {
            return null;
        }
	}
	
	/**
	 * Replaces payload with its decrypted form, turns the first 80 bytes into twenty label strings
	 * and the rest into the logo. A null payload or an unreadable image lands in the catch, which
	 * clears payload and asks the MIDlet to exit.
	 */
	private void loadAssets() 
	{
		try {
			payload=buildKey();
			// the first 80 bytes hold the labels, the rest is the logo image
			int offset = 0;
			for(int i = 0; i < labels.length; i++)
			{
				// Each label is the decimal text of one big-endian int, so the 20 labels use
				// exactly 80 bytes.
				labels[i] = new StringBuffer().append("").append((payload[offset] & 0xff) << 24 | (payload[offset + 1] & 0xff) << 16 | (payload[offset + 2] & 0xff) << 8 | payload[offset + 3] & 0xff).toString();
				offset += 4;
			}
			logo = Image.createImage (payload, 80, payload.length - 80);
			// Drops the decrypted bytes once the image has been built from them.
			payload = null;
			if(logo == null)
				midlet.notifyDestroyed();
		}catch(Exception e)
		{ 
		payload=null;
		midlet.notifyDestroyed();
		}
	}
	
	/**
	 * Makes the game's canvas current again and resumes the game; run calls this after the splash.
	 */
	public void onSessionEnd() 
	{
        GameMidlet.setScreen(GameMidlet.canvas);
		GameMidlet.resumeGame();
	}

	private void update()
	{
		
	}
	
	/**
	 * Splash constructor. 2048 ms of total time at 64 ms per frame gives 32 counted frames.
	 * loadAssets runs before the canvas becomes current, so paint already has the logo and labels.
	 */
	public LicenseCanvas(MIDlet midlet, int i, int j, int k, int l, int i1, int j1)
    {
        frameDelay = 64;
		totalTime = 2048L;
		// elapsedTime is static, so resetting it here lets a new splash run its full length.
		elapsedTime = 0L;
      
        LicenseCanvas.midlet = midlet;
        loadAssets();
        setFullScreenMode(true);
        Display.getDisplay(LicenseCanvas.midlet).setCurrent(this);         
    }
	
	// shows the logo for a fixed time, then hands control back to the game
	public void run()
    {
        long iTime;        
        // Only frames painted while the canvas is shown count; while it is hidden the loop keeps
        // spinning without advancing elapsedTime.
        while(elapsedTime < totalTime)
        {
            if(isShown())
            {
            	long frameStart = System.currentTimeMillis();
                update();
                repaint();
                serviceRepaints();
                int frameTime = (int)(System.currentTimeMillis() - frameStart);
                // Sleeps off the rest of the 64 ms budget; either way elapsedTime grows by
                // frameDelay, not by the real time spent.
                if(frameTime < frameDelay)
                {
                    try
                    {
                        Thread.sleep(frameDelay - frameTime);
                    }
                    catch(Exception ex) { }
                    elapsedTime += frameDelay;
                } else {
                    elapsedTime += frameDelay;
                }
            }            
        }
        // Runs before onSessionEnd so that any later paint of this canvas draws the message
        // instead of the logo.
        embed_a();
        try
        {
            onSessionEnd();
        }
        catch(Exception ex) { }
    }
	
	/**
	 * Runs the splash loop on its own thread so the caller is not blocked for the splash duration.
	 */
	public void startThread()
	{
		
		Thread thread = new Thread(this);
		thread.start ();		
	}

	static
	{
        // Static defaults for the shared counters, used until loadState reads a stored record;
        // graceRunsAllowed starts at 1 unless the application property replaces it.
        labels = new String[20];
    	// Sized to hold exactly the encrypted blob assigned below.
    	payload = new byte[519];
		startCount = 0;		
        licenseDenied = false;	
		runCount = 0;
        failCount = 0;
        noStoredState = false;
        graceRunsAllowed = 1;		

		seedIntA = 3170756;		
		seedLongA = -270746416L;		
		seedIntB = -1480140048;		
		seedLongB = -270746416L;		
		seedIntC = -108681091;		
		seedLongC = 1181748058L;		
		seedIntD = -1952729610;		
		seedLongD = 2094005527L;		
		seedIntE = 2041371898;		
		seedLongE = -1312988850L;		
		seedIntF = -2053446855;		
		seedLongF = -1256792633L;		
		seedIntG = 3170756;		
		seedLongG = -93731927L;		
		seedIntH = 163930757;		
		seedLongH = 3172581L;		
		seedIntI = 299178279;		
		seedLongI = -624049017L;		
		seedIntJ = 333655046;		
		seedLongJ = 1760009450L;		
		Object obj = null;
        // The first byte is the magic value 2 that decryptPayload checks; the next seven are the
        // salt hashed into the RC4 key.
        payload[0] = 2;
        payload[1] = -99;
        payload[2] = -100;
        payload[3] = -99;
        payload[4] = -6;
        payload[5] = 35;
        payload[6] = -10;
        payload[7] = -98;
        payload[8] = -101;
        payload[9] = 54;
        payload[10] = -67;
        payload[11] = 117;
        payload[12] = -22;
        payload[13] = 52;
        payload[14] = -93;
        payload[15] = 29;
        payload[16] = -55;
        payload[17] = -36;
        payload[18] = -80;
        payload[19] = 97;
        payload[20] = 46;
        payload[21] = -81;
        payload[22] = -109;
        payload[23] = -97;
        payload[24] = -62;
        payload[25] = 49;
        payload[26] = -77;
        payload[27] = -49;
        payload[28] = 83;
        payload[29] = 11;
        payload[30] = 74;
        payload[31] = -111;
        payload[32] = 89;
        payload[33] = -63;
        payload[34] = 109;
        payload[35] = 34;
        payload[36] = -43;
        payload[37] = 77;
        payload[38] = 78;
        payload[39] = -17;
        payload[40] = 93;
        payload[41] = 21;
        payload[42] = 57;
        payload[43] = -63;
        payload[44] = -48;
        payload[45] = -79;
        payload[46] = -126;
        payload[47] = 93;
        payload[48] = 85;
        payload[49] = 39;
        payload[50] = 65;
        payload[51] = -102;
        payload[52] = -123;
        payload[53] = -98;
        payload[54] = 79;
        payload[55] = -16;
        payload[56] = -64;
        payload[57] = 127;
        payload[58] = 83;
        payload[59] = 29;
        payload[60] = -15;
        payload[61] = -1;
        payload[62] = 17;
        payload[63] = 56;
        payload[64] = 42;
        payload[65] = -50;
        payload[66] = 17;
        payload[67] = 61;
        payload[68] = 57;
        payload[69] = -124;
        payload[70] = 62;
        payload[71] = 114;
        payload[72] = -29;
        payload[73] = -41;
        payload[74] = 72;
        payload[75] = 8;
        payload[76] = -117;
        payload[77] = -89;
        payload[78] = 8;
        payload[79] = -19;
        payload[80] = -87;
        payload[81] = -87;
        payload[82] = -25;
        payload[83] = 31;
        payload[84] = -95;
        payload[85] = 7;
        payload[86] = 10;
        payload[87] = -10;
        payload[88] = -117;
        payload[89] = -71;
        payload[90] = -118;
        payload[91] = -103;
        payload[92] = 107;
        payload[93] = -79;
        payload[94] = -125;
        payload[95] = -79;
        payload[96] = -102;
        payload[97] = 95;
        payload[98] = 83;
        payload[99] = 45;
        payload[100] = 106;
        payload[101] = 5;
        payload[102] = -67;
        payload[103] = 115;
        payload[104] = 25;
        payload[105] = -52;
        payload[106] = -14;
        payload[107] = -106;
        payload[108] = 37;
        payload[109] = -120;
        payload[110] = 55;
        payload[111] = -12;
        payload[112] = 107;
        payload[113] = -48;
        payload[114] = -38;
        payload[115] = 26;
        payload[116] = -39;
        payload[117] = 104;
        payload[118] = 100;
        payload[119] = 18;
        payload[120] = 37;
        payload[121] = -26;
        payload[122] = 21;
        payload[123] = 56;
        payload[124] = -30;
        payload[125] = -111;
        payload[126] = -53;
        payload[127] = 125;
        payload[128] = -54;
        payload[129] = 19;
        payload[130] = -43;
        payload[131] = -122;
        payload[132] = -93;
        payload[133] = -102;
        payload[134] = 10;
        payload[135] = 115;
        payload[136] = 63;
        payload[137] = 106;
        payload[138] = -60;
        payload[139] = 9;
        payload[140] = 104;
        payload[141] = 104;
        payload[142] = -81;
        payload[143] = -10;
        payload[144] = -60;
        payload[145] = 51;
        payload[146] = 1;
        payload[147] = 52;
        payload[148] = 119;
        payload[149] = -56;
        payload[150] = -83;
        payload[151] = -54;
        payload[152] = -62;
        payload[153] = -4;
        payload[154] = -81;
        payload[155] = -45;
        payload[156] = -116;
        payload[157] = -33;
        payload[158] = 122;
        payload[159] = 27;
        payload[160] = -70;
        payload[161] = 3;
        payload[162] = 82;
        payload[163] = -6;
        payload[164] = -72;
        payload[165] = -48;
        payload[166] = -124;
        payload[167] = -121;
        payload[168] = 110;
        payload[169] = -28;
        payload[170] = 98;
        payload[171] = -43;
        payload[172] = -92;
        payload[173] = -42;
        payload[174] = -77;
        payload[175] = 67;
        payload[176] = 86;
        payload[177] = -9;
        payload[178] = 38;
        payload[179] = -75;
        payload[180] = 6;
        payload[181] = 0;
        payload[182] = 85;
        payload[183] = 120;
        payload[184] = -22;
        payload[185] = 107;
        payload[186] = -116;
        payload[187] = -48;
        payload[188] = 103;
        payload[189] = 86;
        payload[190] = 58;
        payload[191] = 85;
        payload[192] = 113;
        payload[193] = -11;
        payload[194] = 45;
        payload[195] = -100;
        payload[196] = 125;
        payload[197] = 127;
        payload[198] = 34;
        payload[199] = -58;
        payload[200] = -121;
        payload[201] = -91;
        payload[202] = 5;
        payload[203] = -26;
        payload[204] = 61;
        payload[205] = 56;
        payload[206] = -9;
        payload[207] = 120;
        payload[208] = 97;
        payload[209] = 74;
        payload[210] = -67;
        payload[211] = 124;
        payload[212] = -111;
        payload[213] = 123;
        payload[214] = -82;
        payload[215] = 41;
        payload[216] = -83;
        payload[217] = 16;
        payload[218] = -115;
        payload[219] = 57;
        payload[220] = -125;
        payload[221] = -8;
        payload[222] = -44;
        payload[223] = 99;
        payload[224] = 81;
        payload[225] = -36;
        payload[226] = 111;
        payload[227] = -104;
        payload[228] = -14;
        payload[229] = -43;
        payload[230] = -45;
        payload[231] = 28;
        payload[232] = -58;
        payload[233] = 111;
        payload[234] = 10;
        payload[235] = 12;
        payload[236] = 24;
        payload[237] = 69;
        payload[238] = 43;
        payload[239] = 10;
        payload[240] = 84;
        payload[241] = -104;
        payload[242] = -45;
        payload[243] = -124;
        payload[244] = 14;
        payload[245] = 99;
        payload[246] = -109;
        payload[247] = -123;
        payload[248] = -48;
        payload[249] = 107;
        payload[250] = 74;
        payload[251] = -12;
        payload[252] = -103;
        payload[253] = -34;
        payload[254] = 100;
        payload[255] = -94;
        payload[256] = 126;
        payload[257] = 113;
        payload[258] = -79;
        payload[259] = 82;
        payload[260] = 30;
        payload[261] = 84;
        payload[262] = -15;
        payload[263] = -25;
        payload[264] = 53;
        payload[265] = 37;
        payload[266] = 8;
        payload[267] = 57;
        payload[268] = -26;
        payload[269] = -21;
        payload[270] = 46;
        payload[271] = -65;
        payload[272] = 65;
        payload[273] = 55;
        payload[274] = -70;
        payload[275] = -53;
        payload[276] = -6;
        payload[277] = -38;
        payload[278] = 38;
        payload[279] = -100;
        payload[280] = 81;
        payload[281] = -46;
        payload[282] = 81;
        payload[283] = 114;
        payload[284] = 54;
        payload[285] = -56;
        payload[286] = 0;
        payload[287] = -122;
        payload[288] = -39;
        payload[289] = -16;
        payload[290] = -98;
        payload[291] = 36;
        payload[292] = -58;
        payload[293] = 82;
        payload[294] = -116;
        payload[295] = 6;
        payload[296] = -121;
        payload[297] = 40;
        payload[298] = 15;
        payload[299] = 85;
        payload[300] = 72;
        payload[301] = -7;
        payload[302] = 90;
        payload[303] = -60;
        payload[304] = 74;
        payload[305] = -102;
        payload[306] = -33;
        payload[307] = -101;
        payload[308] = 65;
        payload[309] = 100;
        payload[310] = -3;
        payload[311] = 10;
        payload[312] = -79;
        payload[313] = 70;
        payload[314] = -101;
        payload[315] = -27;
        payload[316] = -6;
        payload[317] = -112;
        payload[318] = 62;
        payload[319] = 19;
        payload[320] = -48;
        payload[321] = -7;
        payload[322] = -6;
        payload[323] = -51;
        payload[324] = 88;
        payload[325] = 6;
        payload[326] = -31;
        payload[327] = -63;
        payload[328] = 83;
        payload[329] = -53;
        payload[330] = 25;
        payload[331] = 118;
        payload[332] = -128;
        payload[333] = -13;
        payload[334] = -10;
        payload[335] = -29;
        payload[336] = -13;
        payload[337] = -87;
        payload[338] = -111;
        payload[339] = -85;
        payload[340] = 16;
        payload[341] = -8;
        payload[342] = 10;
        payload[343] = 13;
        payload[344] = -101;
        payload[345] = 1;
        payload[346] = -54;
        payload[347] = 67;
        payload[348] = -107;
        payload[349] = 99;
        payload[350] = 90;
        payload[351] = -118;
        payload[352] = -26;
        payload[353] = 75;
        payload[354] = 96;
        payload[355] = 6;
        payload[356] = -66;
        payload[357] = 67;
        payload[358] = 45;
        payload[359] = 20;
        payload[360] = 115;
        payload[361] = 112;
        payload[362] = -57;
        payload[363] = -11;
        payload[364] = 120;
        payload[365] = 127;
        payload[366] = -93;
        payload[367] = -38;
        payload[368] = -102;
        payload[369] = 15;
        payload[370] = 1;
        payload[371] = -38;
        payload[372] = -18;
        payload[373] = 80;
        payload[374] = -63;
        payload[375] = -95;
        payload[376] = 56;
        payload[377] = -59;
        payload[378] = -75;
        payload[379] = -58;
        payload[380] = -43;
        payload[381] = -38;
        payload[382] = 44;
        payload[383] = 94;
        payload[384] = 55;
        payload[385] = -91;
        payload[386] = 19;
        payload[387] = -60;
        payload[388] = -33;
        payload[389] = 50;
        payload[390] = 57;
        payload[391] = -18;
        payload[392] = -4;
        payload[393] = 78;
        payload[394] = -77;
        payload[395] = 19;
        payload[396] = -39;
        payload[397] = 26;
        payload[398] = -122;
        payload[399] = -23;
        payload[400] = 30;
        payload[401] = 87;
        payload[402] = -118;
        payload[403] = -81;
        payload[404] = -69;
        payload[405] = 1;
        payload[406] = -29;
        payload[407] = -109;
        payload[408] = 17;
        payload[409] = 70;
        payload[410] = -65;
        payload[411] = 87;
        payload[412] = -8;
        payload[413] = -31;
        payload[414] = 97;
        payload[415] = 42;
        payload[416] = -109;
        payload[417] = -123;
        payload[418] = 9;
        payload[419] = 17;
        payload[420] = -28;
        payload[421] = 40;
        payload[422] = -10;
        payload[423] = -109;
        payload[424] = -94;
        payload[425] = 48;
        payload[426] = -61;
        payload[427] = 122;
        payload[428] = 22;
        payload[429] = 114;
        payload[430] = -56;
        payload[431] = 72;
        payload[432] = 124;
        payload[433] = -29;
        payload[434] = 110;
        payload[435] = 99;
        payload[436] = 40;
        payload[437] = 30;
        payload[438] = 1;
        payload[439] = 101;
        payload[440] = -73;
        payload[441] = -89;
        payload[442] = 22;
        payload[443] = 89;
        payload[444] = 73;
        payload[445] = 11;
        payload[446] = -38;
        payload[447] = -6;
        payload[448] = 81;
        payload[449] = 3;
        payload[450] = -111;
        payload[451] = 102;
        payload[452] = -24;
        payload[453] = -62;
        payload[454] = -43;
        payload[455] = 89;
        payload[456] = -124;
        payload[457] = 125;
        payload[458] = -74;
        payload[459] = 83;
        payload[460] = -107;
        payload[461] = 53;
        payload[462] = 18;
        payload[463] = -35;
        payload[464] = -52;
        payload[465] = -125;
        payload[466] = -19;
        payload[467] = -111;
        payload[468] = -46;
        payload[469] = -40;
        payload[470] = 22;
        payload[471] = -92;
        payload[472] = 75;
        payload[473] = 49;
        payload[474] = -100;
        payload[475] = -41;
        payload[476] = -78;
        payload[477] = 124;
        payload[478] = -123;
        payload[479] = -39;
        payload[480] = -69;
        payload[481] = 36;
        payload[482] = 90;
        payload[483] = 89;
        payload[484] = -19;
        payload[485] = -20;
        payload[486] = 48;
        payload[487] = -50;
        payload[488] = -15;
        payload[489] = 81;
        payload[490] = -54;
        payload[491] = 12;
        payload[492] = -42;
        payload[493] = -90;
        payload[494] = 15;
        payload[495] = -100;
        payload[496] = -33;
        payload[497] = -40;
        payload[498] = -91;
        payload[499] = -92;
        payload[500] = 63;
        payload[501] = -76;
        payload[502] = -1;
        payload[503] = 34;
        payload[504] = 80;
        payload[505] = 33;
        payload[506] = 71;
        payload[507] = 9;
        payload[508] = -1;
        payload[509] = -72;
        payload[510] = -36;
        payload[511] = 66;
        payload[512] = -31;
        payload[513] = 64;
        payload[514] = 56;
        payload[515] = 25;
        payload[516] = -25;
        payload[517] = 120;
        payload[518] = -4;

	}

}
