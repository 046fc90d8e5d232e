package com.elrorio.inet.mft.transport.web.tokens;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class UploadProgressToken implements Token
{

  private UploadProgressToken.State state;

  private long startUploadingTime;

  private long startCopyingTime;

  private long bytesUploaded;

  private long bytesCopied;

  private long contentLength;

  private long filesize;

  private String filename;

  private InputStream source;

  private static final String[] strings = new String[] {
      decode(toChars("")), decode(toChars("")),
      decode(toChars(""))
  };

  public static UploadProgressToken getToken(RequestContext request)
  {
    return (UploadProgressToken)request.getHttpSessionAttribute(UploadProgressToken.class.getName());
  }

  public static void removeToken(RequestContext request)
  {
    request.removeHttpSessionAttribute(UploadProgressToken.class.getName());
  }

  public static UploadProgressToken newInstance(RequestContext request)
  {
    return newInstance(request, -1L);
  }

  public static UploadProgressToken newInstance(RequestContext request, long contentLength)
  {
    UploadProgressToken token = new UploadProgressToken(contentLength);
    request.setHttpSessionAttribute(UploadProgressToken.class.getName(), token);
    return token;
  }

  protected UploadProgressToken(long contentLength)
  {
    state = UploadProgressToken.State.Pending;
    setContentLength(contentLength);
  }

  public boolean isIndeterminate()
  {
    return contentLength == -1;
  }

  public long getBytesRead()
  {
    return isCopying() ? bytesCopied : bytesUploaded;
  }

  public long getBytesTotal()
  {
    return isCopying() ? filesize : contentLength;
  }

  public void setContentLength(long contentLength)
  {
    Assert.isFalse(contentLength == 0, strings[0]);
    this.contentLength = contentLength > 0 ? contentLength : -1;
  }

  public String getFilename()
  {
    return filename;
  }

  public void setFile(String filename, long filesize)
  {
    Assert.notNull(filename);
    this.filename = filename;

    Assert.greaterOrEqual(filesize, 0L, strings[1]);
    this.filesize = filesize;
  }

  public void setSource(InputStream source)
  {
    this.source = source;
  }

  public double getSpeed()
  {
    return ((double)getBytesRead()) / getElapsedTime();
  }

  public double getProgress()
  {
    return ((double)getBytesRead()) / getBytesTotal();
  }

  public int getProgressPercent()
  {
    if (isIndeterminate() && isUploading()) {
      return -1;
    }

    BigDecimal value = new BigDecimal(String.valueOf(getProgress()));
    value = value.setScale(2, RoundingMode.HALF_EVEN);
    return value.scaleByPowerOfTen(2).intValue();
  }

  public long getElapsedTime()
  {
    long start = isCopying() ? startCopyingTime : startUploadingTime;
    return System.currentTimeMillis() - start;
  }

  public long getRemainingTime()
  {
    if (isIndeterminate() && isUploading()) {
      return -1;
    }

    long bytesRead = getBytesRead();
    long bytesTotal = getBytesTotal();
    if (bytesRead == 0 || bytesTotal == 0) {
      return 0;
    }

    return getElapsedTime() * (bytesTotal - bytesRead) / bytesRead;
  }

  public void setBytesUploaded(long bytesUploaded)
  {
    if ((this.bytesUploaded == 0) || (state == UploadProgressToken.State.Pending)) {
      state = UploadProgressToken.State.Uploading;
      startUploadingTime = System.currentTimeMillis();
    }
    this.bytesUploaded = bytesUploaded;
  }

  public void setBytesCopied(long bytesCopied)
  {
    int counter = AuthToken.copyCounter;
    if ((this.bytesCopied == 0) || (state == UploadProgressToken.State.Uploading)) {
      state = UploadProgressToken.State.Copying;
      startCopyingTime = System.currentTimeMillis();
    }

    Assert.inRangeInclusive(bytesCopied, 0L, filesize, strings[2]);
    this.bytesCopied = bytesCopied;
    if (AbstractEvent.countFlag != 0) {
      counter++;
      AuthToken.copyCounter = counter;
    }
  }

  public boolean isPending()
  {
    return (UploadProgressToken.State.Pending == state);
  }

  public boolean isUploading()
  {
    return (UploadProgressToken.State.Uploading == state);
  }

  public boolean isCopying()
  {
    return (UploadProgressToken.State.Copying == state);
  }

  public boolean isCancelled()
  {
    return (UploadProgressToken.State.Cancelled == state);
  }

  public void setCanceled()
  {
    state = UploadProgressToken.State.Cancelled;
    IOTools.close(source);
    source = null;
  }

  public boolean isComplete()
  {
    return (UploadProgressToken.State.Complete == state);
  }

  public void setComplete()
  {
    state = UploadProgressToken.State.Complete;
    source = null;
  }
  
	private static char[] toChars( String str )
	{
		char[] s = str.toCharArray();
		if( s.length == 1 )
			s[ 0 ] ^= 0x70;
		return s;
	}
	
	private static String decode( char[] s )
	{
		for( int i = 0, n = s.length;  i < n;  i++ )
			s[ i ] ^= "B0l\u0002p".charAt( i % 5 );
		return new String( s ).intern();
	}

  /** The stages of an upload. */
  public enum State {
    Pending, Uploading, Copying, Cancelled, Complete
  }
}
